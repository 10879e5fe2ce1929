/*
 * Plain data holder that pairs a numeric subject id with the subject's name.
 */
package com.lenovo.teachingaio.model;

public class SubjectInfo {
    public int subjectId;
    public String subjectName;

    public SubjectInfo() {
    }
}
