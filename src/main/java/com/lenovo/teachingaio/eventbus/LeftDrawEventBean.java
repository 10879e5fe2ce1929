/*
 * Event holding a single typed value that is null until setData runs.
 */
package com.lenovo.teachingaio.eventbus;

//侧边弹窗教材变化后转发的教材
public class LeftDrawEventBean<T> extends BaseEventBean {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
