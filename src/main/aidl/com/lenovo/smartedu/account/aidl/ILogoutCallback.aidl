package com.lenovo.smartedu.account.aidl;

interface ILogoutCallback {
    void onResult(boolean success);
}
