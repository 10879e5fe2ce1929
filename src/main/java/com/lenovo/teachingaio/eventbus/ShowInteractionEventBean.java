/*
 * Event carrying one boolean, set when created, that says whether to show or hide.
 */
package com.lenovo.teachingaio.eventbus;

/**
 * 展开或收起互动功能栏
 */
public class ShowInteractionEventBean extends BaseEventBean {
    private boolean isShow;

    public ShowInteractionEventBean(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean getIsShow() {
        return isShow;
    }
}
