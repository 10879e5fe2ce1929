/*
 * Contract to set license status, initialize default policy, query whether that ran, and check MDM
 * SDK availability.
 */
package com.lenovo.smartedu.common.iprovider;

public interface InitPolicyManager {
    void setLicenseStatus(int status);
    void initDefaultPolicy();
    boolean isDefaultPolicyDidInit();
    boolean isMdmSdkAvailable();
}
