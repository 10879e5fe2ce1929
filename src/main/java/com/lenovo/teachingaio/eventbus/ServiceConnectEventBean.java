/*
 * Event carrying an int code and a typed payload, both set once in the constructor.
 */
package com.lenovo.teachingaio.eventbus;

/**
 * 账号服务连接（1：已登录）
 */
public class ServiceConnectEventBean<T> extends BaseEventBean {
    private int code;
    private T data;

    public ServiceConnectEventBean(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }
}
