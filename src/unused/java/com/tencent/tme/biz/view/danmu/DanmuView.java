/*
 * Displays bullet comments on a DanmakuSurfaceView that fills this transparent FrameLayout. init
 * builds the surface, a configuration and a parser, reads the saved alpha, text size and show type
 * from DanmuSettings, and passes the parser and configuration to the surface. addDanmu then builds
 * one item per message from the current alpha, text size, large-mode duration and VIP styling and
 * hands it to the surface. resume, pause, restart, stop, release and refresh forward to the
 * surface, and the setters change state that later messages, or the configuration, pick up.
 */
package com.tencent.tme.biz.view.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.tme.live.util.CommonUtils;
import com.tencent.tme.live.y.d;
import com.tencent.tme.live.y.g;
import com.tencent.tme.live.z.b;
import com.tencent.tme.live.z.f;

import java.util.HashMap;

/**
 * @desc 弹幕类
 */
public class DanmuView extends FrameLayout {
    private DanmakuSurfaceView surfaceView;
    private Context context;
    private com.tencent.tme.live.b0.a parser;
    private com.tencent.tme.live.z.d config;
    /**
     * Selects 9500 instead of 7000 as the duration given to new items, and accounts for 2 extra in
     * textSize.
     */
    private boolean largeMode = false;

    /**
     * Holds pixels after the dip2px conversion in init; setSize stores its argument without
     * conversion.
     */
    private int textSize;
    /**
     * Holds the result of toAlpha, used for each new item and for the VIP colours.
     */
    private int alpha;

    public DanmuView(Context context) {
        super(context);
        init(context);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Integer mapping with examples: progress 255 gives 364*255/364 = 255, progress 0 gives
     * 27795/364 = 76, and the default 179 gives 288*255/364 = 201.
     */
    private int toAlpha(int process) {
        return (process + 109) * 255 / 364;//[0,255]
    }

    private com.tencent.tme.live.b0.a createParser() {
        return new com.tencent.tme.live.b0.a() {
            @Override
            protected f d() {
                return new f();
            }
        };
    }

    private void init(Context context) {
        this.context = context;

        surfaceView = new DanmakuSurfaceView(context);

        setBackgroundColor(0x00000000);
        setFocusable(true);
        setFocusableInTouchMode(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(surfaceView, layoutParams);

        // Saved settings are read once, with defaults 179 for alpha progress and 13 dp for text
        // size; the size is converted to pixels.
        alpha = toAlpha(com.tencent.tme.biz.common.DanmuSettings.getAlpha(179));
        textSize = CommonUtils.dip2px(context, com.tencent.tme.biz.common.DanmuSettings.getTextSize(13));

        //弹幕
        int showType = com.tencent.tme.biz.common.DanmuSettings.getShowType(0);
        // The limit of 20 under key 1 is a starting value; setShowType at the end of init replaces
        // it for modes 0 to 2.
        int scrollNum = 20;
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, scrollNum);

        HashMap<Integer, Boolean> overlappingPair = new HashMap<Integer, Boolean>();
        overlappingPair.put(1, true);

        config = com.tencent.tme.live.z.d.a();
        config.a(true);
        config.a(2, new float[]{5f}).b(false)
                .b(1f)//弹幕的文本大小
                .a(1.2f)
                .a(new DanmuCacheStuffer(), listener)
                .b(maxLinesPair)
                .a(overlappingPair);//是否允许滚动的弹幕重叠

        parser = createParser();

        surfaceView.setCallback(new com.tencent.tme.live.x.c.d() {
            @Override
            public void a() {
                surfaceView.o();
            }

            @Override
            public void a(d danmakus) {
            }

            @Override
            public void a(com.tencent.tme.live.y.f danmakuTimer) {
            }

            @Override
            public void b() {
            }
        });
        surfaceView.a(parser, config);

        surfaceView.c(SdkGlobals.danmuDrawOption);
        surfaceView.a(true);
        // Runs last because setShowType writes into config, which must already exist.
        setShowType(showType);
    }

    /**
     * Skips the message when config.m.a(1) returns null or the text is null, and trims the text
     * before use. alpha, textSize and largeMode are read per message, so setter changes reach only
     * messages added afterwards.
     */
    public void addDanmu(com.tencent.tme.live.model.DanmuMessage type) {
        d danmaku = config.m.a(1);
        if (danmaku == null) return;

        String text = type.text;
        if (text == null) return;
        danmaku.E = true;
        long duration = (largeMode) ? 9500 : 7000;
        danmaku.s = new g(duration);
        danmaku.K = alpha;
        danmaku.c_3 = text.trim();
        danmaku.g = type.textColor;

        danmaku.j = 0xE80000;

        danmaku.l = textSize;
        // VIP colours receive the current alpha as a fraction, for example 201/255f, about 0.79;
        // the sizes 6 and 4 are dp converted to pixels.
        if (type.isVip) { //vip
            danmaku.p = 1;
            danmaku.u = CommonUtils.applyAlpha(alpha / 255f, 0xCC000000);
            danmaku.m = CommonUtils.applyAlpha(alpha / 255f, 0xFFFFC266);
            danmaku.n = CommonUtils.dip2px(context, 6);
            danmaku.o = CommonUtils.dip2px(context, 4);
            danmaku.P = 8;
        } else {
            danmaku.p = 0; //Non-VIP
        }
        danmaku.w = false;
        danmaku.a_4 = surfaceView.getCurrentTime() + 100;

        surfaceView.a(danmaku);
    }

    private final b.a listener = new b.a() {
        @Override
        public void a(d danmakus) {

        }

        @Override
        public void a(d danmakus, boolean shown) {

        }
    };

    public void setLargeMode(boolean large) {
        // The size follows the mode only when it changes, shown or not, as in setSize.
        if (largeMode != large) {
            // For example, a textSize of 39 becomes 41 on entering large mode and 39 again on
            // leaving; repeating the same mode leaves it unchanged.
            textSize += large ? 2 : -2;
        }
        largeMode = large;

        // The config scale and the refresh happen only while the view is shown, so a change made
        // while hidden reaches config on the next call made while the view is visible.
        if (isShown()) {
            if (large) {
                config.b(1.2f);
            } else {
                config.b(1);
            }
            refresh();
        }
    }

    public void resume() {
        if (surfaceView != null) {
            surfaceView.k();
        }
    }

    public void pause() {
        if (surfaceView != null) {
            surfaceView.e();
        }
    }

    public void release() {
        if (surfaceView != null && surfaceView.h()) {
            surfaceView.i();
            surfaceView.clear();
        }
    }

    public void refresh() {
        if (surfaceView != null) {
            surfaceView.b(true);
        }
    }

    public void restart() {
        if (surfaceView != null) {
            if (surfaceView.h()) {
                if (surfaceView.g()) {
                    surfaceView.m();
                }
            }
        }
    }

    public void stop() {
        if (surfaceView != null) {
            surfaceView.n();
        }
    }

    /**
     * Updates only the stored value; items added earlier keep the alpha they were given.
     */
    public void setAlpha(int process) {
        alpha = toAlpha(process);
    }

    /**
     * Modes 0, 1 and 2 set the key-1 line limit to 20, 4 and 4 and pass false, false and true to
     * config.a; any other mode leaves config unchanged.
     */
    public void setShowType(int mode) {
        HashMap<Integer, Integer> linesPair = new HashMap<Integer, Integer>();
        switch (mode) {
            case 0:
                linesPair.put(1, 20);
                config.b(linesPair);
                config.a(false);
                break;
            case 1:
                linesPair.put(1, 4);
                config.b(linesPair);
                config.a(false);
                break;
            case 2:
                linesPair.put(1, 4);
                config.b(linesPair);
                config.a(true);
                break;
        }
    }

    /**
     * Takes a size already in pixels and adds back the large-mode 2, so a later
     * setLargeMode(false) subtracts it again. For example, setSize(40) in large mode stores 42.
     */
    public void setSize(int size) {
        textSize = size;
        if (largeMode)
            textSize += 2;
    }
}
