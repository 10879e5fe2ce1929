/*
 * Holds a captcha id and its encoded image text, and generateBitmap turns that text into an
 * Android Bitmap kept outside serialization.
 */
package com.lenovo.smartedu.core.account.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.Expose;

public class Captcha {
    public String captchaId;
    public String captcha;

    @Expose(serialize = false, deserialize = false)
    public transient Bitmap bitmap;

    public void generateBitmap() {
        if (!TextUtils.isEmpty(captcha)) {
            // Only the text after the first comma is Base64-decoded, and only when that comma is
            // not the first character. captcha is overwritten with that part, so a second call
            // finds no comma and leaves bitmap unchanged.
            int index = captcha.indexOf(",");
            if (index > 0) {
                captcha = captcha.split(",")[1];
                byte[] bytes = Base64.decode(captcha, Base64.DEFAULT);
                if (bytes != null && bytes.length > 0) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
        }
    }
}
