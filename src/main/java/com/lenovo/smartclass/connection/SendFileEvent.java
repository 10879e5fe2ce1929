/*
 * Plain data holder: five public mutable fields, no behavior or validation.
 */
package com.lenovo.smartclass.connection;

public class SendFileEvent {
    public String strparameter;
    public int iparameter;
    public long totalSize;
    public String filePath;
    public int eventId;

}
