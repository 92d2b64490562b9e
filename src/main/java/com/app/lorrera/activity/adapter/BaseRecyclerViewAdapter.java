/*
 * Base adapter that lays out a list as an optional header row at position 0, the subclass's data
 * rows with extra custom rows placed between them, and a load-more footer that is always the last
 * row. Subclasses supply the data count, the default holder and its binding. This class maps each
 * adapter position to a view type and, for data rows, to an index into the subclass's data by
 * subtracting the header and any custom rows before it. All header views share the single header
 * row's LinearLayout. Custom rows record their display position when added, and later inserts
 * shift the ones after them.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A custom type equal to 0, 1 or 3 is caught by the checks for these values in
     * onCreateViewHolder and never gets its own layout.
     */
    private final int VIEW_TYPE_DEFAULT    = 0;
    private final int VIEW_TYPE_HEADER     = 1;
    private final int VIEW_TYPE_LOAD_MORE  = 3;

    private List<View> headerViews;
    private List<CustomViewType> customItems;

    /**
     * Captured from the parent in onCreateViewHolder, so it is null until the first holder is
     * created.
     */
    private RecyclerView recyclerView;

    public BaseRecyclerViewAdapter() {
        headerViews = new ArrayList<>();
        customItems = new ArrayList<>();
    }

    /**
     * 数据源中的数据条数
     */
    public abstract int getDataCount();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assumes the parent passed in is the RecyclerView itself.
        recyclerView = (RecyclerView) parent;
        LayoutInflater inflater = obtainInflater(recyclerView.getContext());
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.item_up_pull_refresh_footer, parent, false);
            LoadMoreViewHolder holder = new LoadMoreViewHolder(view);
            // Only an XRecyclerView takes over the footer holder; in any other RecyclerView the
            // footer row stays in the list but its layout is hidden.
            if (recyclerView instanceof XRecyclerView) {
                ((XRecyclerView) recyclerView).setLoadMoreViewHolder(holder);
            } else {
                holder.footerLayout.setVisibility(View.GONE);
            }
            return holder;
        } else if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder holder = new HeaderViewHolder(inflater.inflate(R.layout.item_job_list_header, parent, false));
            for (View headerView : headerViews) {
                holder.headerLayout.addView(headerView);
            }
            return holder;
        } else if (viewType == VIEW_TYPE_DEFAULT) {
            return createDefaultViewHolder(parent);
        } else {
            // Looks up the layout registered for this type; if several custom rows share the type,
            // the last one's layout wins, and a layout of 0 falls back to the default holder.
            int holderType = 0;
            for (int i = 0; i < customItems.size(); i++) {
                if (customItems.get(i).viewType == viewType) {
                    holderType = customItems.get(i).holderLayoutRes;
                }
            }

            if (holderType != 0) {
                return new CustomViewHolder(inflater.inflate(holderType, parent, false));
            }

            return createDefaultViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the argument.
        position = holder.getAdapterPosition();
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_DEFAULT) {
            int dataPos = toDataPosition(position);
            BaseRecyclerViewAdapter.DefaultViewHolder viewHolder = (BaseRecyclerViewAdapter.DefaultViewHolder) holder;
            bindDefaultViewHolder(viewHolder, position, dataPos);
        } else if (type == VIEW_TYPE_HEADER) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // A bound header row holds a 1-pixel invisible spacer followed by every header view. A
            // freshly created row has no spacer, so its first bind rebuilds the children, as does
            // any bind after headers were added.
            if (viewHolder.headerLayout.getChildCount() != headerViews.size() + 1) {
                viewHolder.headerLayout.removeAllViews();
                View head = new View(recyclerView.getContext());
                viewHolder.headerLayout.addView(head);
                head.getLayoutParams().height = 1;
                head.setVisibility(View.INVISIBLE);

                for (View view : headerViews) {
                    viewHolder.headerLayout.addView(view);
                }
            }
        } else if (type == VIEW_TYPE_LOAD_MORE) {
            return;
        } else {
            CustomViewType type_ = findCustomItem(position);
            // A custom type with layout 0 got the default holder, which has nothing to bind.
            if (type_ != null && holder instanceof CustomViewHolder) {
                bindCustomViewHolder((CustomViewHolder) holder, type_, position);
            }
        }
    }

    /**
     * 绑定数据
     * @param holder
     * @param position
     * @param dataPos holder的position参数对应的数据源中的索引
     */
    public abstract void bindDefaultViewHolder(BaseRecyclerViewAdapter.DefaultViewHolder holder, int position, int dataPos);

    protected abstract BaseRecyclerViewAdapter.DefaultViewHolder createDefaultViewHolder(ViewGroup parent);

    /**
     * Empty by default; subclasses override it to fill custom rows, which otherwise show their
     * layout unchanged.
     */
    public void bindCustomViewHolder(CustomViewHolder holder, CustomViewType item, int position){

    }

    @Override
    public int getItemCount() {
        // Counts the footer always and the header row only when headers exist: 5 data items, 2
        // custom rows and a header give 5 + 1 + 2 + 1 = 9, with the footer at position 8.
        return getDataCount() + 1 + customItems.size() + (hasHeaderViews() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first and the last position second, so a custom row recorded at
        // either of those positions is never reached.
        if (hasHeaderViews() && position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            // 最后一项放上拉加载更多布局
            return VIEW_TYPE_LOAD_MORE;
        } else {
            CustomViewType item = findCustomItem(position);
            return item != null ? item.viewType : VIEW_TYPE_DEFAULT;
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The optional scroll happens first, then everything is redrawn with notifyDataSetChanged.
     */
    public void refreshData(boolean scrollToTheTop) {
        if (getRecyclerView() != null && scrollToTheTop) {
            getRecyclerView().scrollToPosition(0);
        }
        notifyDataSetChanged();
    }

    private LayoutInflater obtainInflater(Context context) {
        return context != null ? LayoutInflater.from(context) : null;
    }

    public void addHeaderView(View view){
        headerViews.add(view);
        // All header views share the one header row, so only the first one inserts a row.
        if (headerViews.size() > 1) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(0);
        }
    }

    /**
     * 添加一个自定义type用于特殊布局
     * @param holderLayoutRes holder对应资源ID
     * @param dataPos position减去头布局、加载更多布局和自定义布局的实际位置
     * @param type 对应的type值
     */
    public <T> void addCustomViewType(int holderLayoutRes, int dataPos, int type, T obj){
        // A null obj is ignored and no row is added; this method sends no change notification
        // itself.
        if (obj == null) return;

        CustomViewType item = new CustomViewType(dataPos, type, obj, holderLayoutRes);
        insertCustomItem(item);
    }

    /**
     * Display position = header row (if any) + custom rows whose dataPosition is smaller +
     * dataPosition; existing rows at the same or a later dataPosition move down one. With a header
     * and a row at dataPosition 3 (position 4), adding one at dataPosition 1 moves the old one to
     * 5 and places the new one at 1 + 1 = 2.
     */
    private void insertCustomItem(CustomViewType item) {
        int pos = item.dataPosition;

        int offset = 0;
        // Uses the header state at insert time; positions are not recomputed if a header view is
        // added later.
        if (hasHeaderViews()) offset++;

        for (int i = 0; i < customItems.size(); i++) {
            CustomViewType viewType = customItems.get(i);
            if (viewType.dataPosition < pos) {
                offset++;
            } else {
                viewType.position++;
            }
        }

        item.position = offset + pos;
        customItems.add(item);
    }

    private boolean hasHeaderViews(){
        return headerViews.size() > 0;
    }

    public void clearCustomViewTypes() {
        // Drops only the custom rows and sends no notification.
        customItems.clear();
    }

    /**
     * position转数据源中的索引
     */
    private int toDataPosition(int position){
        // Subtracts the header row and every custom row shown above position: with a header and a
        // custom row at position 2, position 3 maps to 3 - 2 = 1. Results below 0 are clamped to
        // 0.
        int offset = 0;
        if (hasHeaderViews()) offset++;

        for (int i = 0; i < customItems.size(); i++) {
            CustomViewType viewType = customItems.get(i);
            if (viewType.position < position) {
                offset++;
            }
        }

        int dataPos = position - offset;
        return dataPos < 0 ? 0 : dataPos;
    }

    /**
     * Linear search; the first custom row recorded at the position wins.
     */
    private CustomViewType findCustomItem(int position){
        for (CustomViewType temp: customItems){
            if (temp.position == position) {
                return temp;
            }
        }
        return null;
    }

    public static class CustomViewType<T> {
        public int viewType;
        public T data;
        public int holderLayoutRes;
        /**
         * position is kept in step by insertCustomItem as other rows are inserted before this one.
         */
        public int position; // 在整个列表中的位置，也即是显示的索引
        public int dataPosition; // 数据源中的位置

        public CustomViewType(int dataPos, int viewType, T data, int holderLayoutRes) {
            this.dataPosition = dataPos;
            this.viewType = viewType;
            this.data = data;
            this.holderLayoutRes = holderLayoutRes;
        }

        @Override
        public String toString() {
            return "CustomViewType{" +
                    "type=" + viewType +
                    ", object=" + data +
                    ", holderLayoutRes=" + holderLayoutRes +
                    ", position=" + position +
                    ", dataPosition=" + dataPosition +
                    '}';
        }
    }

    /**
     * Wraps the layout whose ll_header LinearLayout holds the header views.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerLayout;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.ll_header);
        }
    }

    /**
     * 加载更多Item的ViewHolder
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public fields; within this class only footerLayout is touched, to hide it outside
         * XRecyclerView.
         */
        public LinearLayout footerLayout;
        public ProgressBar progressBar;
        public TextView hintView;

        private LoadMoreViewHolder(View itemView) {
            super(itemView);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.ll_footerLoadMore);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pb_footerProgressBar);
            hintView = (TextView) itemView.findViewById(R.id.tv_footerHint);
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 默认的ViewHolder
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {

        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }
}
