/*
 * Routes every adapter callback to a delegate. getItemViewType asks DelegateManager for the index
 * of the first delegate that claims the position, and create, bind, attach and detach look that
 * delegate up by the same index. Add delegates before the list is shown and keep their order
 * fixed, because their indices are the view types.
 */
package com.welvodor.breader.commonlib.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecyclerView adapter over a list whose rows are drawn by the delegates added to
 * delegateManager; a row's view type is the index of the first delegate that claims it.
 */
public class BaseRecyclerAdapter<T extends List<?>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final DelegateManager<T> delegateManager = new DelegateManager<>();
    protected T data;

    /**
     * Only swaps the reference; the caller must still call a notify method for the view to redraw.
     */
    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn before setData.
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegateManager.getViewType(data, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegateManager.delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards an empty payload list, so delegates always receive a non-null list.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Uses the holder's own view type instead of asking the delegates again, so the delegate
        // that created the holder also binds it.
        delegateManager.delegates.get(holder.getItemViewType()).onBindViewHolder(data, position, holder, payloads);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        delegateManager.delegates.get(holder.getItemViewType()).onHolderAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        delegateManager.delegates.get(holder.getItemViewType()).onHolderDetached(holder);
    }

    public static class DelegateManager<T> {
        final List<BaseItemDelegate<T>> delegates = new ArrayList<>();

        public DelegateManager<T> addDelegate(BaseItemDelegate<T> delegate) {
            delegates.add(delegate);
            return this;
        }

        int getViewType(T items, int position) {
            // Order of addDelegate settles overlaps: with delegates A then B both claiming row 3,
            // the loop returns 0, and A draws it.
            for (int i = 0; i < delegates.size(); i++) {
                if (delegates.get(i).isForViewType(items, position)) {
                    return i;
                }
            }
            // A row that no delegate claims fails here instead of being drawn blank.
            throw new IllegalStateException("No delegate for position " + position);
        }
    }
}
