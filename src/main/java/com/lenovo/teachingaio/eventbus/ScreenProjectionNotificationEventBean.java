/*
 * Has no fields; posting an instance is itself the whole signal.
 */
package com.lenovo.teachingaio.eventbus;

//发送投屏广播
public class ScreenProjectionNotificationEventBean extends BaseEventBean{
    public ScreenProjectionNotificationEventBean(){
    }
}
