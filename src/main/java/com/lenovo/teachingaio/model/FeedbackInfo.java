/*
 * Feedback submission: a numeric type, contact details, text content and a list of picture URLs.
 */
package com.lenovo.teachingaio.model;

import java.util.List;

public class FeedbackInfo {
    public int type;
    public String contact;
    public String content;
    public List<String> urlList;
}
