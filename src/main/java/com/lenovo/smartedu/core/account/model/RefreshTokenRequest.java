/*
 * Body of refreshToken and refreshTokenV3: only the refresh token to exchange.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;

public class RefreshTokenRequest implements Serializable {
    public String refreshToken;
}
