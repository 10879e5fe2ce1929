/*
 * Serializable response envelope with message, code and payload; isSuccess accepts code 1000 or 0.
 */
package com.lenovo.smartedu.core.apiclient;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable {

    public static final int ERROR_UNKNOWN_CODE = -1;
    protected static final int SUCCESS_CODE = 1000;

    public String msg;
    public int code;  // 1000 success
    public T data;

    public boolean isSuccess() {
        return code == SUCCESS_CODE || code == 0;
    }
}
