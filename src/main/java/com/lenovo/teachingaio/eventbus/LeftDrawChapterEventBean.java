/*
 * Event bean pairing a click flag, false unless set, with a payload of generic type T. The payload
 * stays null until setData is called, and the no-argument constructor leaves both at their
 * defaults.
 */
package com.lenovo.teachingaio.eventbus;

//侧边弹窗章节选中发出的点击事件
public class LeftDrawChapterEventBean<T> extends BaseEventBean {
    private boolean isClick = false;

    public LeftDrawChapterEventBean() {
        super();
    }

    public LeftDrawChapterEventBean(boolean isClick) {
        super();
        this.isClick = isClick;
    }

    public boolean getIsClick() {
        return isClick;
    }

    public void setIsClick(boolean click) {
        this.isClick = click;
    }

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
