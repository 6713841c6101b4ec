/*
 * Keeps an optional empty view in step with the adapter. Each time the adapter is swapped or an
 * empty view is set, and each time the adapter reports a full change, an insertion or a removal,
 * checkEmpty reads the item count and shows the empty view only when the count is zero.
 */
package com.fenmezo.gushi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view whenever its adapter has no items.
 */
public class XRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * One observer instance is shared, so setAdapter can unregister from the previous adapter
     * exactly what it registered there.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs after registering, so the new adapter's starting count is shown at once; with a
        // null adapter nothing changes.
        checkEmpty();
    }

    /**
     * 无数据时显示的view；在设置adapter之前，保持它在布局里的状态
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        // Until both an empty view and an adapter exist, the empty view keeps whatever visibility
        // the layout gave it.
        if (emptyView != null && getAdapter() != null) {
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }
}
