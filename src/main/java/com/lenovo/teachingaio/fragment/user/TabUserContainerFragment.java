/*
 * Container fragment for the user tab: it inflates the layout that holds the host view and gives
 * ContainerFragment the root child fragment and the id of that host view.
 */
package com.lenovo.teachingaio.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.teachingaio.R;
import com.lenovo.teachingaio.base.ChildFragment;
import com.lenovo.teachingaio.base.ContainerFragment;

public class TabUserContainerFragment extends ContainerFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned fragment view itself;
        // attaching it here would add it twice.
        return inflater.inflate(R.layout.fragment_container_tabuser, container, false);
    }

    /**
     * Returns a new instance on every call, so no child state carries over between calls.
     */
    @Override
    protected ChildFragment getRootFragment() {
        return new TabUserFragment();
    }

    @Override
    public int getContainerId() {
        //在layout中指定
        return R.id.tabuser_container;
    }
}
