/*
 * Shows the chat panel: a scrolling list of chat messages, a timed notice banner, a hot-word panel
 * toggle and an input field that opens an edit dialog. Incoming batches from postMessages are
 * queued onto the list's UI thread, then appendMessages either shows them and scrolls to the
 * bottom or, while autoScrollPaused is set, holds them in pendingMessages. The scroll listener
 * sets and clears that flag, and shows scrollNewLayout while the user is reading above the bottom.
 * Tapping that layout, or coming to rest at the bottom, runs flushPendingMessages. initViews must
 * run before any other method, because it creates every view and the adapter.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tme.biz.common.SdkStorage;
import com.tencent.tme.biz.view.base.TMEImageView;
import com.tencent.tme.biz.view.base.TMESwitchView;
import com.tencent.tme.live.adapter.CommonAdapter;
import com.tencent.tme.live.adapter.ViewHolder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.model.ChatMessage;
import com.tencent.tme.live.model.ChatNotice;
import com.tencent.tme.live.report.Reporter;
import com.tencent.tme.live.utils.ActionUtils;
import com.tencent.tme.live.utils.ChatCache;
import com.tencent.tme.live.utils.LimitedList;
import com.tencent.tme.live.utils.NumberUtils;

import java.util.LinkedList;

public class ChatView extends FrameLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Backing store for the adapter: the adapter is given its items list, so each change here is
     * followed by notifyDataSetChanged.
     */
    private final LimitedList<ChatMessage> chatMessages = new LimitedList<ChatMessage>(200);
    /**
     * Messages that arrived while auto-scroll was paused, held until flushPendingMessages moves
     * them into chatMessages.
     */
    private final LimitedList<ChatMessage> pendingMessages = new LimitedList<ChatMessage>(60);
    private ListView chatList;
    private CommonAdapter<ChatMessage> chatAdapter;
    private TextView editText;
    private HotWordView hotWordView;
    private View chatLayout;
    private View noticeLayout;
    private TextView noticeText;
    private View scrollNewLayout;
    private TMESwitchView hotSwitch;
    /**
     * when list has scrolled, it shouldn't scroll to latest message when messages coming
     */
    private boolean autoScrollPaused = false;

    public ChatView(Context context) {
        super(context);
        initViews();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The flush is posted to the list's queue, so it runs after the current scroll callback has
     * returned.
     */
    private void postScrollToLatest() {
        chatList.post(() -> flushPendingMessages());
    }

    /**
     * Called when scrolling stops at the bottom: the flag is cleared at once, while pending
     * messages are moved in later by the posted flush.
     */
    private void resumeAutoScroll() {
        try {
            postScrollToLatest();
            autoScrollPaused = false;
            scrollNewLayout.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread by way of postMessages. When not paused, it scrolls to the new last
     * index, e.g. 10 old plus 3 new messages scroll to index 12.
     */
    private void appendMessages(LinkedList<ChatMessage> messages) {
        if (!autoScrollPaused) {
            chatMessages.addAll(messages);
            chatAdapter.notifyDataSetChanged();
            chatList.smoothScrollToPosition(chatMessages.size() - 1);
        } else {
            pendingMessages.addAll(messages);
        }
    }

    /**
     * Seeds the list from ChatCache so messages received before this view existed are shown, then
     * binds the adapter and registers this view as scroll listener.
     */
    private void initAdapter() {
        chatMessages.addAll(ChatCache.getInstance().getMessages());
        chatAdapter = new CommonAdapter<ChatMessage>(getContext(), chatMessages.items, R.layout.tme_item_chat_view) {
            @Override
            public void convert(ViewHolder holder, ChatMessage data) {
                // Rows with no message or empty content are left as they are, without setting text
                // or colour.
                if (data == null || TextUtils.isEmpty(data.content)) {
                    return;
                }
                TextView chatContext = (TextView) holder.getView(R.id.chat_context);
                chatContext.setText(data.content);
                chatContext.setTextColor(data.textColor);
            }
        };
        chatList.setAdapter(chatAdapter);
        chatList.setOnScrollListener(this);
        chatList.invalidate();
    }

    /**
     * Does nothing when nothing is pending. Otherwise it appends in arrival order, refreshes once,
     * scrolls to the last index and empties the pending queue.
     */
    private void flushPendingMessages() {
        if (pendingMessages.size() > 0) {
            for (ChatMessage msg : pendingMessages.items) {
                chatMessages.add(msg);
            }
            chatAdapter.notifyDataSetChanged();
            chatList.smoothScrollToPosition(chatMessages.size() - 1);
            pendingMessages.clear();
        }


    }

    /**
     * The switch is display-only (not touchable). The HotWordView callback keeps its checked state
     * in step with the panel's visibility, and taps on edit_hot toggle the panel through onClick.
     */
    private void initHotWords() {
        TextView hotWordTV = (TextView) chatLayout.findViewById(R.id.edit_hot);
        hotSwitch = (TMESwitchView) chatLayout.findViewById(R.id.switch_hotword_arrow);
        hotSwitch.setTouchable(false);
        hotWordTV.setOnClickListener(this);
        hotWordView = (HotWordView) chatLayout.findViewById(R.id.hot_word_layout);
        // Half-screen style, for use inside this panel.
        hotWordView.setFullScreen(false);
        hotWordView.reloadWords();
        hotWordView.setCallback(new HotWordView.HotWordCallback() {
            @Override
            public void onShow() {
                hotSwitch.setCheck(true);
            }

            @Override
            public void onHide() {
                hotSwitch.setCheck(false);
            }
        });
    }

    /**
     * Each notice id is shown at most once, as recorded in SdkStorage. The duration is used as the
     * hide delay in milliseconds.
     */
    public void showNotice(ChatNotice notice) {
        if (SdkStorage.isNoticeShown(notice.id)) {
            return;
        }
        int total = NumberUtils.toInt(Integer.valueOf(notice.duration));
        noticeText.setText(notice.content);
        noticeLayout.setVisibility(VISIBLE);
        SdkStorage.setNoticeShown(notice.id);
        // Cancels any pending hide first, so that an earlier notice's timer cannot hide this one
        // early.
        removeCallbacks(hideNoticeTask);
        postDelayed(hideNoticeTask, total);
    }

    /**
     * Field initializers run before the constructor body, so this task already exists when
     * showNotice is first called.
     */
    private final Runnable hideNoticeTask = new Runnable() {
        @Override
        public void run() {
            if (noticeLayout != null && noticeLayout.getVisibility() == VISIBLE) {
                noticeLayout.setVisibility(GONE);
            }
        }
    };


    /**
     * Safe to call from any thread: the batch is handed to the list's message queue and appended
     * there.
     */
    public void postMessages(LinkedList<ChatMessage> msgs) {
        chatList.post(() -> appendMessages(msgs));
    }

    /**
     * Order matters: views are looked up before initHotWords and initAdapter use them. The
     * inflated layout is added as the only child of this FrameLayout.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        chatLayout = inflater.inflate(R.layout.tme_chat_view, null);
        chatList = (ListView) chatLayout.findViewById(R.id.listView);
        editText = (TextView) chatLayout.findViewById(R.id.edit_text);
        editText.setOnClickListener(this);
        scrollNewLayout = chatLayout.findViewById(R.id.chat_scroll_new_layout);
        scrollNewLayout.setOnClickListener(this);
        noticeLayout = chatLayout.findViewById(R.id.notice_layout);
        noticeText = (TextView) chatLayout.findViewById(R.id.txt_chat_notice);
        noticeText.setMovementMethod(ScrollingMovementMethod.getInstance());
        TMEImageView noticeClose = (TMEImageView) chatLayout.findViewById(R.id.img_notice_close);
        noticeClose.setOnClickListener(this);
        initHotWords();
        this.addView(chatLayout);
        initAdapter();
    }

    /**
     * Replaces the shown messages with the current ChatCache contents. It neither scrolls nor
     * touches pendingMessages.
     */
    public void reloadMessages() {
        if (hotWordView != null) {
            hotWordView.reloadWords();
        }
        chatMessages.clear();
        chatMessages.addAll(ChatCache.getInstance().getMessages());
        chatAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (ActionUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.edit_text) {
            //点击输入框，弹出编辑框
            String s = editText.getText().toString().trim();
            // The trimmed current text (or "" when blank) is passed as the dialog's starting
            // content.
            ChatEditDialog editMsg = new ChatEditDialog(getContext());
            if(editMsg.dialog.isShowing()){
                return;
            }
            if (!TextUtils.isEmpty(s)) {
                editMsg.show(editText, s);
            } else {
                editMsg.show(editText, "");
            }
            // The field is cleared 50 ms later, after show has already received its text.
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        editText.setText("");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
        } else if (id == R.id.chat_scroll_new_layout) {
            // Unpauses, moves the held messages in and jumps without animation to the last index.
            autoScrollPaused = false;
            flushPendingMessages();
            scrollNewLayout.setVisibility(GONE);
            chatList.setSelection(chatMessages.size() - 1);
            Reporter.getInstance().report("CheckLatestChanInfo");
        } else if (id == R.id.edit_hot) {
            if (hotWordView != null) {
                if (hotWordView.getVisibility() == VISIBLE) {
                    hotWordView.hide();
                } else {
                    hotWordView.show();
                }
            }
        } else if (id == R.id.img_notice_close) {
            noticeLayout.setVisibility(GONE);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * At rest, the view counts as "at bottom" when the last visible index plus one reaches the
     * message count. E.g. with 50 messages, last visible 45 gives 46 < 50, so it pauses and shows
     * the new-message layout, while last visible 49 resumes. Starting a touch drag pauses
     * immediately.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (chatList.getLastVisiblePosition() + 1 < chatMessages.size()) {
                autoScrollPaused = true;
                scrollNewLayout.setVisibility(View.VISIBLE);
            } else {
                resumeAutoScroll();
            }
        } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            autoScrollPaused = true;
        }
    }

    /**
     * A null or empty value clears the field and restores the hint text.
     */
    public void setEditText(String text) {
        if (TextUtils.isEmpty(text)) {
            editText.setText("");
            editText.setHint(R.string.tme_chat_edit_hint);
        } else {
            editText.setText(text);
        }
    }
}
