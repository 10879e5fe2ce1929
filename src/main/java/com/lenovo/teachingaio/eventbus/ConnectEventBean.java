/*
 * Event carrying an int connection code fixed at construction and an optional payload.
 */
package com.lenovo.teachingaio.eventbus;

/**
 * 与教师机的连接状态：1 上课，2 连接失败，3 断开，4 班级变化，5 其他账号
 */
public class ConnectEventBean extends BaseEventBean {
    private int code;
    /**
     * Stays null unless setData is called.
     */
    private Object data;

    public ConnectEventBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
