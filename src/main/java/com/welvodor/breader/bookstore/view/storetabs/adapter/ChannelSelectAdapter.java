/*
 * The constructor splits the full channel list into the chosen list it is handed and a list of the
 * rest, and the adapter then maps one flat position range onto those two lists, with a header
 * before each. Taps move a channel from one list to the other and redraw everything.
 * ChannelDragCallback drives onItemMove to reorder chosen channels once the long press listener
 * here has started a drag. getSelectedChannels hands out a copy of the chosen order, and the
 * header's confirm button reports to the ChannelSelectListener, so the caller reads the result
 * when confirm fires.
 */
package com.welvodor.breader.bookstore.view.storetabs.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvodor.breader.bookstore.R;
import com.welvodor.breader.bookstore.view.storetabs.ChannelSelectDialog;
import com.welvodor.breader.commonlib.model.ChannelEntity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Channel chooser grid: a header with the confirm button, the chosen channels (type 1, long press
 * drags to reorder, tap removes), a second header, and the other channels (type 3, tap adds).
 */
public class ChannelSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_SELECTED_HEADER = 0;
    public static final int TYPE_SELECTED = 1;
    public static final int TYPE_OTHER_HEADER = 2;
    public static final int TYPE_OTHER = 3;

    private final LayoutInflater inflater;
    private final ItemTouchHelper touchHelper;
    /**
     * This is the same list object the caller passed in, not a copy, so taps and drags edit the
     * caller's list too; a null argument gets a fresh empty list instead.
     */
    private final ArrayList<ChannelEntity> selectedChannels;
    /**
     * Holds the channels of all that are not chosen, in the order all gives them; a chosen channel
     * that is tapped away is put at the front.
     */
    private final ArrayList<ChannelEntity> otherChannels;
    private final ChannelSelectDialog.ChannelSelectListener selectListener;
    private ChannelItemClickListener itemClickListener;

    public interface ChannelItemClickListener {
        void onItemClick(View v, int position);
    }

    public ChannelSelectAdapter(Activity activity, ItemTouchHelper touchHelper, ArrayList<ChannelEntity> selected,
                                ArrayList<ChannelEntity> all, ChannelSelectDialog.ChannelSelectListener listener) {
        this.inflater = activity.getLayoutInflater();
        this.touchHelper = touchHelper;
        this.selectedChannels = selected == null ? new ArrayList<ChannelEntity>() : selected;
        this.otherChannels = new ArrayList<>();
        if (all != null) {
            for (ChannelEntity channel : all) {
                // Matching is by id, so a channel whose id is null never matches and always lands
                // among the others, and a channel that appears twice in all is added twice.
                if (indexOf(selectedChannels, channel) < 0) {
                    otherChannels.add(channel);
                }
            }
        }
        this.selectListener = listener;
    }

    private static int indexOf(ArrayList<ChannelEntity> list, ChannelEntity channel) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() != null && list.get(i).getId().equals(channel.getId())) {
                return i;
            }
        }
        return -1;
    }

    public void setItemClickListener(ChannelItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ArrayList<ChannelEntity> getSelectedChannels() {
        return new ArrayList<ChannelEntity>(selectedChannels);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the first header, 1 to S are the chosen channels, S+1 is the second
        // header, and the others follow. With 3 chosen and 2 others there are 7 rows: position 4
        // is the second header and position 5 is other index 0 (5 - 3 - 2).
        if (position == 0) {
            return TYPE_SELECTED_HEADER;
        }
        if (position <= selectedChannels.size()) {
            return TYPE_SELECTED;
        }
        return position == selectedChannels.size() + 1 ? TYPE_OTHER_HEADER : TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // Both headers are always counted, so with no channels at all the grid still has 2 rows.
        return selectedChannels.size() + otherChannels.size() + 2;
    }

    /** Moves a chosen channel while it is dragged; both positions are adapter positions of type 1. */
    public boolean onItemMove(int from, int to) {
        // Refusing a move onto or off a header keeps a drag inside the chosen block.
        if (getItemViewType(from) != TYPE_SELECTED || getItemViewType(to) != TYPE_SELECTED) {
            return false;
        }
        // Subtracting one turns adapter positions into list indexes, because the first header
        // takes position 0.
        Collections.swap(selectedChannels, from - 1, to - 1);
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean header = viewType == TYPE_SELECTED_HEADER || viewType == TYPE_OTHER_HEADER;
        View view = inflater.inflate(header ? R.layout.bookstore_channel_select_header
                : R.layout.bookstore_channel_select_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_SELECTED_HEADER || type == TYPE_OTHER_HEADER) {
            TextView title = holder.itemView.findViewById(R.id.tv_channel_header_title);
            View confirm = holder.itemView.findViewById(R.id.tv_channel_confirm);
            title.setText(type == TYPE_SELECTED_HEADER ? R.string.bookstore_channel_mine
                    : R.string.bookstore_channel_more);
            confirm.setVisibility(type == TYPE_SELECTED_HEADER ? View.VISIBLE : View.GONE);
            // The listener is set on both headers, but the confirm view is gone on the second one,
            // so only the first header can fire it.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onConfirm();
                    }
                }
            });
            return;
        }
        final ChannelEntity channel = type == TYPE_SELECTED ? selectedChannels.get(position - 1)
                : otherChannels.get(position - selectedChannels.size() - 2);
        // The item layout's root view is used as the TextView, and its selected state marks a
        // chosen channel.
        TextView name = (TextView) holder.itemView;
        name.setText(channel.getTitle());
        name.setSelected(type == TYPE_SELECTED);
        // Only chosen channels get a long press; the others get null, so a recycled holder drops a
        // listener it was given before.
        name.setOnLongClickListener(type != TYPE_SELECTED ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                touchHelper.startDrag(holder);
                return true;
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because drags and earlier taps may have
                // shifted items since this holder was bound.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (getItemViewType(pos) == TYPE_SELECTED) {
                    // A chosen channel goes to the front of the others, and an other channel goes
                    // to the end of the chosen. Both sections shift, hence the full refresh. The
                    // listener still gets the position from before the move.
                    selectedChannels.remove(channel);
                    otherChannels.add(0, channel);
                } else {
                    otherChannels.remove(channel);
                    selectedChannels.add(channel);
                }
                notifyDataSetChanged();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, pos);
                }
            }
        });
    }
}
