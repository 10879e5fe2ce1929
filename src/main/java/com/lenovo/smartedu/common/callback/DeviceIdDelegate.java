/*
 * Callback contract through which a caller obtains a device identifier string.
 */
package com.lenovo.smartedu.common.callback;

public interface DeviceIdDelegate {
    /**
     * 获取Device
     */
    String getDeviceId();
}
