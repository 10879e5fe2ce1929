/*
 * Contract whose only operation applies a pushed log policy command.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

public interface ILogPolicyService {
    String PATH = "ILogPolicyService";

    void execPolicy(IPushCommand cmd);
}
