/*
 * Network address helpers: this device's IPv4 address, checking a dotted IPv4 string, asking
 * NetworkUtil whether any network is connected, and the Wi-Fi frequency. getCurrentIP tries the
 * Wi-Fi connection first and then scans the network interfaces.
 */
package com.lenovo.teachingaio.common;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络地址工具
 */
public class Utils {

    private static final String IP_REGEX = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";

    /**
     * 本机IPv4地址（优先Wi-Fi），没有时为""
     */
    public static String getCurrentIP(Context context) {
        // The int holds the first octet in its lowest byte; the code treats 0 as no Wi-Fi address
        // and falls back.
        int ip = getWifiManager(context).getConnectionInfo().getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address in interface order wins.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            SmartLogger.error("Utils", "getCurrentIP: " + e.getMessage());
        }
        return "";
    }

    public static boolean isValidIP(String ip) {
        return ip != null && ip.matches(IP_REGEX);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.getNetworkType(context) != NetworkUtil.NetworkType.NETWORK_NO;
    }

    /**
     * 当前Wi-Fi频率（MHz）
     */
    public static int getCurrentNetworkFrequency(Context context) {
        return getWifiManager(context).getConnectionInfo().getFrequency();
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
