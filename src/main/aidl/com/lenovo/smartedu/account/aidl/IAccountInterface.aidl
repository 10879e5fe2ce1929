package com.lenovo.smartedu.account.aidl;

import com.lenovo.smartedu.account.aidl.ILoginCallback;
import com.lenovo.smartedu.account.aidl.ILogoutCallback;
import com.lenovo.smartedu.account.model.User;

interface IAccountInterface {
    String getToken();
    User getUser();
    boolean isUserLogined();
    void logout(ILogoutCallback callback);
    void registerLoginCallback(ILoginCallback callback);
    void registerLogoutCallbackForConcurrentLogin(ILogoutCallback callback);
}
