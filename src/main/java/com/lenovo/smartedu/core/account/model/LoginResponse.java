/*
 * Result of the user/ login calls: a valid flag plus a user record with identity, token pair and
 * expiry, role, privacy consent and subscribed topics.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;
import java.util.Set;

public class LoginResponse implements Serializable {
    public boolean valid;
    public UserResponse user;

    public static class UserResponse implements Serializable {
        public String userId;
        public String userName;
        public String avatar;
        public String token;
        public String refreshToken;
        public long expired;
        public int role;
        //用户隐私是否同意
        public boolean privacyApprove = true;
        //用户订阅的topics
        public Set<String> topics;
        public String userAccount;

    }
}
