/*
 * Result of the auth/ login calls, split into the user record, message-broker settings in
 * mqttClientConfig, and a TokenInfo block holding the token pair, creation time and both expiry
 * times.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;
import java.util.Set;

public class LoginResponseV2 implements Serializable {
    public boolean valid;
    public UserResponse user;
    public MqttClientConfig mqttClientConfig;
    public TokenInfo tokenInfo;


    /**
     * LoginRequestV2 also carries this enum, in a transient field, and it defaults to PLATFORM
     * there as well.
     */
    public enum UserType {
        PLATFORM, LENOVOID, ANHUI_PROVICE_PLATFORM
    }

    public static class UserResponse implements Serializable {
        public String userId;
        public String userName;
        public String avatar;
        public String account;
        public int schoolId;
        public String schoolName;
        public int role;
        //用户隐私是否同意
        public boolean privacyApprove = true;
        /**
         * Stays PLATFORM unless the response supplies another value.
         */
        public UserType userType = UserType.PLATFORM;
    }

    public static class MqttClientConfig implements Serializable {
        public Set<String> topics;
        public String broker;
        public String userName;
        public String accessWord;
    }

    public static class TokenInfo implements Serializable {
        public String token;
        public String refreshToken;
        public long creatTime;
        public long tokenExpire;
        public long refreshExpire;
    }
}
