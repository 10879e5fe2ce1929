/*
 * Contract to check the time fence by management flag, or apply a pushed command.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

public interface ITimeFenceMonitorService {
    String PATH = "ITimeFenceMonitorService";

    void checkTimeFence(boolean isMgmt);
    void execPolicy(IPushCommand cmd);
}
