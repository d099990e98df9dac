/*
 * Shows a pop-up list of hot words; tapping a row sends that word as a chat message and closes the
 * panel. The words list is shared with the adapter and refilled from SdkGlobals by reloadWords.
 * The fullScreen flag set by setFullScreen drives both the panel layout (list gravity and
 * gradient) and each row's alignment, text size and padding, and it is sent as "1" or "0" in
 * reports. show and hide change visibility and notify the optional HotWordCallback, which a host
 * can use to mirror the open state.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.protocol.tme.broadcastMsg.room_chatmsg;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.biz.view.base.LinearGradientView;
import com.tencent.tme.live.adapter.CommonAdapter;
import com.tencent.tme.live.adapter.ViewHolder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.display.DisplayUtils;
import com.tencent.tme.live.model.HotWord;
import com.tencent.tme.live.report.Reporter;
import com.tencent.tme.live.request.LiveApi;
import com.tencent.tme.live.utils.ActionUtils;

import java.util.ArrayList;
import java.util.List;

public class HotWordView extends FrameLayout {
    private Context context;
    private ListView wordList;
    private boolean fullScreen = false;

    private CommonAdapter<HotWord> wordAdapter;
    private LinearGradientView gradientBg;
    /**
     * Owned by this view and handed to the adapter: reloadWords mutates it in place, then
     * notifies.
     */
    private final List<HotWord> words = new ArrayList<HotWord>();
    private HotWordCallback callback;

    public HotWordView(Context context) {
        super(context);
        init(context);
    }

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Rows are restyled on every bind, because recycled rows may have been styled for the other
     * mode. Full screen uses right alignment, size 11 and no left padding. Half screen uses left
     * alignment, size 10 and 8 dp left padding. The top, right and bottom padding come from a
     * mode-specific dimension.
     */
    private void setupAdapter() {
        wordAdapter = new CommonAdapter<HotWord>(getContext(), words, R.layout.tme_item_hotword_view) {
            @Override
            public void convert(ViewHolder holder, final HotWord word) {
                TextView content = (TextView) holder.getView(R.id.hotword_context);
                if (word != null && content != null) {
                    content.setText(word.text);
                    int margin;
                    int leftPadding;
                    if (fullScreen) {
                        content.setGravity(Gravity.RIGHT);
                        content.setTextSize(11);
                        margin = (int) HotWordView.this.getContext().getResources().getDimension(R.dimen.tme_setting_right_margin);
                        leftPadding = 0;
                    } else {
                        content.setGravity(Gravity.LEFT);
                        content.setTextSize(10);
                        margin = (int) HotWordView.this.getContext().getResources().getDimension(R.dimen.tme_hotword_list_half_margin);
                        leftPadding = DisplayUtils.dp2px(context, 8);
                    }

                    content.setPadding(leftPadding, margin, margin, margin);
                    content.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The word is sent only when canSend allows it. The panel hides in
                            // either case.
                            if (ActionUtils.canSend(v.getContext())) {
                                LiveApi.sendMessage(v.getContext(), word.text, room_chatmsg.MsgType.kMsgTypeHotWord.getValue(), word.id,
                                        msg -> sendWord(word, msg));
                            }
                            hide();
                        }

                        // Reports the send only when the callback's string is empty, tagging the
                        // word id and the current mode.
                        private void sendWord(HotWord word, String msg) {
                            if (TextUtils.isEmpty(msg)) {
                                Reporter.getInstance().report("TVWordBarrageHotWordSend",
                                        String.valueOf(word.id),
                                        fullScreen ? "1" : "0");
                            }
                        }
                    });
                }
            }
        };
        wordList.setAdapter(wordAdapter);
    }

    /**
     * Always notifies the callback, even if the panel was already hidden.
     */
    public void hide() {
        setVisibility(GONE);
        if (callback != null) {
            callback.onHide();
        }
    }

    /**
     * The background click listener hides the panel. setFullScreen later limits it to full-screen
     * mode by toggling clickability. The layout is inflated directly into this view, so the
     * lookups search this view's subtree.
     */
    public void init(Context context) {
        this.context = context;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View itemView = inflater.inflate(R.layout.tme_chat_hotword_list, this);
        gradientBg = (LinearGradientView) itemView.findViewById(R.id.container_bg);
        wordList = (ListView) itemView.findViewById(R.id.list_word);
        setupAdapter();
    }

    /**
     * A null or empty global list leaves the current words untouched rather than clearing the
     * panel.
     */
    public void reloadWords() {
        List<HotWord> tempWords = SdkGlobals.getInstance().hotWords;
        if (tempWords == null || tempWords.isEmpty()) {
            return;
        }
        words.clear();
        words.addAll(tempWords);
        wordAdapter.notifyDataSetChanged();
    }

    public void show() {
        setVisibility(VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
        Reporter.getInstance().report("TVWordBarragePanelClick", fullScreen ? "1" : "0");
    }

    public void setCallback(HotWordCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be called after init, because it changes wordList's existing FrameLayout params and
     * gradientBg. setClickable(fullScreen) means background taps reach the hide listener only in
     * full-screen mode.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        setClickable(fullScreen);
        FrameLayout.LayoutParams lp = (LayoutParams) wordList.getLayoutParams();
        if (fullScreen) {
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            gradientBg.setGradientParams(context.getResources().getColor(R.color.tme_setting_start_color),
                    context.getResources().getColor(R.color.tme_setting_end_color), 0.3f, 0f, 0.7f, 0);

        } else {
            //半屏模式下
            gradientBg.setGradientParams(context.getResources().getColor(R.color.tme_setting_half_start_color),
                    context.getResources().getColor(R.color.tme_setting_half_end_color), 0f, 0f, 0f, 1f);
            lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
    }

    /**
     * Lets a host follow the panel's visibility. Both methods run synchronously inside show and
     * hide.
     */
    public interface HotWordCallback {
        public void onShow();

        public void onHide();
    }
}
