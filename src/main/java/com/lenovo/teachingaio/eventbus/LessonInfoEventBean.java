/*
 * Event bean wrapping one AssistantMessage.CurrentSelectedLessonInfo value, which is given at
 * construction and can be replaced through the setter. It does no copying or checking, so
 * subscribers receive exactly the reference the sender passed, null included.
 */
package com.lenovo.teachingaio.eventbus;

import com.lenovo.teachingaio.connection.AssistantMessage;

//当前正在获取内容的课件名称
public class LessonInfoEventBean extends BaseEventBean {
    AssistantMessage.CurrentSelectedLessonInfo currentSelectedLessonInfo;

    public LessonInfoEventBean(AssistantMessage.CurrentSelectedLessonInfo currentSelectedLessonInfo) {
        this.currentSelectedLessonInfo = currentSelectedLessonInfo;
    }

    public AssistantMessage.CurrentSelectedLessonInfo getCurrentSelectedLessonInfo() {
        return currentSelectedLessonInfo;
    }

    public void setCurrentSelectedLessonInfo(AssistantMessage.CurrentSelectedLessonInfo currentSelectedLessonInfo) {
        this.currentSelectedLessonInfo = currentSelectedLessonInfo;
    }
}
