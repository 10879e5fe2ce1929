/*
 * Fragment that hosts a stack of child fragments in the view given by getContainerId. On first
 * creation it adds the root child, and later children are pushed onto the child back stack with
 * addFragmentToStack. mStackLevel is written to and read back from the saved state.
 */
package com.lenovo.teachingaio.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * ContainerFragment基类封装
 */
public abstract class ContainerFragment extends Fragment implements IContainer {

    private static final String LEVEL = "level";
    private int mStackLevel = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the child fragment manager brings back its own children, so the root is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            ChildFragment rootFmt = getRootFragment();
            getChildFragmentManager().beginTransaction()
                    .add(getContainerId(), rootFmt).commit();
        } else {
            mStackLevel = savedInstanceState.getInt(LEVEL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LEVEL, mStackLevel);
    }

    /**
     * 将fragment添加到输出栈，要求fragmentmanager处于resumed状态
     *
     * @param childFragment
     * @return 是否添加成功
     */
    @Override
    public boolean addFragmentToStack(ChildFragment childFragment) {
        // Returns false with no change when this fragment is not both resumed and attached.
        if (this.isResumed() && this.isAdded()) {
            String childClassName = childFragment.getClass()
                    .getSimpleName();
            FragmentTransaction ft = getChildFragmentManager()
                    .beginTransaction();
            // 设置动画
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The simple class name serves as both tag and back-stack entry name.
            ft.add(getContainerId(), childFragment, childClassName);
            ft.addToBackStack(childClassName);
            ft.commitAllowingStateLoss();
            // Runs the commit at once so the child is in place when true is returned.
            getChildFragmentManager().executePendingTransactions();
            return true;
        }
        return false;
    }

    /**
     * 返回容器，因为有可能是嵌套的fragment
     *
     * @return
     */
    public IContainer getCotainerFragment() {
        return this;
    }

    /**
     * 容器的id
     *
     * @return
     */
    protected abstract int getContainerId();

    protected abstract ChildFragment getRootFragment();
}
