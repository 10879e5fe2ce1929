/*
 * Event carrying an int screen-cast state that is fixed when the event is created.
 */
package com.lenovo.teachingaio.eventbus;

/**
 * 投屏状态：1 投屏中，2 未投屏
 */
public class ScreenEventBean extends BaseEventBean {
    private int state;

    public ScreenEventBean(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
