/*
 * Shows a privacy-approval prompt with agree and disagree buttons. Agreeing records approval with
 * UserManager, hides the dialog, posts the "login_success" event and runs the SDK check(), in that
 * order. Disagreeing only hides it.
 */
package com.lenovo.smartedu.core.account.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.smartedu.accountuizhkt.R;
import com.lenovo.smartedu.common.BaseView;
import com.lenovo.smartedu.common.SmartEduSDK;
import com.lenovo.smartedu.core.account.UserManager;

import org.greenrobot.eventbus.EventBus;

public class PrivacyApproveDialog extends BaseView implements View.OnClickListener {

    TextView btnApprove;
    TextView btnNotApprove;

    public PrivacyApproveDialog(Context context) {
        super(context);
    }


    public PrivacyApproveDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_privacy_approve_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        btnApprove = findViewById(R.id.login_privacy_approve_dialog_agree_btn);
        btnApprove.setOnClickListener(this);

        btnNotApprove = findViewById(R.id.login_privacy_approve_dialog_disagree_btn);
        btnNotApprove.setOnClickListener(this);

        TextView textView = findViewById(R.id.privacy_approve_dialog_content);
        // ScrollingMovementMethod lets long privacy text scroll inside its TextView.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login_privacy_approve_dialog_agree_btn){
            // Approval is recorded before "login_success" is posted, so subscribers reacting to
            // the event see the updated privacy state.
            UserManager.updatePrivacy(true);
            hide();

            EventBus.getDefault().post("login_success");

            SmartEduSDK.getInstance().check();
        }else if(v.getId() == R.id.login_privacy_approve_dialog_disagree_btn) {
            // Nothing is recorded and no event is posted, so the login flow does not go on.
            hide();
        }
    }
}
