/*
 * A schedule screen: a pull-to-refresh list of days, where each row expands into season headers
 * and match cards, plus a scoreboard entry that opens a dialog. Pages come from
 * ScheduleRequest.fetchSchedules with a mode and a timestamp cursor: the first load passes 0 and
 * cursor 0, loadNextPage passes 2 with the last day's timestamp, and loadPreviousPage passes 1
 * with the first day's timestamp. Every result is posted onto the list view before scheduleList,
 * which the adapter reads directly, is changed. reachedStart and reachedEnd let pulls skip
 * requests once a direction is exhausted. updateMatch patches matches in place from a
 * MatchInfoUpdateNotify.
 */
package com.tencent.tme.biz.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.protocol.tme.broadcastMsg.MatchInfoUpdateNotify;
import com.tencent.tme.biz.activities.TMELiveActivity;
import com.tencent.tme.biz.common.SdkGlobals;
import com.tencent.tme.biz.view.base.ScoreboardDialog;
import com.tencent.tme.biz.view.base.TMEImageView;
import com.tencent.tme.live.adapter.BaseListAdapter;
import com.tencent.tme.live.adapter.ListViewHolder;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.display.DensityUtils;
import com.tencent.tme.live.event.LiveEventReporter;
import com.tencent.tme.live.log.SdkLogger;
import com.tencent.tme.live.model.Schedule;
import com.tencent.tme.live.model.ScoreboardConfig;
import com.tencent.tme.live.request.ScheduleRequest;
import com.tencent.tme.live.shatter.LiveShatter;
import com.tencent.tme.live.util.ImageHelper;
import com.tencent.tme.live.util.TimeFormatter;
import com.tencent.tme.ui.pulltorefresh.library.PullToRefreshBase;
import com.tencent.tme.ui.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ScheduleView extends FrameLayout {

    private PullToRefreshListView refreshList;
    private BaseListAdapter<Schedule> adapter;
    /**
     * The adapter is built on this same list object, so any change must be followed by
     * notifyDataSetChanged. Prepended pages go in at index 0 and appended pages at the end.
     */
    private final List<Schedule> scheduleList = new ArrayList<>();
    private Context context;
    private TextView scoreText;
    private ScoreboardConfig scoreboardInfo;
    private ScoreboardDialog scoreDialog;
    private LiveShatter liveShatterDialog;

    /**
     * Set from the err argument of the prepend and append results, cast to Boolean. Once true, the
     * pull in that direction skips the request while the list is non-empty.
     */
    private boolean reachedStart = false;
    private boolean reachedEnd = false;

    /**
     * Inflates one match card and adds it to matchLayout with a fixed 58dp height and a 2dp top
     * margin. Cards from every season of a day therefore stack in one vertical layout, each under
     * its season header. startTime is in seconds and is multiplied by 1000 for the formatter. Logo
     * and name are set only when that team object is present, so a null team leaves the freshly
     * inflated defaults.
     */
    private void addMatchItem(Schedule.Match match, LinearLayout matchLayout) {
        View matchItemView = LayoutInflater.from(context).inflate(R.layout.tme_match_item, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 58));
        layoutParams.setMargins(0, DensityUtils.dp2px(context, 2), 0, 0);
        matchLayout.addView(matchItemView, layoutParams);

        View matchItemRoot = matchItemView.findViewById(R.id.match_item_root);
        ImageHelper.setBackground(R.string.match_background_match,DensityUtils.dp2px(context, 164),DensityUtils.dp2px(context, 58),matchItemRoot);

        TextView match_time = matchItemRoot.findViewById(R.id.text_match_time);
        TextView match_state = matchItemRoot.findViewById(R.id.text_match_state);
        ImageView match_left_logo = matchItemRoot.findViewById(R.id.img_match_left_team);
        TextView match_left_name = matchItemRoot.findViewById(R.id.txt_match_left_team_name);
        ImageView match_right_logo = matchItemRoot.findViewById(R.id.img_match_right_team);
        TextView match_right_name = matchItemRoot.findViewById(R.id.txt_match_right_team_name);
        TextView match_score = matchItemRoot.findViewById(R.id.txt_match_score);

        match_time.setText(TimeFormatter.formatTime(match.startTime * 1000L));
        SdkLogger.info("ScheduleView", "MatchFill:" + match_time.getText().toString());

        match_state.setText(Schedule.Match.getStateText(context,match.state));
        match_state.setTextColor(Schedule.Match.getStateColor(context,match.state));

        if(match.leftTeam != null) {
            ImageHelper.loadImage(match.leftTeam.logoUrl, match_left_logo);
            match_left_name.setText(match.leftTeam.name);
        }
        if(match.rightTeam != null) {
            ImageHelper.loadImage(match.rightTeam.logoUrl, match_right_logo);
            match_right_name.setText(match.rightTeam.name);
        }
        match_score.setText(Schedule.Match.formatScore( match.leftScore, match.rightScore, match.state));
    }

    /**
     * Visits every day and every season whose id equals notify.season_id. In each such season it
     * replaces the first match whose scheduleId equals notify.schedule_id with
     * Schedule.fromNotify(notify); days or seasons with null lists are skipped. A season id
     * appearing under several days can have a match replaced in each.
     */
    public void updateMatch(MatchInfoUpdateNotify notify) {
        for (int i = 0; i < scheduleList.size(); i++) {
            Schedule schedule = scheduleList.get(i);
            if (schedule == null || schedule.seasons == null || schedule.seasons.size() <= 0) {
                continue;
            }
            for (int j = 0; j < schedule.seasons.size(); j++) {
                Schedule.Season matchSeason = schedule.seasons.get(j);
                if (matchSeason.id == null || !matchSeason.id.equals(notify.season_id)) {
                    continue;
                }
                List<Schedule.Match> matches =  matchSeason.matches;
                if(matches == null){
                    continue;
                }

                for (int k = 0; k < matches.size(); k++) {
                    if (matches.get(k).scheduleId == null || !matches.get(k).scheduleId.equals(notify.schedule_id)) {
                        continue;
                    }
                    matches.set(k, Schedule.fromNotify(notify));
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog is created once and reused while it is open. Its dismiss listener nulls the
     * field, so the next open builds a new dialog from the url passed then. Opening marks the
     * LiveShatter inactive and pauses it, dismissing reverses both, and a call while the dialog is
     * showing does nothing.
     */
    private void showScoreDialog(String url) {
        if(scoreDialog == null) {
            scoreDialog = new ScoreboardDialog(context, url);
            scoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    scoreDialog = null;

                    LiveShatter liveShatter = getLiveShatter();
                    if (liveShatter != null) {
                        liveShatter.setActive(true);
                        liveShatter.resume();
                    }
                }
            });
        }
        if (scoreDialog.isShowing()) {
            return;
        }
        scoreDialog.show();

        LiveShatter liveShatter = getLiveShatter();
        if (liveShatter != null) {
            liveShatter.setActive(false);
            liveShatter.pause();
        }
    }

    /**
     * Posting onto the list view runs appendSchedules on its UI thread, since that method changes
     * the list the adapter reads.
     */
    private void postAppendResult(List data, Object err) {
        refreshList.post(() -> appendSchedules(data, err));
    }

    /**
     * With an empty list there is no cursor, so it falls back to the full initial load. Once
     * reachedEnd is set, it skips the request and only calls refreshList.j(), the same call every
     * result handler ends with.
     */
    public void loadNextPage() {
        int size = scheduleList.size();
        if (size > 0) {
            long cursor = scheduleList.get(size - 1).timestamp;  // 使用最后一个元素的时间戳作为游标
            if (reachedEnd) {
                refreshList.j();
                return;
            }
            ScheduleRequest.Callback<List<Schedule>> callback = (data, err) -> {
                postAppendResult(data, err);
            };
            ScheduleRequest.fetchSchedules(2, cursor, callback);
        } else {
            loadInitialSchedules();
        }
    }

    /**
     * Also caches the global config in scoreboardInfo for the click handler. Returns true only
     * when the config exists, has a non-empty url and is enabled.
     */
    private boolean isScoreboardAvailable() {
        scoreboardInfo = SdkGlobals.getInstance().scoreboardConfig;
        return scoreboardInfo != null && !TextUtils.isEmpty(scoreboardInfo.url) && scoreboardInfo.enabled;
    }

    /**
     * Each row is rebuilt from scratch: matchLayout is cleared, then each season adds a header
     * followed by its match cards, all as siblings in the same layout. The date uses
     * schedule.timestamp in seconds times 1000. Mode BOTH allows pulls at both ends; the
     * listener's a calls loadNextPage and b calls loadPreviousPage. The empty labels and null
     * drawable leave the refresh header without text or image.
     */
    private void initAdapter() {
        adapter = new BaseListAdapter<Schedule>(context, scheduleList, R.layout.tme_schedule_item) {

            @Override
            public void convert(ListViewHolder holder, Schedule schedule) {

                TextView text_date = (TextView) holder.getView(R.id.text_date);
                text_date.setText(TimeFormatter.formatDate(context, schedule.timestamp * 1000L));
                SdkLogger.info("ScheduleView", "DateFill:" + text_date.getText().toString());

                LinearLayout matchLayout = (LinearLayout) holder.getView(R.id.match_layout);
                matchLayout.removeAllViews();

                if(schedule.seasons != null){
                    for (Schedule.Season season : schedule.seasons) {
                        View seasonLayoutView = LayoutInflater.from(context).inflate(R.layout.tme_schedule_season_layout, matchLayout, false);
                        matchLayout.addView(seasonLayoutView);

                        TextView txt_season = seasonLayoutView.findViewById(R.id.txt_season);
                        txt_season.setText(season.name);

                        if(season.matches != null) {
                            for (Schedule.Match match : season.matches) {
                                addMatchItem(match, matchLayout);
                            }
                        }
                    }
                }
            }
        };

        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setAdapter(adapter);

        refreshList.getLoadingLayoutProxy().setReleaseLabel("");
        refreshList.getLoadingLayoutProxy().setPullLabel("");
        refreshList.getLoadingLayoutProxy().setRefreshingLabel("");
        refreshList.getLoadingLayoutProxy().setLastUpdatedLabel("");
        refreshList.getLoadingLayoutProxy().setLoadingDrawable(null);
        refreshList.setShowIndicator(false);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                loadPreviousPage();
            }
        });
    }

    /**
     * Visibility is decided once, at construction, from the config read by isScoreboardAvailable.
     * The click handler checks the cached config again, so a config with a null url does nothing
     * on tap.
     */
    private void initScoreboard() {
        TMEImageView scoreIcon = findViewById(R.id.icon_score);
        scoreIcon.setTouchable(false);

        View scoreboardLayout = findViewById(R.id.scoreboard_layout);
        scoreboardLayout.setVisibility(isScoreboardAvailable() ? VISIBLE : GONE);
        scoreboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scoreboardInfo == null ||
                        scoreboardInfo.url == null) {
                    return;
                }
                showScoreDialog(scoreboardInfo.url);
            }
        });
    }

    private void postPrependResult(List data, Object err) {
        refreshList.post(() -> prependSchedules(data, err));
    }

    /**
     * The new days go in front of the existing ones in their own order, and an empty page leaves
     * the list unchanged. A non-null err becomes the reachedStart flag.
     */
    private void prependSchedules(List data, Object err) {
        if (!data.isEmpty()) {
            scheduleList.addAll(0, data);
            adapter.notifyDataSetChanged();
        }
        if (err != null) {
            reachedStart = (Boolean) err;
        }
        refreshList.j();
    }
    
    /**
     * Adds the page at the end and smoothly scrolls to the last day. For example, with 5 days and
     * a page of 3, size becomes 8 and it scrolls to position 7.
     */
    private void appendSchedules(List data, Object err) {
        if (!data.isEmpty()) {
            scheduleList.addAll(data);
            adapter.notifyDataSetChanged();
            int size = scheduleList.size();
            ((ListView) refreshList.getRefreshableView()).smoothScrollToPosition(size -1);
        }
        if (err != null) {
            reachedEnd = (Boolean) err;
        }
        refreshList.j();
    }

    public ScheduleView(Context context) {
        super(context);
        initView(context);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Mirrors loadNextPage in the other direction, using the first day's timestamp as the cursor
     * and reachedStart as the stop flag.
     */
    public void loadPreviousPage() {
        if (!scheduleList.isEmpty()) {
            long cursor = scheduleList.get(0).timestamp;  // 使用第一个元素的时间戳作为游标
            if (reachedStart) {
                refreshList.j();
                return;
            }
            ScheduleRequest.Callback<List<Schedule>> callback = (data, err) -> {
                postPrependResult(data, err);
            };
            ScheduleRequest.fetchSchedules(1, cursor, callback);
        } else {
            loadInitialSchedules();
        }
    }

    /**
     * Looked up lazily from the hosting TMELiveActivity's shatter manager by R.id.content and
     * cached. It stays null when the context is another type, and callers then skip the pause and
     * resume. A null result is looked up again on the next call.
     */
    private LiveShatter getLiveShatter() {
        if (liveShatterDialog == null) {
            if (context instanceof TMELiveActivity) {
                liveShatterDialog = (LiveShatter) ((TMELiveActivity) context).getShatterManager().findShatterById(R.id.content);
            }
        }
        return liveShatterDialog;
    }

    /**
     * The initial load runs 300 ms after construction rather than at once. The event subscription
     * copies the global score text into scoreText whenever that text is non-empty.
     */
    public void initView(Context context) {
        this.context = context;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.tme_schedule_view, this);
        refreshList = view.findViewById(R.id.refresh_list);

        View emptyView =  LayoutInflater.from(this.context).inflate(R.layout.tme_schedule_empty_view, null);
        refreshList.setEmptyView(emptyView);
        scoreText = view.findViewById(R.id.scoreboard_score_text);

        initAdapter();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInitialSchedules();
            }
        }, 300);

        initScoreboard();

        LiveEventReporter.subscribe("enterLiveConfigRefresh", (s, o) -> {
            if (SdkGlobals.getInstance().scoreboardConfig != null) {
                if (!TextUtils.isEmpty(SdkGlobals.getInstance().scoreboardConfig.scoreText)) {
                    scoreText.setText(SdkGlobals.getInstance().scoreboardConfig.scoreText);
                }
            }
        });
    }

    /**
     * The whole list is replaced only when the response has data, so an empty response keeps the
     * current rows. err is not read here, and the reachedStart and reachedEnd flags keep their
     * values.
     */
    public void loadInitialSchedules() {
        ScheduleRequest.Callback<List<Schedule>> callback = new ScheduleRequest.Callback<List<Schedule>>() {
            @Override
            public void onResult(List<Schedule> data, Object err) {
                refreshList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!data.isEmpty()) {
                            scheduleList.clear();
                            scheduleList.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                        refreshList.j();
                    }
                });
            }
        };
        ScheduleRequest.fetchSchedules(0, 0L, callback);
    }
}
