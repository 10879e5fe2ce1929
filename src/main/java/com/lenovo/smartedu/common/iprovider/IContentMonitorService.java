/*
 * Contract to fetch content-monitor policy by management flag, or apply a pushed command.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

public interface IContentMonitorService {
    String PATH = "IContentMonitorService";

    void execPolicy(IPushCommand cmd);
    void getContentMonitorPolicy(boolean isMgmt);
}
