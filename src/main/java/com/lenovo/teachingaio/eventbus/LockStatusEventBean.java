/*
 * Event bean carrying one AssistantMessage.StudentScreenStatus given at construction, which the
 * setter can swap later. The field has package access, so code in this package can also read it
 * directly without the getter.
 */
package com.lenovo.teachingaio.eventbus;

import com.lenovo.teachingaio.connection.AssistantMessage;

public class LockStatusEventBean extends BaseEventBean {

    AssistantMessage.StudentScreenStatus studentScreenStatus;

    public LockStatusEventBean(AssistantMessage.StudentScreenStatus studentScreenStatus) {
        super();
        this.studentScreenStatus = studentScreenStatus;
    }

    public AssistantMessage.StudentScreenStatus getStudentScreenStatus() {
        return studentScreenStatus;
    }

    public void setStudentScreenStatus(AssistantMessage.StudentScreenStatus studentScreenStatus) {
        this.studentScreenStatus = studentScreenStatus;
    }
}
