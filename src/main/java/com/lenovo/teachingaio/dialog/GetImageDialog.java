/*
 * Title-less dialog with two buttons whose listeners the caller supplies; neither button closes
 * the dialog on its own.
 */
package com.lenovo.teachingaio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.lenovo.teachingaio.R;

/**
 * 照片讲解：拍照或从相册选择，按钮由调用方关闭对话框
 */
public class GetImageDialog extends Dialog {

    public GetImageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_image);
    }

    /**
     * Both buttons must be in dialog_get_image; a later call replaces both listeners.
     */
    public void setListener(View.OnClickListener takePhotoListener, View.OnClickListener galleryListener) {
        findViewById(R.id.dlg_btn_take_photo).setOnClickListener(takePhotoListener);
        findViewById(R.id.dlg_btn_gallery).setOnClickListener(galleryListener);
    }
}
