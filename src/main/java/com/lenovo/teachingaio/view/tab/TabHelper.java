/*
 * Switches the fragments in one container for a tab bar. addTab records each tab's tag, class and
 * arguments in parallel lists, with a null placeholder for its fragment. setCurrentTab builds one
 * transaction that creates the chosen tab's fragment on first use or shows it again, and hides
 * every other fragment already created. setup must run before setCurrentTab, which uses the
 * activity, fragment manager and container id stored there. Tab indexes follow the order of addTab
 * calls.
 */
package com.lenovo.teachingaio.view.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部tab对应的Fragment切换：按tag显示当前页，隐藏其他页
 */
public class TabHelper {

    private FragmentActivity mActivity;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private final List<String> mTags = new ArrayList<>();
    private final List<Class<?>> mClasses = new ArrayList<>();
    private final List<Bundle> mArgs = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Stays -1 until the first setCurrentTab, so getCurrentTabFragment returns null before any tab
     * is shown.
     */
    private int mCurrentTabIndex = -1;

    public void setup(FragmentActivity activity, FragmentManager fragmentManager, int containerId) {
        mActivity = activity;
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
    }

    public void addTab(String tag, Class<?> clss, Bundle args) {
        mTags.add(tag);
        mClasses.add(clss);
        mArgs.add(args);
        // The null placeholder keeps all four lists the same length. It is replaced when the tab
        // is first shown.
        mFragments.add(null);
    }

    /**
     * 首次显示时创建Fragment。可在任意线程调用：提交后不立即执行
     */
    public void setCurrentTab(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (i == index) {
                // On first display the fragment is added with its tag. On later displays it is
                // only shown, so its state survives tab switches.
                if (fragment == null) {
                    fragment = Fragment.instantiate(mActivity, mClasses.get(i).getName(), mArgs.get(i));
                    mFragments.set(i, fragment);
                    ft.add(mContainerId, fragment, mTags.get(i));
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        // Lets the switch go through even after the activity has saved its state, although such a
        // change may then be missing if that state is restored.
        ft.commitAllowingStateLoss();
        mCurrentTabIndex = index;
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    public Fragment getCurrentTabFragment() {
        return mCurrentTabIndex < 0 ? null : mFragments.get(mCurrentTabIndex);
    }
}
