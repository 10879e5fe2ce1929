package com.lenovo.teachingaio.activity.home.leftdraw.view;

import com.lenovo.teachingaio.base.BaseViewCallback;
import com.unnamed.b.atv.model.TreeNode;

import java.util.List;

/**
 * LeftDrawerPresenter calls it from its worker thread.
 */
public interface LeftDrawerViewCallback extends BaseViewCallback {
    void onGetData(List<TreeNode> dataList);
}
