/*
 * Serializable avatar entry; Gson reads the URL from key avatar or avatarUrl but writes it as
 * avatar.
 */
package com.lenovo.smartedu.core.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Avatar implements Serializable {

    @SerializedName(value = "avatar", alternate = "avatarUrl")
    public String avatarUrl;

    public String avatarDesc;
}
