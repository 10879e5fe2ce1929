/*
 * Contract to sync cloud configuration for the MDM SDK adapter, or clear it.
 */
package com.lenovo.smartedu.common.iprovider;

public interface IMDMSDKAdapterCloudConfigService {
    String PATH = "IMDMSDKAdapterCloudConfigService";

    void clear();
    void syncCloudConfig();
}
