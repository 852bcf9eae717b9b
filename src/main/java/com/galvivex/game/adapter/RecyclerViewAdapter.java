/*
 * Adapts a list of arbitrary objects to RecyclerView rows: each row is inflated from the layout
 * that getLayoutId returns, wrapped in a ViewHolder, and filled by convert, which does nothing
 * here and is meant to be overridden. Row clicks go to one optional listener together with the
 * holder's current adapter position. ViewHolder caches child views by id and offers text and
 * Picasso image helpers.
 */
package com.galvivex.game.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvivex.game.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
    private OnItemClickListener mItemClickListener;
    /**
     * Public and read directly by getItemCount and onBindViewHolder, so it must be non-null before
     * the RecyclerView asks for rows, and changes to it only show after a notify call.
     */
    public List<Object> items = null;

    public RecyclerViewAdapter(List<Object> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is passed through, but the base getLayoutId ignores it, so every row uses the
        // same layout unless a subclass overrides it.
        ViewHolder viewHolder = ViewHolder.get(viewGroup, getLayoutId(viewType));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because a
                // recycled holder is rebound to other positions; it can be NO_POSITION (-1) while
                // the item is being removed.
                int index = viewHolder.getAdapterPosition();
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(index, v);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        convert(viewHolder, items.get(position), position);
    }

    public int getLayoutId(int viewType) {
        return R.layout.game_list_item;
    }

    protected void convert(ViewHolder holder, Object item, int position) { }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mItemClickListener = mListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> mViews;
        private View mConvertView;

        public ImageView mImageView;
        public TextView mGameName;
        public TextView mGameDesc;
        public RatingBar mRatingBar;
        public TextView mGameUsers;
        public Button mPlayBtn;

        private ViewHolder(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mViews = new SparseArray<View>();
        }

        public static ViewHolder get(ViewGroup parent, int layoutId) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * The first call for an id searches the row with findViewById and stores the result in
         * mViews, and later calls return the stored view. The cast is unchecked, so a mismatched
         * type throws ClassCastException at the caller's assignment.
         */
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (T) view;
        }

        public void setText(int viewId, String text) {
            TextView view = getView(viewId);
            view.setText(text);
        }

        public void setImage(int viewId, String imageUrl) {
            ImageView view = getView(viewId);
            // Picasso loads the URL asynchronously into the view, using the row's context.
            Picasso.with(mConvertView.getContext())
                    .load(imageUrl)
                    .into(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }
}
