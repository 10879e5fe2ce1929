/*
 * Holds a classroom device's network SSID and local IP address; toString prints both values
 * quoted.
 */
package com.lenovo.teachingaio.model;

public class ClassDeviceInfo {
    public String ssid;
    public String localip;

    @Override
    public String toString() {
        return "ClassDeviceInfo{" +
                "ssid='" + ssid + '\'' +
                ", localip='" + localip + '\'' +
                '}';
    }
}
