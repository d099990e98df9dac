/*
 * Title bar whose adaptFullScreen pads it clear of the cutout on the top, left and right, keeping
 * the bottom at 0.
 */
package com.tencent.tme.live.ui;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.fragment.LiveFragment;

/**
 * The live screen's title bar: the title.
 */
public class TitleBarFragment extends LiveFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.tme_titlebar_fragment;
    }

    public void adaptFullScreen() {
        fitCutout(true, false);
    }
}
