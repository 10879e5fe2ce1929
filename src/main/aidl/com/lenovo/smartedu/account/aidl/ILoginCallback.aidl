package com.lenovo.smartedu.account.aidl;

interface ILoginCallback {
    void onResult(boolean success);
}
