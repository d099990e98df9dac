package com.tencent.tme.live.fragment;

/**
 * A screen that holds SDK fragments.
 */
public interface FragmentHost {
    FragmentController getFragmentController();
}
