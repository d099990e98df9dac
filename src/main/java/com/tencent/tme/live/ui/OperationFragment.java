package com.tencent.tme.live.ui;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.fragment.LiveFragment;

/**
 * The live screen's operation area below the content.
 */
public class OperationFragment extends LiveFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.tme_operation_fragment;
    }

    public void adaptFullScreen() {
        fitCutout(false, true);
    }
}
