/*
 * Carries an app's package name, app name, version code, version name and download URL.
 */
package com.lenovo.teachingaio.model;

public class VersionUploadInfo {
    public String packageName;
    public String appName;
    public String versionCode;
    public String versionName;
    public String downloadUrl;
}
