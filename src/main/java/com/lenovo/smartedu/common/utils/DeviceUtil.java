package com.lenovo.smartedu.common.utils;

import android.content.Context;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.callback.DeviceIdDelegate;
import com.lenovo.smartedu.common.iprovider.InitPolicyManager;

import java.net.NetworkInterface;
import java.net.SocketException;

public class DeviceUtil {
    private static DeviceIdDelegate deviceIdDelegate;

    public static void setDeviceIdDelegate(DeviceIdDelegate delegate) {
        deviceIdDelegate = delegate;
    }

    public static String getDeviceID(Context context) {
        return deviceIdDelegate != null ? deviceIdDelegate.getDeviceId() : null;
    }

    /**
     * The MAC of wlan0, or the default one when it cannot be read.
     */
    public static String getWifiMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02x:", b));
                }
                return sb.substring(0, sb.length() - 1);
            }
        } catch (SocketException e) {
            if (Logger.DEBUG) e.printStackTrace();
        }
        return getDefaultWifiMac();
    }

    public static String getDefaultWifiMac() {
        return "02:00:00:00:00:00";
    }

    /**
     * Asks the MDM policy manager found at SDK start; false without one.
     */
    public static boolean isMdmAvailable() {
        InitPolicyManager policyManager = SmartEduSDK.getInstance().getMiaMdmPolicyManager(InitPolicyManager.class);
        return policyManager != null && policyManager.isMdmSdkAvailable();
    }
}
