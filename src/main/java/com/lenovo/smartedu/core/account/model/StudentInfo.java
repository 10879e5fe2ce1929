/*
 * Student record from getStudentInfo that adds school, class, ordering and enrolment details and
 * parent contacts to the UserInfo fields.
 */
package com.lenovo.smartedu.core.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StudentInfo extends UserInfo {

    public int schoolId;
    public String schoolName;
    public int classId;
    public String className;
    public String order;
    public String classOrder;
    public String enrollNum;

    /**
     * Gson reads the list from key parents or parentList but writes it as parents.
     */
    @SerializedName(value = "parents", alternate = "parentList")
    public List<ParentInfo> parents;


    public static class ParentInfo {
        public String parentName;
        public String parentId;
        public String relation;
        public int relationId;
        public String phone;
    }

}
