/*
 * Computes SHA-256 digests of strings and file contents and renders them as hex text, with a
 * helper that turns hex back into bytes. String input is encoded as UTF-8, hashed through
 * MessageDigest and turned into uppercase hex by byte2Hex. The file variant reads the whole file
 * into memory and then goes through the string path. Failures are printed and reported as an empty
 * string rather than thrown, so callers must treat "" as "no hash".
 */
package com.lenovo.smartedu.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {

    public static String getSHA256 (String info) {
        try {
            return getSHA256(info.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A successful result is 64 hex characters, because SHA-256 yields 32 bytes and each byte
     * becomes two digits.
     */
    private static String getSHA256(byte[] bytes) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            return byte2Hex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSHA256(File file) {
        InputStream inputStream = null;
        try {
            if (file == null) {
                return "";
            }
            if (!file.isFile()) {
                return "";
            }
            if (!file.exists()) {
                return "";
            }
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; the whole content is
            // buffered, so memory use grows with file size.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            return getSHA256(new String(outputStream.toByteArray()));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(inputStream);
        }
        return "";
    }

    public static String byte2Hex(byte[] bytes){
        return byte2Hex(bytes, true);
    }

    public static String byte2Hex(byte[] bytes, boolean upperCase){
        StringBuffer buffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++){
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 prints "ff" rather
            // than "ffffffff"; one-digit values such as 10 ("a") get a leading zero to give "0a".
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length()==1){
                buffer.append("0");
            }
            buffer.append(temp);
        }
        String result = buffer.toString();
        return upperCase ? result.toUpperCase() : result;
    }

    public static byte[] hex2Byte(String strhex) {
        // Each byte takes two characters, so an odd-length input drops its last character; for
        // example "0A1" yields one byte, 10.
        int l = strhex.length() / 2;
        byte[] result = new byte[l];
        for (int i = 0; i < l; i++) {
            String tmp = strhex.substring(2 * i, 2 * i + 1)
                    + strhex.substring(2 * i + 1, 2 * i + 2);
            // Integer.decode reads the pair as hex, so "ff" gives 255, which the byte cast wraps
            // to -1; a non-hex pair throws NumberFormatException.
            result[i] = (byte) Integer.decode("0x" + tmp).intValue();
        }
        return result;
    }

    /**
     * Demo entry point: prints one hash, then hashes the hash of a second string concatenated with
     * a time-like string.
     */
    public static void main(String[] args) {
        System.out.println(getSHA256("abcd1234@#&*"));
        String salt = getSHA256("12345678");
        String temp = "09:59:31.984";
        System.out.println(getSHA256(salt + temp));
    }
}
