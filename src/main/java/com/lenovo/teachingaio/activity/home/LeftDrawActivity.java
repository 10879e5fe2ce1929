/*
 * Hosts a stack of ChildFragments in rl_container and slides in from the left like a drawer.
 * onCreate reads an optional LessonFilter extra and pushes LeftDrawerFragment as the root entry;
 * later fragments come through addFragmentToStack. Back pops fragments until only the root is
 * left, then finishes with a slide-out animation.
 */
package com.lenovo.teachingaio.activity.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.activity.home.leftdraw.LeftDrawerFragment;
import com.lenovo.teachingaio.base.BaseActivity;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.IContainer;
import com.lenovo.teachingaio.fragment.home.bean.LessonFilter;

public class LeftDrawActivity extends BaseActivity implements IContainer {

    private static final String TAG = "LeftDrawActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns null when the intent carries no "lessonFilter" extra.
        LessonFilter lessonFilter = (LessonFilter) getIntent().getSerializableExtra("lessonFilter");
        ChildFragment childFragment = LeftDrawerFragment.getInstance(lessonFilter);
        addFragmentToStack(childFragment);

        overridePendingTransition(R.anim.slide_in_left, R.anim.no_slide);
    }

    @Override
    public boolean addFragmentToStack(ChildFragment childFragment) {
        // The class's simple name serves as both the fragment tag and the back-stack name, so two
        // fragments of the same class share one tag.
        String tag = childFragment.getClass().getSimpleName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.rl_container, childFragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
        // Running the transaction at once makes the back-stack count current before onBackPressed
        // next reads it.
        getSupportFragmentManager().executePendingTransactions();
        // Always returns false, whatever the transaction did.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after finish so the exit uses the slide-out-left animation rather than the default.
        overridePendingTransition(R.anim.no_slide, R.anim.slide_out_left);
    }


    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();
        // The root fragment is itself a back-stack entry, so popping stops at one entry instead of
        // emptying the container.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    protected int getRootViewId() {
        return R.layout.activity_left_draw;
    }
}
