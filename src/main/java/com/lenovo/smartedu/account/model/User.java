package com.lenovo.smartedu.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as IAccountInterface hands it to the app.
 */
public class User implements Parcelable {
    public String userId;
    public String userAccount;
    public String userName;
    public int role;
    public String avatar;

    public User(String userId, String userAccount, String userName, int role, String avatar) {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.role = role;
        this.avatar = avatar;
    }

    protected User(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userAccount);
        dest.writeString(userName);
        dest.writeInt(role);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
