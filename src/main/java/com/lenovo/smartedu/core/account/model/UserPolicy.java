/*
 * Builds a policy entry from a pushed IPushCommand by copying its name, value and time;
 * UserPolicyName holds the two names concurrentLogin and logout.
 */
package com.lenovo.smartedu.core.account.model;

import com.lenovo.smartedu.common.IPushCommand;

public class UserPolicy {

    public String name;
    public String value;
    public long time;

    public static UserPolicy fromPushCommand(IPushCommand command) {
        UserPolicy userPolicy = new UserPolicy();
        userPolicy.name = command.getName();
        // The cast throws ClassCastException when the command's value is not a String, while a
        // null value passes through.
        userPolicy.value = (String) command.getValue();
        userPolicy.time = command.getTime();
        return userPolicy;
    }

    public static class UserPolicyName {

        public static final String CONCURRENT_LOGIN = "concurrentLogin";

        public static final String LOGOUT = "logout";
    }
}
