/*
 * Body of updatePrivacy: consent true becomes userChoice 1 and false becomes 0, sent with the same
 * fixed privacyVersion literal as LoginRequestV2.
 */
package com.lenovo.smartedu.core.account.model;

import java.io.Serializable;

public class UpdatePrivacyRequest implements Serializable {
    public int userChoice;
    public String privacyVersion = "20220415";

    public UpdatePrivacyRequest(boolean privacyConsent) {
        if (privacyConsent) {
            userChoice = 1;
        } else {
            userChoice = 0;
        }
    }
}
