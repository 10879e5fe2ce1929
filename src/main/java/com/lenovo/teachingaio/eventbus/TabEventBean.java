/*
 * Event carrying the index of a tab, fixed when the event is created.
 */
package com.lenovo.teachingaio.eventbus;

/**
 * 底部tab切换
 */
public class TabEventBean extends BaseEventBean {
    private int index;

    public TabEventBean(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
