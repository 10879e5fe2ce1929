package com.lenovo.smartedu.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 32 lower-case hex characters, or "" without an MD5 provider.
     */
    public static String md5(String text) {
        try {
            return Sha256Util.byte2Hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)), false);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
