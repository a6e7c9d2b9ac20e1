/*
 * Renders the list row that shows when recommendations were last refreshed and turns a tap on it
 * into a refresh request. The delegate claims rows whose model type is
 * LIST_ITEM_TYPE_RECOMMEND_MARK and inflates the row once per holder. On each bind it formats the
 * model's recommendUpdateTimestamp against the current clock through formatRecommendTime, then
 * places the result inside a string resource. Every bound row shares one click listener, which
 * calls the Callback's onRefresh when a callback was supplied. Colours are switched by applyTheme,
 * which only acts after setNightMode(true) has been called.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevia.common.CommonManager;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.bookstore.view.channel.ChannelAdapter;
import com.welvodor.breader.bookview.theme.BookViewThemeManager;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 推荐列表的刷新时间提示条目，点击后触发刷新
 */
public class RecommendMarkAdapter extends BaseItemDelegate<List<ListItemModel>> {

    /**
     * Taken from the activity at construction and used for every holder this delegate creates.
     */
    private LayoutInflater inflater;
    /**
     * Receives onRefresh when the row is tapped; may be null, in which case taps do nothing.
     */
    private ChannelAdapter.Callback listener;
    /**
     * Set through setNightMode; while false, applyTheme leaves the row's colours as inflated.
     */
    private boolean nightMode;

    public RecommendMarkAdapter(Activity activity, ChannelAdapter.Callback l) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        inflater = activity.getLayoutInflater();
        listener = l;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> list, int pos) {
        return list.get(pos).type == ListItemModel.LIST_ITEM_TYPE_RECOMMEND_MARK;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecommendMarkViewHolder(inflater.inflate(R.layout.list_recommend_mark_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> list, int pos, final RecyclerView.ViewHolder holder, List<Object> payloads) {
        ListItemModel model = list.get(pos);
        // Milliseconds since the epoch, compared with the current wall clock to pick a relative
        // wording.
        long timestamp = model.recommendUpdateTimestamp;
        long now = System.currentTimeMillis();
        // The formatted time is passed as the format argument of book_recommend_mark_time, so the
        // surrounding text comes from resources.
        String timeDes = CommonManager.application.getString(R.string.book_recommend_mark_time, formatRecommendTime(timestamp, now));
        RecommendMarkViewHolder vh = (RecommendMarkViewHolder) holder;
        // Colours are set on each bind so a reused holder reflects the theme at the time of this
        // bind.
        applyTheme(vh);

        vh.timeText.setText(timeDes);
        // One listener instance serves every row; it needs no per-row data because it only
        // triggers a refresh.
        vh.itemView.setOnClickListener(clickListener);
    }

    /**
     * Turns the gap between lastTime and now, both epoch milliseconds, into a short Chinese label;
     * it is static, so no adapter instance is needed. For example a gap of 330000 ms gives
     * 330000/1000/60 = 5, so "5分钟前".
     */
    public static String formatRecommendTime(long lastTime, long now) {
        String strTime;

        long interval = now - lastTime;
        // A negative gap, where lastTime lies after now, is treated like a gap under 60000 ms and
        // also shows "刚刚".
        if (interval < 0 || interval < 1000 * 60) {//刷新间隔小于1分钟判定为刚刚
            strTime = "刚刚";
        } else if (interval < 1000 * 60 * 60) { //刷新间隔在1分钟~1小时以内， 显示为xx分钟前
            // Integer division floors, so 119000 ms gives 1 and shows "1分钟前".
            strTime = (interval / 1000 / 60) + "分钟前";
        } else {//刷新间隔在1小时或1小时以上
            Date lastDate = new Date(lastTime);

            // From one hour on, days are compared as yyyy-MM-dd strings in the default time zone,
            // so a refresh 90 minutes ago that fell before midnight goes to the yesterday branch,
            // not today.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String toDay = sdf.format(new Date(now));
            // Yesterday is the calendar date of the instant exactly 24 hours before now.
            String yesterday = sdf.format(new Date(now - 24 * 3600 * 1000));
            String lastDay = sdf.format(lastDate);

            if (lastDay.equals(toDay)) {        //如果上次刷新日期为今天，显示为“今天 HH:mm”
                SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                String lastTimes = timeSdf.format(lastDate);

                // Two spaces separate the day word from HH:mm, so a refresh at 08:15 earlier today
                // gives "今天  08:15".
                strTime = "今天" + "  " + lastTimes;
            } else if (lastDay.equals(yesterday)) {  //如果上次刷新日期为昨天，显示为“昨天 HH:mm”
                SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

                String lastTimes = timeSdf.format(lastDate);
                strTime = "昨天" + "  " + lastTimes;
            } else { //否则显示为“yyyy-MM-dd HH:mm”
                SimpleDateFormat timeSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                // Anything older than yesterday shows the full date and time.
                strTime = timeSdf.format(lastDate);
            }

        }

        return strTime;
    }

    /**
     * Shared by all bound rows; the null check lets the delegate be built without a callback.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    };

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Acts only when setNightMode(true) was called and a holder is given.
     * BookViewThemeManager.isNightMode then picks the night or day colour set, and each set writes
     * both text colours, the background and the refresh icon.
     */
    public void applyTheme(RecommendMarkViewHolder vh) {
        if (nightMode && vh != null) {
            if (BookViewThemeManager.isNightMode()) {//夜间主题
                vh.refreshText.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color_night));
                vh.timeText.setTextColor(CommonManager.application.getResources().getColor(R.color.common_text_color_night));
                vh.markView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_time_bg_night));
                vh.refreshIcon.setImageResource(R.mipmap.ic_recommend_mark_refresh_night);
            } else {//日间主题
                vh.refreshText.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_tip_text_color_day));
                vh.timeText.setTextColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_tip_text_color_day));
                vh.markView.setBackgroundColor(CommonManager.application.getResources().getColor(R.color.custom_attr_bk_book_view_recommend_refresh_time_bg_day));
                vh.refreshIcon.setImageResource(R.mipmap.ic_recommend_mark_refresh);
            }
        }
    }

    /**
     * Holds the four views that the bind and theme code write to, looked up once when the row is
     * inflated.
     */
    public static class RecommendMarkViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView refreshText;
        public View markView;
        public ImageView refreshIcon;

        public RecommendMarkViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_recommend_mark_time);
            refreshText = itemView.findViewById(R.id.tv_recommend_mark_refresh);
            markView = itemView.findViewById(R.id.recommnd_mark_view);
            refreshIcon = itemView.findViewById(R.id.tv_recommend_refresh_icon);
        }
    }
}
