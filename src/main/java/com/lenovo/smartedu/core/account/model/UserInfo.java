/*
 * Basic serializable user profile, returned by getUserInfo, sent back through updateUserInfo, and
 * extended by StudentInfo.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String userName;

    public String userId;

    public String email;

    public String phone;

    public String avatar;

    public String account;
}
