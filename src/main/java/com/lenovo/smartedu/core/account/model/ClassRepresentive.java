/*
 * Serializable pairing of one subject, given by id and name, with a list of students, each given
 * by id and name.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;
import java.util.List;

public class ClassRepresentive implements Serializable {
    public int subjectId;
    public String subjectName;

    public List<Representive> students;

    public static class Representive implements Serializable {
        public String studentId;
        public String studentName;
    }
}
