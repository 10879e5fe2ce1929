/*
 * Pages full-size images in a view pager, building one ImageView per path and loading it through
 * Glide with the hosting activity. The page object handed back to the pager is the ImageView
 * itself, which is why the identity check and the remove-on-destroy work. updatePathList swaps in
 * a new list, and the adapter then rebuilds the pages.
 */
package com.lenovo.teachingaio.activity.classroom.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PreviewBigImagePagerAdapter extends PagerAdapter {

    private Activity mActivity;

    private ArrayList<String> mPathList;

    public PreviewBigImagePagerAdapter(Activity activity, ArrayList<String> pathList) {
        mActivity = activity;
        mPathList = pathList;
    }

    public void updatePathList(ArrayList<String> pathList) {
        mPathList = pathList;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mActivity);
        if (mPathList != null && mPathList.size() > 0) {
            Glide.with(mActivity).load(mPathList.get(position)).into(image);
        }
        container.addView(image);
        return image;
    }

    @Override
    public int getCount() {
        return mPathList != null ? mPathList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the view it added, a page matches its key only by
        // reference.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE makes the pager discard and re-create every page on
        // notifyDataSetChanged, so a replaced list never leaves old images on screen.
        return POSITION_NONE;
    }
}
