/*
 * Renders a row of up to five shortcut buttons, each with an image, a title and a deep link taken
 * from one cell of the item's contentList. Binding walks the five fixed button views in order,
 * giving the i-th view the i-th cell or hiding it when the list is shorter. One shared click
 * listener opens the scheme stored in the clicked view's tag and passes sourcePage along.
 */
package com.welvodor.breader.bookstore.view.list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.model.ListItemCellModel;
import com.welvodor.breader.bookstore.model.ListItemModel;
import com.welvodor.breader.commonlib.recycler.adapter.BaseItemDelegate;
import com.welvodor.breader.commonlib.navigation.PageNavigator;

import java.lang.ref.WeakReference;
import java.util.List;

public class ButtonGroupCellAdapter extends BaseItemDelegate<List<ListItemModel>> {
    private LayoutInflater inflater;
    private WeakReference<Activity> activityRef;
    private String sourcePage;

    public ButtonGroupCellAdapter(Activity activity, String sourcePage) {
        inflater = activity.getLayoutInflater();
        activityRef = new WeakReference<>(activity);
        this.sourcePage = sourcePage;
    }

    @Override
    protected boolean isForViewType(List<ListItemModel> items, int position) {
        ListItemModel item = items.get(position);
        return item.type == ListItemModel.LIST_ITEM_TYPE_BUTTON_GROUP;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ButtonGroupViewHolder(inflater.inflate(R.layout.list_button_group_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(List<ListItemModel> items, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        ListItemModel item = items.get(position);
        if (item == null) {
            return;
        }
        ButtonGroupViewHolder holder = (ButtonGroupViewHolder) viewHolder;
        View button = null;
        // Five matches the number of button views in the layout; cells beyond the fifth are
        // ignored, and with three cells buttons 4 and 5 are hidden.
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                button = holder.button1;
            }
            if (i == 1) {
                button = holder.button2;
            }
            if (i == 2) {
                button = holder.button3;
            }
            if (i == 3) {
                button = holder.button4;
            }
            if (i == 4) {
                button = holder.button5;
            }
            if (i < item.contentList.size()) {
                bindCell(button, item.contentList.get(i));
            } else {
                bindCell(button, null);
            }
        }
    }

    /**
     * Visibility is set before the activity check, so an empty slot is hidden even after the
     * activity is gone, while a filled slot is made visible but nothing is loaded into it.
     */
    private void bindCell(View view, ListItemCellModel cell) {
        // 没有数据时隐藏
        view.setVisibility(cell == null ? View.GONE : View.VISIBLE);
        Activity activity = activityRef.get();
        if (cell == null || activity == null) {
            return;
        }
        // The landscape placeholder covers both loading and failure; the image and text views are
        // looked up inside each button view by shared ids.
        DrawableTypeRequest<String> request = Glide.with(activity).load(cell.picUrl);
        request.placeholder(R.mipmap.placeholder_bg_landscape);
        request.error(R.mipmap.placeholder_bg_landscape);
        request.centerCrop();
        request.into((ImageView) view.findViewById(R.id.image_view));
        ((TextView) view.findViewById(R.id.text_view)).setText(cell.title);

        // 设置点击响应
        view.setTag(R.id.tag_scheme, cell.scheme);
        view.setOnClickListener(clickListener);
    }

    /**
     * Shared by all five buttons; the id check limits it to the button views that bindCell
     * registers it on, and the scheme comes from the tag set there.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button1 || id == R.id.button2 || id == R.id.button3 || id == R.id.button4 || id == R.id.button5) {
                String scheme = (String) v.getTag(R.id.tag_scheme);
                PageNavigator.openDeepLink(scheme,sourcePage);
            }
        }
    };

    /**
     * Slots are found by fixed ids, and the click listener checks against these same ids.
     */
    public static class ButtonGroupViewHolder extends RecyclerView.ViewHolder {
        View button1;
        View button2;
        View button3;
        View button4;
        View button5;

        public ButtonGroupViewHolder(View itemView) {
            super(itemView);
            button1 = itemView.findViewById(R.id.button1);
            button2 = itemView.findViewById(R.id.button2);
            button3 = itemView.findViewById(R.id.button3);
            button4 = itemView.findViewById(R.id.button4);
            button5 = itemView.findViewById(R.id.button5);
        }
    }
}
