/*
 * Runs a feedback form: the user picks one of four types, writes text, may add a contact and
 * attach images, then submits. The chosen type lives in the selected state of four text views, and
 * buttonclick keeps that choice exclusive. Images live in the adapter's list next to a "+" add
 * entry, and the adapter reports add and delete taps back through onClick. Submitting builds a
 * FeedbackInfo and hands it to a worker thread, which uploads each image and then the feedback,
 * posting results back to the UI thread. While a submission runs, setViewState disables the form
 * and mIsRequesting blocks image edits.
 */
package com.lenovo.teachingaio.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.TeachingAIOApplication;
import com.lenovo.teachingaio.base.BaseChenjinActivity;
import com.lenovo.teachingaio.base.CustomToast;
import com.lenovo.teachingaio.base.MultiClickListener;
import com.lenovo.teachingaio.base.OnActionViewClickListener;
import com.lenovo.teachingaio.cloud.CloudUtil;
import com.lenovo.teachingaio.common.FileLogger;
import com.lenovo.teachingaio.common.FileUtil;
import com.lenovo.teachingaio.common.GlobalData;
import com.lenovo.teachingaio.common.PermissionUtil;
import com.lenovo.teachingaio.dialog.ToAppSettingDialog;
import com.lenovo.teachingaio.fragment.user.adapter.FeedbackImgAdapter;
import com.lenovo.teachingaio.model.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

public class UserFeedbackActivity extends BaseChenjinActivity implements OnActionViewClickListener {
    private static final String TAG = "UserFeedbackActivity";
    /**
     * Request code passed to the image picker; onActivityResult acts only on results that carry
     * it.
     */
    private static final int Request_Code_Pic = 110;
    @Bind(R.id.title_bar_left_text)
    TextView title_bar_left_text;
    @Bind(R.id.recycle_feedback)
    RecyclerView mRecycleFeedback;
    @Bind(R.id.tv_num)
    TextView tv_num;
    @Bind(R.id.tv_type1) TextView tv_type1;
    @Bind(R.id.tv_type2) TextView tv_type2;
    @Bind(R.id.tv_type3) TextView tv_type3;
    @Bind(R.id.tv_type4) TextView tv_type4;
    @Bind(R.id.et_content) EditText et_content;
    @Bind(R.id.et_phone) EditText et_phone;
    @Bind(R.id.tv_submit) TextView tv_submit;
    @Bind(R.id.tv_user_feedback_select_type)
    TextView mTvUserFeedbackSelectType;

    private FeedbackImgAdapter mAdapter;
    private FeedbackInfo mFeedbackInfo;
    /**
     * True from the moment a submission starts until setViewState re-enables the form; onClick
     * ignores image add and delete while it is set.
     */
    private boolean mIsRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same no_slide animation on entry that finish uses on exit.
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
        initView();
    }

    private void initView() {
        title_bar_left_text.setText(R.string.feedback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleFeedback.setLayoutManager(linearLayoutManager);
        mAdapter = new FeedbackImgAdapter(this);
        mAdapter.setOnActionViewClickListener(this);
        mRecycleFeedback.setAdapter(mAdapter);
        // Adds a right gap of app_dp_12 after every thumbnail in the horizontal strip.
        mRecycleFeedback.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, (int) getResources().getDimension(R.dimen.app_dp_12), 0);
            }
        });
        // The list starts with only the "+" entry; commitFeedback skips that marker when it
        // collects image paths.
        ArrayList<String> list = new ArrayList<>();
        list.add("+");
        mAdapter.refreshList(list);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 300, e.g. typing "hello" shows 5/300; the count
                // is only displayed here.
                int size = s.toString().length();
                tv_num.setText(size+"/300");
            }
        });
        et_content.clearFocus();

        //点击进入查看反馈类型列表
        mTvUserFeedbackSelectType.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(UserFeedbackActivity.this, UploadAPKActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Makes the type options mutually exclusive: each tap clears all four, then selects the tapped
     * one. tv_submit falls to default here, and submission starts from onSmartClick instead.
     */
    @OnClick({R.id.tv_submit,R.id.tv_type1,R.id.tv_type2,R.id.tv_type3,R.id.tv_type4})
    @Override
    public void buttonclick(View v){
        super.buttonclick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_type1:
                unSelectTypes();
                tv_type1.setSelected(true);
                break;
            case R.id.tv_type2:
                unSelectTypes();
                tv_type2.setSelected(true);
                break;
            case R.id.tv_type3:
                unSelectTypes();
                tv_type3.setSelected(true);
                break;
            case R.id.tv_type4:
                unSelectTypes();
                tv_type4.setSelected(true);
                break;
            default:
                break;
        }
    }
    private void unSelectTypes(){
        tv_type1.setSelected(false);
        tv_type2.setSelected(false);
        tv_type3.setSelected(false);
        tv_type4.setSelected(false);
    }

    @Override
    protected void onSmartClick(View v) {
        super.onSmartClick(v);
        int viewId = v.getId();
        if(viewId == R.id.tv_submit){
            commitFeedback();
        }
    }

    private void commitFeedback() {
        // The first selected option, checked in order 1 to 4, decides the type; with none selected
        // the user is asked to pick one and nothing is sent.
        final int type;
        if (tv_type1.isSelected()){
            type = 1;
        }else if (tv_type2.isSelected()){
            type = 2;
        }else if (tv_type3.isSelected()){
            type = 3;
        }else if (tv_type4.isSelected()){
            type = 4;
        }else {
            CustomToast.showGrayToast(this,getResources().getString(R.string.please_select_type));
            return;
        }
        String content = et_content.getText().toString();
        // Blank or whitespace-only text, e.g. "   ", is rejected, and the field is cleared so the
        // spaces do not stay behind.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            et_content.setText("");
            CustomToast.showGrayToast(this,getResources().getString(R.string.please_input_feedback));
            return;
        }
        // Copies the adapter's paths minus the "+" marker, so two attached images give a
        // two-element list; the copy is final so the worker thread can read it.
        final List<String> urls = new ArrayList<>();
        for (int i=0;i<mAdapter.getList().size();i++){
            String url = (String) mAdapter.getList().get(i);
            if (url.equals("+")){
                continue;
            }
            urls.add(url);
        }

        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phone="";
        }
        mFeedbackInfo = new FeedbackInfo();
        mFeedbackInfo.type = type;
        mFeedbackInfo.content = content;
        mFeedbackInfo.contact = phone;
        // An empty list is set up front so a submission with no images sends an empty list rather
        // than whatever FeedbackInfo holds by default.
        mFeedbackInfo.urlList = new ArrayList<>();

        // Disables the form before the thread starts, so a second submit cannot begin while this
        // one runs.
        setViewState(false);
        
        // Uploads run off the UI thread, and every UI change from here on goes through
        // runOnUiThread.
        new Thread(() -> {
            String token = GlobalData.getInstance().getUserToken();
            if (urls.size() > 0) {
                mFeedbackInfo.urlList = new ArrayList<>();
                // Images upload in order, and the feedback itself is sent only after the last one;
                // with two images, for example, it follows the upload at index 1. An empty URL
                // after the retry aborts the whole submission and re-enables the form, so no
                // feedback is sent with only part of its images.
                for (int i=0;i<urls.size();i++){
                    String url = urls.get(i);
                    String cloudUrl = uploadFile(token, url);
                    if (TextUtils.isEmpty(cloudUrl)) {
                        runOnUiThread(() -> {
                            // The activity may be closing by the time this runs; in that case the
                            // toast and view updates are skipped.
                            if (isFinishing()) {
                                return;
                            }
                            CustomToast.showGrayToast(getString(R.string.toast_image_upload_fail));
                            setViewState(true);
                        });
                        return;
                    }
                    mFeedbackInfo.urlList.add(cloudUrl);
                    if (i==urls.size()-1){
                        uploadFeedback(token);
                    }
                }
            } else {
                uploadFeedback(token);
            }
        }).start();
    }
    /**
     * Called on the worker thread. On success the screen shows a toast and closes; on failure it
     * re-enables the form so the user can try again.
     */
    private void uploadFeedback(String token) {
        boolean result = CloudUtil.uploadFeedback(token,mFeedbackInfo);
        if (result) {
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                CustomToast.showGrayToast(getString(R.string.submit_success));
                finish();
            });
        } else {
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                CustomToast.showGrayToast(getString(R.string.toast_submit_fail));
                setViewState(true);
            });
        }
    }

    void setViewState(boolean isEnable) {
        tv_type1.setEnabled(isEnable);
        tv_type2.setEnabled(isEnable);
        tv_type3.setEnabled(isEnable);
        tv_type4.setEnabled(isEnable);
        et_content.setEnabled(isEnable);
        // mIsRequesting is the inverse of the enabled state, which ties image edits to whether the
        // form is active.
        mIsRequesting = !isEnable;
        et_phone.setEnabled(isEnable);
        tv_submit.setEnabled(isEnable);
        // Submit switches between the green and gray backgrounds to match its enabled state.
        tv_submit.setBackgroundResource(isEnable?R.drawable.btn_bg_green_selector:R.drawable.btn_bg_shape_solid_gray);
    }

    private String uploadFile(String token, String filePath) {
        // An empty URL counts as failure and gets exactly one retry; the second result is returned
        // as is, empty or not.
        String cloudUrl = CloudUtil.uploadFile(token, filePath);
        if (TextUtils.isEmpty(cloudUrl)) {
            cloudUrl = CloudUtil.uploadFile(token, filePath);
        }
        return cloudUrl;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_add:
                if (mIsRequesting) {
                    return;
                }
                // Refreshes the shared FileLogger flag from the current grant before deciding.
                // Without permission, request code 4 is used, and onRequestPermissionsResult
                // answers that code by opening the picker.
                FileLogger.hasStoragePermission = PermissionUtil.isAllEmpower(this, PermissionUtil.EXTERNAL_STORAGE_PERMISSION);
                if (FileLogger.hasStoragePermission) {
                    selectImage();
                } else {
                    PermissionUtil.storagePermissionPrompt(this, 4);
                }
                break;
            case R.id.iv_del:
                if (mIsRequesting) {
                    return;
                }
                // The delete view's tag holds the item position, which is unboxed here to an int.
                int position = (int) v.getTag();
                mAdapter.delPic(position);
                break;
            default:
                break;
        }
    }

    private void selectImage() {
        // If pickImageFile returns false, no picker was started, so the user is told right away.
        if (FileUtil.pickImageFile(this, Request_Code_Pic) == false) {
            CustomToast.showGrayToast(getResources().getString(R.string.toast_select_image_fail));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllowed = grantResults.length > 0; // an interrupted request's empty array is no grant
        boolean isShowRationale = true;
        // Any denial clears isAllowed. A denied permission whose rationale is no longer shown was
        // refused for good, so the loop marks that and stops there.
        for (int i = 0, length = grantResults.length; i < length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAllowed = false;
                boolean canAskAgain = shouldShowRequestPermissionRationale(permissions[i]);
                if (!canAskAgain) {// 若用户点了拒绝且禁止再询问后该值为false
                    isShowRationale = false;
                    break;
                }
            }
        }
        // Only request 4 is handled: a grant opens the picker, a permanent refusal offers app
        // settings, and a plain denial does nothing so the user can be asked again on the next
        // tap.
        switch (requestCode) {
            case 4:
                if (isAllowed) {
                    selectImage();
                } else {
                    if (isShowRationale) {
                        //do nothing
                    } else {
                        showStoragePermissionRationale();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showStoragePermissionRationale() {
        new ToAppSettingDialog(this, getResources().getString(R.string.storage))
                .setListener(view -> {
                    // Opens the system details page for this app's package, where storage access
                    // can be granted by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", TeachingAIOApplication.getAppContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other codes, or a canceled pick, are ignored here.
        if (requestCode == Request_Code_Pic && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // A path that does not point to an existing file gets a toast and a media scan of that
            // path. A file outside the size range is refused before it reaches the adapter.
            String path = FileUtil.getImagePath(this, uri);
            if (FileUtil.isExist(path)) {
                boolean isSizeOk = checkFileSize(path);
                if (!isSizeOk) {
                    CustomToast.showGrayToast(this, getString(R.string.file_size_is_not_ok));
                    return;
                }
                mAdapter.addPic(path);
            } else {
                CustomToast.showGrayToast(this, getString(R.string.toast_image_not_exist));
                FileUtil.scanFileByMediaScanner(this, path);
            }
        }
    }

    private boolean checkFileSize(String path) {
        int sizeMB = FileUtil.getFileSizeByMB(path);
        // Only whole-megabyte counts from 1 through 19 pass; a result of 0, or of 20 or more, is
        // rejected.
        if (sizeMB > 0 && sizeMB < 20) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The memory cache is cleared on the main thread. Glide requires clearDiskCache to run on
        // a background thread, hence the new thread.
        Glide.get(this).clearMemory();
        new Thread(() -> Glide.get(this).clearDiskCache()).start();
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish so that closing also uses no_slide.
        super.finish();
        overridePendingTransition(R.anim.no_slide, R.anim.no_slide);
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_user_feedback;
    }
}
