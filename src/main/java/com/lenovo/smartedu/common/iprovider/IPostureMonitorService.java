/*
 * Contract to fetch posture-monitor policy by management flag, or apply a pushed command.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

public interface IPostureMonitorService {
    String PATH = "IPostureMonitorService";

    void getPostureMonitorPolicy(boolean isMgmt);
    void execPolicy(IPushCommand cmd);
}
