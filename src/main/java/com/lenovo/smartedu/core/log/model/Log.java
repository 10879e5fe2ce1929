/*
 * Holds one log event, both as a database row and as a JSON record handled by Gson. id and
 * deviceId are transient, so Gson skips them. The other fields are written under the names given
 * in their SerializedName annotations.
 */
package com.lenovo.smartedu.core.log.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Log {

    public transient int id;

    public transient String deviceId;

    @SerializedName("logUserId")
    public String userId;

    @SerializedName("userName")
    public String userName;

    @SerializedName("packageName")
    public String pkg;

    @SerializedName("eventType")
    public String event;

    @SerializedName("params")
    public String[] params;

    @SerializedName("timestamp")
    public long timeStamp;

    public Log() {
        // The timestamp is in whole seconds since the epoch, not milliseconds.
        timeStamp = System.currentTimeMillis() / 1000;
    }

    public Log(@NonNull String deviceId, @NonNull String userId, @NonNull String userName, @NonNull String pkg,
               @NonNull String event, @NonNull String[] params) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.userName = userName;
        this.pkg = pkg;
        this.event = event;
        this.params = params;
        timeStamp = System.currentTimeMillis() / 1000;
    }

    @Override
    public String toString() {
        // userId must not be null here, because StringBuilder's String constructor throws on null.
        StringBuilder sb = new StringBuilder(userId);
        sb.append(":");
        sb.append(userName);
        sb.append(":");
        sb.append(pkg);
        sb.append(":");
        sb.append(event);
        sb.append(":");
        if (params != null && params.length > 0) {
            for (String p : params) {
                sb.append(p);
                sb.append(":");
            }
        }
        sb.append(timeStamp);
        return sb.toString();
    }
}
