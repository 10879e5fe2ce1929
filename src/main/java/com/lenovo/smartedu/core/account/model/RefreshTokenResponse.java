/*
 * Result of both refresh calls; its five fields have the same names and types as
 * LoginResponseV2.TokenInfo.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;

public class RefreshTokenResponse implements Serializable {
    public String token;
    public String refreshToken;
    public long creatTime;
    public long tokenExpire;//能合法使用token的过期时间点
    public long refreshExpire;//能合法使用refreshToken的过期时间点
}
