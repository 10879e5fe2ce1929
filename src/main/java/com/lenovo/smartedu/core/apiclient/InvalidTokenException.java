/*
 * Unchecked exception with a message, thrown by TokenInterceptor when a response reports token
 * error code 1001 or 1002.
 */
package com.lenovo.smartedu.core.apiclient;

/**
 * Token失效异常
 */
public class InvalidTokenException extends RuntimeException {
    public InvalidTokenException(String msg) {
        super(msg);
    }
}
