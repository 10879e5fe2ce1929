/*
 * Event record with component, client type, event code, time, log id, topic and user id fields;
 * the two constants are the event codes for automatic and manual login.
 */
package com.lenovo.teachingaio.model;

public class UDMPEvent {
    public static final String EVENTCODE_AUTOLOGIN = "TEACHAUX-autoLogin-e001";
    public static final String EVENTCODE_MANUALOGIN = "TEACHAUX-manualLogin-e001";

    public String appComponent;
    public String clientType;
    public String eventCode;
    public String eventTime;
    public String logId;
    public String topic;
    public String userId;
}
