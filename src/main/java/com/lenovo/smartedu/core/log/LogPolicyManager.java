/*
 * Turns a push command into a LogPolicy. When the policy name is the upload-log one, it starts
 * LogIntentService with the upload action; any other name is ignored. execPolicy takes its context
 * from the SDK singleton, so the SDK must be set up before a command arrives.
 */
package com.lenovo.smartedu.core.log;

import android.content.Context;
import android.content.Intent;

import com.lenovo.smartedu.annotation.ServiceProtocol;
import com.lenovo.smartedu.common.IPushCommand;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.common.iprovider.ILogPolicyService;
import com.lenovo.smartedu.core.log.model.LogPolicy;
import com.lenovo.smartedu.core.log.service.LogIntentService;

@ServiceProtocol(name = "ILogPolicyService")
public class LogPolicyManager implements ILogPolicyService {

    public static void execLogPolicy(Context context, LogPolicy logPolicy) {
        // The match ignores case, so "UploadLog" also triggers an upload. A null name compares as
        // false.
        if (LogPolicy.LogPolicyName.UPLOAD_LOG.equalsIgnoreCase(logPolicy.name)) {
            Intent intent = new Intent(context, LogIntentService.class);
            intent.setAction("com.lenovo.smartedu.action.UPLOAD_LOG");
            context.startService(intent);
        }
    }

    @Override
    public void execPolicy(IPushCommand command) {
        LogPolicy logPolicy = LogPolicy.fromPushCommand(command);
        execLogPolicy(SmartEduSDK.getInstance().getContext(), logPolicy);
    }
}
