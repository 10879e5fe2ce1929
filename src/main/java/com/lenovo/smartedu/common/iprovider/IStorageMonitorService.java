/*
 * Contract to check storage by management flag, or apply a pushed command.
 */
package com.lenovo.smartedu.common.iprovider;

import com.lenovo.smartedu.common.IPushCommand;

public interface IStorageMonitorService {
    String PATH = "IStorageMonitorService";

    void checkStorage(boolean isMgmt);
    void execPolicy(IPushCommand cmd);
}
