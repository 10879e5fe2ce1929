/*
 * Body of the user/login and silent-login calls; each new instance sets appId to the app's package
 * name.
 */
package com.lenovo.smartedu.core.account.model;

import com.lenovo.smartedu.common.SmartEduSDK;

public class LoginRequest {

    public String userId;
    public String password;
    public String deviceId;
    public String deviceType;
    public String userName;
    public String appId = SmartEduSDK.getInstance().getContext().getPackageName();
}
