package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Stand-in for the support library's RecyclerView: a small working list. It holds a
 * ScrollView (vertical) or HorizontalScrollView (horizontal, after setOrientation(HORIZONTAL))
 * around a LinearLayout with one row per adapter item; every row is created and bound through the
 * adapter (no recycling). Like the original, the adapter's notify calls only mark rows (changed,
 * inserted, removed) and ask for a layout; the next measure pass creates, removes and rebinds what
 * they marked, and also matches the row count to getItemCount().
 * Unlike the original it starts with a vertical LinearLayoutManager, so a layout file needs no
 * layoutManager attribute.
 */
public class RecyclerView extends FrameLayout {
    private final LinearLayout rows;
    private ViewGroup scroller;
    private final ArrayList<Row> rowList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private Adapter adapter;
    private boolean dirty;
    private int pendingScrollPosition = -1;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * The library throws IllegalArgumentException when the manager is already attached to another
     * RecyclerView, and it accepts null. Here the manager is moved over without a check, and null
     * throws NullPointerException.
     */
    public void setLayoutManager(LinearLayoutManager manager) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = manager;
        manager.recyclerView = this;
        applyOrientation();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /** Rows are not animated, so the animator is not used. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.mObservable.observers.remove(this);
        }
        rows.removeAllViews();
        rowList.clear();
        adapter = newAdapter;
        if (adapter != null) {
            adapter.mObservable.observers.add(this);
        }
        markDirty();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Brings the row into view at the next layout. */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    /** Puts the rows in a scroller that matches the layout manager's orientation. */
    void applyOrientation() {
        boolean horizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (scroller != null) {
            scroller.removeView(rows);
            removeView(scroller);
        }
        rows.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (horizontal) {
            scroller = new HorizontalScrollView(getContext());
            scroller.addView(rows, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            scroller = new ScrollView(getContext());
            scroller.addView(rows, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void markDirty() {
        dirty = true;
        requestLayout();
    }

    /**
     * The library throws IllegalStateException when it is notified while computing a layout or
     * scrolling. These methods have no such check.
     */
    void itemRangeChanged(int position, int count) {
        for (int i = Math.max(position, 0); i < Math.min(position + count, rowList.size()); i++) {
            rowList.get(i).stale = true;
        }
        markDirty();
    }

    void itemRangeInserted(int position, int count) {
        if (position >= 0 && position <= rowList.size()) {
            for (int i = 0; i < count; i++) {
                rowList.add(position, new Row());
            }
            // Rows after the insertion moved: bind them again with their new positions.
            itemRangeChanged(position + count, rowList.size());
        }
        markDirty();
    }

    void itemRangeRemoved(int position, int count) {
        if (position >= 0) {
            for (int i = 0; i < count && position < rowList.size(); i++) {
                Row row = rowList.remove(position);
                if (row.holder != null) {
                    rows.removeView(row.holder.itemView);
                }
            }
            itemRangeChanged(position, rowList.size());
        }
        markDirty();
    }

    void dataSetChanged() {
        itemRangeChanged(0, rowList.size());
    }

    /** Matches the rows to the adapter: count, new holders, binding of marked rows. */
    @SuppressWarnings("unchecked")
    private void syncRows() {
        if (!dirty || adapter == null) {
            return;
        }
        dirty = false;
        int count = adapter.getItemCount();
        while (rowList.size() > count) {
            Row row = rowList.remove(rowList.size() - 1);
            if (row.holder != null) {
                rows.removeView(row.holder.itemView);
            }
        }
        while (rowList.size() < count) {
            rowList.add(new Row());
        }
        for (int position = 0; position < rowList.size(); position++) {
            Row row = rowList.get(position);
            if (row.holder == null) {
                // The adapter has no getItemViewType here, so the view type passed is always 0 and
                // every row uses one kind of holder.
                row.holder = adapter.onCreateViewHolder(rows, 0);
                rows.addView(row.holder.itemView, position);
            }
            if (row.stale) {
                row.stale = false;
                adapter.onBindViewHolder(row.holder, position);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        syncRows();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingScrollPosition >= 0 && !dirty) {
            int position = pendingScrollPosition;
            pendingScrollPosition = -1;
            if (position < rows.getChildCount()) {
                scrollRowIntoView(rows.getChildAt(position));
            }
        }
    }

    /** The smallest scroll that shows the whole row (or its start, when it is larger than the view). */
    private void scrollRowIntoView(View child) {
        boolean horizontal = rows.getOrientation() == LinearLayout.HORIZONTAL;
        int start = horizontal ? child.getLeft() : child.getTop();
        int end = horizontal ? child.getRight() : child.getBottom();
        int size = horizontal ? scroller.getWidth() : scroller.getHeight();
        int current = horizontal ? scroller.getScrollX() : scroller.getScrollY();
        int target = current;
        if (end > current + size) {
            target = end - size;
        }
        if (start < target) {
            target = start;
        }
        if (horizontal) {
            scroller.scrollTo(target, 0);
        } else {
            scroller.scrollTo(0, target);
        }
    }

    /** One list row: its holder (null until created) and whether it must be bound again. */
    private static final class Row {
        ViewHolder holder;
        boolean stale = true;
    }

    /** Stand-in for RecyclerView.Adapter. */
    public abstract static class Adapter<VH extends ViewHolder> {
        /** Tells the lists showing this adapter about changes. */
        public final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /**
         * The library's Adapter also has notifyItemRemoved, notifyItemRangeInserted,
         * notifyItemRangeRemoved, notifyItemMoved, getItemViewType, getItemId and stable ids. This
         * one offers only the notify calls below.
         */
        public final void notifyDataSetChanged() {
            mObservable.notifyChanged();
        }

        public final void notifyItemChanged(int position) {
            mObservable.notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            mObservable.notifyItemRangeChanged(positionStart, itemCount);
        }

        public final void notifyItemInserted(int position) {
            mObservable.notifyItemRangeInserted(position, 1);
        }
    }

    /** Stand-in for RecyclerView.AdapterDataObservable: passes an adapter's changes to its lists. */
    public static class AdapterDataObservable {
        final ArrayList<RecyclerView> observers = new ArrayList<>();

        public void notifyChanged() {
            for (RecyclerView list : new ArrayList<>(observers)) {
                list.dataSetChanged();
            }
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (RecyclerView list : new ArrayList<>(observers)) {
                list.itemRangeRemoved(positionStart, itemCount);
            }
        }

        void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (RecyclerView list : new ArrayList<>(observers)) {
                list.itemRangeChanged(positionStart, itemCount);
            }
        }

        void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (RecyclerView list : new ArrayList<>(observers)) {
                list.itemRangeInserted(positionStart, itemCount);
            }
        }
    }

    /** Stand-in for RecyclerView.ViewHolder. */
    public abstract static class ViewHolder {
        /**
         * Unlike the library's holder, this one has no getAdapterPosition, getLayoutPosition or
         * getItemViewType.
         */
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Stand-in for RecyclerView.ItemAnimator: rows are not animated. */
    public abstract static class ItemAnimator {
    }
}
