/*
 * Result of getAuthRndCode; rndKey matches the header name and rndValue the encode methods'
 * parameter.
 */
package com.lenovo.smartedu.core.account.model;

public class RndCodeResponse {
    //随机码
    public String rndKey;
    //盐
    public String rndValue;
}
