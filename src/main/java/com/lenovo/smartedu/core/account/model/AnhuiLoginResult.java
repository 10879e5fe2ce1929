/*
 * Holds a single public string, data, and has no logic of its own.
 */
package com.lenovo.smartedu.core.account.model;

public class AnhuiLoginResult {
    public String data;
}
