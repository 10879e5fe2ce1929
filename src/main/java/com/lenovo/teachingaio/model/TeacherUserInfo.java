/*
 * Teacher profile returned by queryTeacherUserInfo: school id and name, plus a nested holder
 * listing the teacher's subjects and classes.
 */
package com.lenovo.teachingaio.model;

import java.util.List;

public class TeacherUserInfo {
    public int schoolId;
    public String schoolName;
    public TeacherTeachingInfo teacher;

    public class TeacherTeachingInfo {
        public List<SubjectInfo> subjects;
        public List<ClassInfo> classes;
    }
}
