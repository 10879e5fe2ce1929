/*
 * Event carrying one value of any type, null until setData stores it.
 */
package com.lenovo.teachingaio.eventbus;

//侧边弹窗选中的教材
public class LeftDrawBookEventBean<T> extends BaseEventBean {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
