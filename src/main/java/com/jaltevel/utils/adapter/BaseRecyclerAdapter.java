/*
 * Generic RecyclerView adapter whose positions are an optional header row, the data rows, then an
 * optional footer row, or only the empty view when one is set and there is no data. Header and
 * footer are each a single LinearLayout collecting the added views and count as one position when
 * non-empty. Subclasses give a layout id and override one of the convert or bindView hooks;
 * onCreateViewHolder inflates data rows and wires the row click, and onBindViewHolder hands data
 * rows to onBindData. Grid and staggered layout managers are told to give the special rows the
 * full width.
 */
package com.jaltevel.utils.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：数据行之外可有一行头部、一行尾部（各自容纳多个 View）和空视图。
 * 绑定回调收到的 position 是适配器位置（含头部）；getItem、remove 和点击回调用数据下标（不含头部）。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    /**
     * HEADER, FOOTER and EMPTY are handled specially in create and bind, while SECTION_HEADER_VIEW
     * only affects spans, so a data view type equal to it gets the full width.
     */
    public static final int HEADER_VIEW = 0x111;
    public static final int FOOTER_VIEW = 0x333;
    public static final int SECTION_HEADER_VIEW = 0x444;
    public static final int EMPTY_VIEW = 0x555;

    public interface OnItemClickListener extends com.jaltevel.utils.adapter.listener.OnItemClickListener {
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    /**
     * 子 View 点击，经 BaseViewHolder.setOnClickListener 绑定到所在行
     */
    public class ChildClickListener implements View.OnClickListener {

        /**
         * Must be set before the first click, because onClick reads its adapter position.
         */
        RecyclerView.ViewHolder holder;

        @Override
        public void onClick(View v) {
            // Subtracts the header row to get a data index; clicks on the header, or on a holder
            // no longer in the adapter (NO_POSITION, -1), give a negative index and are dropped.
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            if (onItemChildClickListener != null && position >= 0) {
                onItemChildClickListener.onItemChildClick(BaseRecyclerAdapter.this, v, position);
            }
        }
    }

    /**
     * Held weakly, so the adapter does not keep the context alive.
     */
    protected final WeakReference<Context> contextRef;

    /**
     * The constructors and setNewData copy the given list, so later changes to the caller's list
     * are not seen; getData returns this live list.
     */
    private final List<T> data = new ArrayList<>();

    private LinearLayout headerLayout;

    private LinearLayout footerLayout;

    private View emptyView;

    private com.jaltevel.utils.adapter.listener.OnItemClickListener onItemClickListener;

    private OnItemChildClickListener onItemChildClickListener;

    public BaseRecyclerAdapter(Context context) {
        this(null, context);
    }

    public BaseRecyclerAdapter(List<T> data, Context context) {
        this.contextRef = new WeakReference<>(context);
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * 数据行布局
     */
    protected abstract int getLayoutId();

    protected void convert(BaseViewHolder holder, T item, int position) {
    }

    protected void convert(CommonViewHolder holder, T item, int position) {
    }

    protected void convert(RecyclerViewHolder holder, T item, int position) {
    }

    protected void bindView(BaseViewHolder holder, T item, int position) {
    }

    /**
     * 绑定一条数据行，position 为适配器位置
     */
    protected void onBindData(RecyclerViewHolder holder, T item, int position) {
        // All four hooks run in this order for each data row and do nothing by default, so a
        // subclass overrides whichever one it needs.
        convert((BaseViewHolder) holder, item, position);
        convert((CommonViewHolder) holder, item, position);
        convert(holder, item, position);
        bindView(holder, item, position);
    }

    /**
     * 数据行的 viewType，分组适配器用来区分组头
     */
    protected int getDataViewType(int index) {
        // 0 for every row unless overridden; the value goes to getItemViewType and then to
        // getLayoutId(viewType).
        return 0;
    }

    /**
     * Per-type layout hook; by default every data type uses the single layout.
     */
    protected int getLayoutId(int viewType) {
        return getLayoutId();
    }

    public void setNewData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setData(List<T> list) {
        setNewData(list);
    }

    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void remove(int index) {
        // index is a data index, and the notification adds the header row: with a header, removing
        // index 2 notifies position 3.
        data.remove(index);
        notifyItemRemoved(index + getHeaderLayoutCount());
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int index) {
        // An out-of-range index gives null instead of throwing.
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    public int getDataCount() {
        return data.size();
    }

    public int getLastPosition() {
        // Adapter position of the last data row: a header plus 5 items gives 5, and no header with
        // no data gives -1.
        return getHeaderLayoutCount() + data.size() - 1;
    }

    public void addHeaderView(View view) {
        if (headerLayout == null) {
            // The container is created on first use from the view's context; later views stack
            // below in it.
            headerLayout = newContainer(view.getContext());
        }
        headerLayout.addView(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (footerLayout == null) {
            footerLayout = newContainer(view.getContext());
        }
        footerLayout.addView(view);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    private static LinearLayout newContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView layout params let the container serve directly as a full-width item view.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public int getHeaderLayoutCount() {
        // The whole header is one adapter position: 1 if it has any child, otherwise 0.
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getHeaderCount() {
        return getHeaderLayoutCount();
    }

    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    /**
     * 没有数据时只显示空视图
     */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    private boolean showEmpty() {
        // The empty view replaces the header, the footer and all rows, and shows only when a view
        // is set and there is no data.
        return emptyView != null && data.isEmpty();
    }

    public void setOnItemClickListener(com.jaltevel.utils.adapter.listener.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (showEmpty()) {
            return 1;
        }
        // A header with 3 items and a footer gives 5 positions.
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) {
            return EMPTY_VIEW;
        }
        // With a header and 3 items, position 0 is HEADER, positions 1 to 3 are data indexes 0 to
        // 2, and position 4 is FOOTER.
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW;
        }
        return index < data.size() ? getDataViewType(index) : FOOTER_VIEW;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                // Header, footer and empty holders wrap the one shared view kept by this adapter.
                return new RecyclerViewHolder(headerLayout);
            case FOOTER_VIEW:
                return new RecyclerViewHolder(footerLayout);
            case EMPTY_VIEW:
                return new RecyclerViewHolder(emptyView);
        }
        // Inflated with attachToRoot false, so RecyclerView attaches it itself and the parent's
        // layout params are used.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, so inserts and removals since binding are
                // taken into account.
                int index = holder.getAdapterPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && index >= 0) {
                    onItemClickListener.onItemClick(v, index);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Special rows have nothing to bind; data rows turn the adapter position back into a data
        // index, while the hook receives the adapter position.
        if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW && viewType != EMPTY_VIEW) {
            onBindData(holder, data.get(position - getHeaderLayoutCount()), position);
        }
    }

    private static boolean isFullSpan(int viewType) {
        return viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == EMPTY_VIEW
                || viewType == SECTION_HEADER_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // Replaces any span lookup already set on the grid.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Special rows take every column: in a 3-column grid a header returns 3 and an
                    // ordinary data row 1.
                    return isFullSpan(getItemViewType(position)) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so the full span is set on each special row's
        // layout params when it attaches.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && isFullSpan(holder.getItemViewType())) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
        }
    }
}
