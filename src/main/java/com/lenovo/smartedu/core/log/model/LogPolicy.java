/*
 * Carries a policy name and value taken from a push command. fromPushCommand casts the value to
 * String, so a value of any other type throws ClassCastException.
 */
package com.lenovo.smartedu.core.log.model;

import com.lenovo.smartedu.common.IPushCommand;

public class LogPolicy {

    public static class LogPolicyName {
        public static final String UPLOAD_LOG = "uploadLog";
    }

    public String name;
    public String value;

    public static LogPolicy fromPushCommand(IPushCommand pushCommand) {
        LogPolicy logPolicy = new LogPolicy();
        logPolicy.name = pushCommand.getName();
        logPolicy.value = (String) pushCommand.getValue();
        return logPolicy;
    }
}
