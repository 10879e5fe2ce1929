/*
 * Carries no data, so subscribers can tell this event apart only by its class.
 */
package com.lenovo.teachingaio.eventbus;

public class CloseEditImgEventBean extends BaseEventBean {
    public CloseEditImgEventBean(){
    }
}
