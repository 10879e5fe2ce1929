/*
 * Contract to start NTP time sync when needed, given a cloudSynced flag.
 */
package com.lenovo.smartedu.common.iprovider;

public interface INtpService {
    String PATH = "INtpService";

    void startNtpIfNecessary(boolean cloudSynced);
}
