package com.tencent.tme.live.fragment;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragments of one activity, in the order they were added.
 */
public class FragmentController {

    private final Activity mActivity;
    private final List<LiveFragment> mFragments = new ArrayList<>();

    public FragmentController(Activity activity) {
        mActivity = activity;
    }

    /** Puts the fragment's view into the activity's container with the given id. */
    public void add(int containerId, LiveFragment fragment) {
        mFragments.add(fragment);
        fragment.attach(mActivity, (ViewGroup) mActivity.findViewById(containerId));
    }

    public List<LiveFragment> getFragments() {
        return mFragments;
    }
}
