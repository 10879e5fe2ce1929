/*
 * Body of the auth/ login calls. The plain password sits in the transient originAccessWord, and
 * encodeAccessWord derives the accessWord that is actually sent from it and a server salt.
 */
package com.lenovo.smartedu.core.account.model;

import android.text.TextUtils;

import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.utils.DeviceUtil;
import com.lenovo.smartedu.common.utils.Sha256Util;

public class LoginRequestV2 {
    public String account;
    public String accessWord;

    public String openId;
    public String captchaId;
    public String captcha;

    public String deviceId;
    public String deviceType;
    public String privacyVersion = "20220415";
    public String appId = SmartEduSDK.getInstance().getContext().getPackageName();

    //用于存储originWord
    public transient String originAccessWord;
    /**
     * Transient, so it is not sent; it defaults to PLATFORM, like UserResponse.userType.
     */
    public transient LoginResponseV2.UserType userType = LoginResponseV2.UserType.PLATFORM;

    /**
     * Field initializers run before this body, so appId is first set to the bare package name and
     * is replaced only in the suffix case.
     */
    public LoginRequestV2() {
        // 没有MDM时appId带"4nomdm"后缀
        if (!DeviceUtil.isMdmAvailable()) {
            appId = SmartEduSDK.getInstance().getContext().getPackageName() + "4nomdm";
        }
    }

    /**
     * Sets accessWord to SHA256(SHA256(originAccessWord) + rndValue). When originAccessWord is
     * null or empty, accessWord is left as it is, so any value set on it directly is sent
     * unhashed.
     */
    public void encodeAccessWord(String rndValue) {
        if (TextUtils.isEmpty(originAccessWord)) {
            return;
        }
        accessWord = Sha256Util.getSHA256(Sha256Util.getSHA256(originAccessWord) + rndValue);
    }
}
