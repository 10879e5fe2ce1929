/*
 * Plain data holder that pairs a class id with its display name.
 */
package com.lenovo.teachingaio.model;

public class ClassInfo {
    public String classId;
    public String className;

    public ClassInfo() {
    }
}
