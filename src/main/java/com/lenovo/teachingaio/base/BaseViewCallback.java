/*
 * Contract through which a view receives an error message as text.
 */
package com.lenovo.teachingaio.base;

/**
 * BaseViewCallback基类封装
 */
public interface BaseViewCallback {
    void onError(String text);
}
