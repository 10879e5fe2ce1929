/*
 * Home tab container fragment. It inflates its own layout and tells the ContainerFragment base
 * which child fragment to start with and which view id hosts it.
 */
package com.lenovo.teachingaio.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.ContainerFragment;

/**
 * desc   :首页
 */

public class TabHomeContainerFragment extends ContainerFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_tabhome, container, false);
        return view;
    }

    @Override
    protected ChildFragment getRootFragment() {
        // Returns a new TabHomeFragment instance on every call.
        return new TabHomeFragment();
    }

    @Override
    public int getContainerId() {
        return R.id.tabhome_container;
    }
}
