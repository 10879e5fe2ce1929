/*
 * Declares the device type identifier constant for the API client package.
 */
package com.lenovo.smartedu.core.apiclient;

public interface Constants {
    String DEVICE_TYPE = "android-tablet";
}
