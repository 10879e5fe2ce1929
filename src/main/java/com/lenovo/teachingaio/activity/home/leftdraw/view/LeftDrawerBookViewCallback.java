package com.lenovo.teachingaio.activity.home.leftdraw.view;

import com.lenovo.teachingaio.base.BaseViewCallback;
import com.lenovo.teachingaio.fragment.home.bean.Textbook;

import java.util.List;

/**
 * LeftDrawerBookPresenter calls it from its worker thread.
 */
public interface LeftDrawerBookViewCallback extends BaseViewCallback {
    void onGetBooks(List<Textbook> dataList);
}
