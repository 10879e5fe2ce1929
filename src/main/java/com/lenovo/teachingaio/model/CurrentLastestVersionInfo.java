/*
 * Describes one app release: package, app name, version code and name as strings, school id and
 * download URL.
 */
package com.lenovo.teachingaio.model;

public class CurrentLastestVersionInfo {
    public int id;
    public String packageName;
    public String appName;
    public String versionCode;
    public String versionName;
    public int schoolId;
    public String downloadUrl;
}
