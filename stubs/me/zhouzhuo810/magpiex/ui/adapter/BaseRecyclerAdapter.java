// Stand-in for the helper library's RecyclerView adapter base: a live list, row binding through
// convert(), view lookups and setters on the holder, and item click/long-click listeners.
package me.zhouzhuo810.magpiex.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

    protected Context context;
    protected List<T> dataList;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T item, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // A wrapping adapter (header views) shifts the RecyclerView position; listeners report data positions.
        int adapterPosition = holder.getAdapterPosition();
        holder.positionOffset = adapterPosition == RecyclerView.NO_POSITION ? 0 : adapterPosition - position;
        convert(holder, dataList.get(position), position);
        // Set here, not in onCreateViewHolder: a SwipeRecyclerView with a swipe menu swaps
        // holder.itemView for its menu layout after the holder is created.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, pos - holder.positionOffset);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                return onItemLongClickListener != null && pos != RecyclerView.NO_POSITION
                        && onItemLongClickListener.onItemLongClick(v, pos - holder.positionOffset);
            }
        });
    }

    /** Replaces the contents of the live list. */
    public void setData(List<T> data) {
        if (data != dataList) {
            dataList.clear();
            if (data != null) {
                dataList.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.onItemClickListener = l;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        this.onItemLongClickListener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View itemView, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();
        private int positionOffset;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(@IdRes int id) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (V) v;
        }

        public ViewHolder setText(@IdRes int id, CharSequence text) {
            TextView tv = getView(id);
            tv.setText(text);
            return this;
        }

        public ViewHolder setTextColor(@IdRes int id, @ColorRes int colorRes) {
            TextView tv = getView(id);
            tv.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
            return this;
        }

        public ViewHolder setBackgroundColor(@IdRes int id, @ColorRes int colorRes) {
            getView(id).setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorRes));
            return this;
        }

        public ViewHolder setImage(@IdRes int id, Drawable d) {
            ImageView iv = getView(id);
            iv.setImageDrawable(d);
            return this;
        }

        public ViewHolder setGone(@IdRes int id, boolean gone) {
            getView(id).setVisibility(gone ? View.GONE : View.VISIBLE);
            return this;
        }

        public ViewHolder setChecked(@IdRes int id, boolean checked) {
            View v = getView(id);
            ((Checkable) v).setChecked(checked);
            return this;
        }

        public ViewHolder setOnClickListener(@IdRes int id, View.OnClickListener l) {
            getView(id).setOnClickListener(l);
            return this;
        }

        public ViewHolder setOnTouchListener(@IdRes int id, View.OnTouchListener l) {
            getView(id).setOnTouchListener(l);
            return this;
        }
    }
}
