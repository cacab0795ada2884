/*
 * Binds a list of micro videos to RecyclerView rows, each showing a title, a cover image and share
 * and favorite counts. addItem and addItems append to the inherited list and announce only the
 * inserted range. onCreateViewHolder inflates the layout resource given to the constructor.
 * onBindViewHolder then fills the ViewHolder's cached views from the item at that position.
 */
package com.mitarel.quketang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.model.MicroVideo.MicroVideo;
import com.mitarel.quketang.util.ImageUtil;

import java.util.List;

public class MicroVideoAdapter extends
        RecyclerViewListBaseAdapter<MicroVideo, MicroVideoAdapter.ViewHolder> {

    public MicroVideoAdapter(Context context, int res) {
        super(context, res);
    }

    @Override
    public void addItem(MicroVideo item) {
        mList.add(item);
        // The new item is the last one, so its index is the new size minus one.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public void addItems(List<MicroVideo> items) {
        mList.addAll(items);
        // The inserted range starts at the old size: with 5 items and 3 added, the size becomes 8
        // and the range is start 5, count 3.
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type is reported for all positions.
        return 1;
    }

    @Override
    public MicroVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MicroVideo video = mList.get(position);
        if (video != null) {
            holder.mTitle.setText(video.title);
            // Both branches set visibility because rows are recycled: a row that hid a zero count
            // must be shown again when it is reused for a video with shares.
            if (video.shareNum == 0) {
                holder.mShareNum.setVisibility(View.GONE);
            } else {
                holder.mShareNum.setVisibility(View.VISIBLE);
                holder.mShareNum.setText("" + video.shareNum);
            }
            // Same rule as the share count: zero hides the view, anything else shows the number as
            // text.
            if (video.favoriteNum == 0) {
                holder.mFavoriteNum.setVisibility(View.GONE);
            } else {
                holder.mFavoriteNum.setVisibility(View.VISIBLE);
                holder.mFavoriteNum.setText("" + video.favoriteNum);
            }
            // Cover loading is skipped when the video has no cover address.
            if (video.cover != null) {
                ImageLoader.getInstance().displayImage(video.cover, holder.mCover, ImageUtil.getCoverOptions());
            }
        }
    }

    /**
     * Looks up the row's child views once at creation, so binding does not search the view tree
     * each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTitle;
        public ImageView mCover;
        public TextView mShareNum;
        public TextView mFavoriteNum;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.micro_video_title);
            mCover = (ImageView) itemView.findViewById(R.id.micro_video_cover);
            mFavoriteNum = (TextView) itemView.findViewById(R.id.micro_video_favorite_num);
            mShareNum = (TextView) itemView.findViewById(R.id.micro_video_share_num);
        }
    }
}
