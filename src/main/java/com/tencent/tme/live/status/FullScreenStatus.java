package com.tencent.tme.live.status;

/**
 * What the window shows of the display cutout: the insets a view must keep clear of, once they
 * could be read.
 */
public class FullScreenStatus {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    private final boolean mAvailable;

    public FullScreenStatus(boolean available, int left, int top, int right, int bottom) {
        mAvailable = available;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public boolean isAvailable() {
        return mAvailable;
    }
}
