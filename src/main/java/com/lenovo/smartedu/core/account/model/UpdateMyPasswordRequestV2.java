/*
 * Body of the rndKey password update; encode hashes both fields in place.
 */
package com.lenovo.smartedu.core.account.model;

import com.lenovo.smartedu.common.utils.Sha256Util;

import java.io.Serializable;

public class UpdateMyPasswordRequestV2 implements Serializable {
    public String oldAccessWord;
    public String newAccessWord;

    /**
     * The old password becomes SHA256(SHA256(old) + rndValue) and the new one plain SHA256(new).
     * Calling it twice hashes the hashes again.
     */
    public void encode(String rndValue) {
        oldAccessWord = Sha256Util.getSHA256(Sha256Util.getSHA256(oldAccessWord) + rndValue);
        newAccessWord = Sha256Util.getSHA256(newAccessWord);
    }
}
