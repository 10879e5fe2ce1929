package com.lenovo.smartedu.common;

import com.lenovo.smartedu.common.iprovider.ILogPolicyService;
import com.lenovo.smartedu.common.iprovider.IUserService;
import com.lenovo.smartedu.core.account.UserManager;
import com.lenovo.smartedu.core.log.LogPolicyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The services of this SDK by their ServiceProtocol names; SmartEduSDK.initService reads it by
 * reflection.
 */
public class ServiceManager {

    static Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put(IUserService.PATH, UserManager.class.getName());
        map.put(ILogPolicyService.PATH, LogPolicyManager.class.getName());
        return map;
    }
}
