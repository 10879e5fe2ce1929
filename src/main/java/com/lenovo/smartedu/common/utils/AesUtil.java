/*
 * AES-encrypts a string into a hex string and decrypts such hex back, with the cipher
 * transformation, charset, key and IV all passed in by the caller. Both methods build the key from
 * the key string's bytes in the given charset, and apply the IV only when the transformation name
 * contains CBC. Hex conversion goes through Sha256Util, so the two methods round-trip only when
 * its byte2Hex and hex2Byte are inverses.
 */
package com.lenovo.smartedu.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    static final String TAG = Logger.getTag();

    /**
     * 对字符串进行AES加密，返回十六进制字符串
     */
    public static String aesEncrypt(String str, String charsetName, String scheme, String key, String iv)
            throws Exception {

        Cipher cipher = Cipher.getInstance(scheme);
        // The key's byte length picks the AES variant: 16, 24 or 32 bytes; any other length makes
        // cipher.init throw. A 16-character ASCII key in UTF-8 gives 16 bytes, so AES-128.
        byte[] byteKey = key.getBytes(charsetName);
        SecretKeySpec skeySpec = new SecretKeySpec(byteKey, "AES");

        // The IV object is built in every mode, so iv must be non-null even when it is not used;
        // for CBC it must yield 16 bytes.
        IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes(charsetName));
        // Matching is by substring: "AES/CBC/PKCS5Padding" takes the IV branch, while
        // "AES/ECB/PKCS5Padding" or plain "AES" do not.
        if (scheme.contains("CBC")) {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, zeroIv);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        }

        // With PKCS5 padding the ciphertext grows to the next multiple of 16 bytes, before hex
        // encoding: 20 input bytes give 32, and exactly 16 also give 32 because a full padding
        // block is added.
        byte[] encryptedData = cipher.doFinal(str.getBytes(charsetName));
        return Sha256Util.byte2Hex(encryptedData);
    }

    /**
     * 对十六进制形式的AES密文进行解密
     */
    public static String aesDecrypt(String str, String charsetName, String scheme, String key, String iv)
            throws Exception {

        byte[] byteKey = key.getBytes(charsetName);
        SecretKeySpec skeySpec = new SecretKeySpec(byteKey, "AES");
        Cipher cipher = Cipher.getInstance(scheme);
        IvParameterSpec zeroIv = new IvParameterSpec(iv.getBytes(charsetName));
        if (scheme.contains("CBC")) {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, zeroIv);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        }
        // The hex is decoded before decryption; a wrong key, IV or scheme can fail here with a
        // padding exception, which propagates through throws Exception.
        byte[] decryptedData = cipher.doFinal(Sha256Util.hex2Byte(str));
        // Decoded with the passed charset, so callers must give the one used at encryption.
        String originalString = new String(decryptedData, charsetName);
        return originalString;
    }

    /**
     * Decrypts a fixed hex ciphertext with AES/CBC/PKCS5Padding and UTF-8, then prints the
     * plaintext to standard output.
     */
    public static void main(String[] args) throws Exception {

        System.out.println(aesDecrypt(
                "c21eb1dd03acda2d9e5ea2c82e7832fa76ba16be883e1eef0d947f661813d254f7e1cca007ed6775d02a4803947200fb8a3d130201602e9806bd4bdb3cd8c2beee7a4a7ee28c5e1a1bfa829a68a90c55d48f8f49402125b1d37fe7bd86be8f1ae4d84df407de042781c3b0215c2ac2ee64d7180b4f46b821b9b8a876e354b487",
                "utf-8", "AES/CBC/PKCS5Padding", "<AES_KEY_PLACEHOLDER>", "<AES_IV_PLACEHOLDER>"));
    }
}
