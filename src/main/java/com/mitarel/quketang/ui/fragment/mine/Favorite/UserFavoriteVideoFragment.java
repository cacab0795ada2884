/*
 * Shows the videos a user has marked as favorite, as a paged, refreshable list built on the shared
 * refresh-list base fragment. onAttach stores the user id from the arguments. getRequestURL sends
 * it with the current list size as the offset, 10 per page. Each row shows the title, a tag line
 * and a cover image. Tapping a row opens the video detail plugin with the video's fields in a
 * bundle.
 */
package com.mitarel.quketang.ui.fragment.mine.Favorite;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.MicroVideo.MicroVideo;
import com.mitarel.quketang.ui.fragment.Base.QKTRefreshBaseListFragment;
import com.mitarel.quketang.util.ImageUtil;

import java.util.Iterator;

public class UserFavoriteVideoFragment extends QKTRefreshBaseListFragment<MicroVideo, UserFavoriteVideoFragment.ViewHolder>
{
    private int mUserId;

    /**
     * 请求URL 构建
     */
    @Override
    protected RequestUrl getRequestURL ()
    {

        // Unlike the course list, this request sends no type filter, only the user and paging
        // values.
        RequestUrl favVideos = app.bindUrl("Quketang/favoriteExplore", true);

        favVideos.setParams(new String[]{
                "userId",String.valueOf(mUserId),
                "start", mList.size() + "",
                "limit", "10",
        });
        return favVideos;
    }

    /**
     * 内容视图加载
     */
    @Override
    protected void initView (View contentView)
    {
        super.initView(contentView);
        // Message shown by the base fragment when there are no favorite videos.
        setEmptyText("没有收藏任何视频");
    }

    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);

        Bundle args = getArguments();

        // Arguments are dereferenced without a check, so the fragment must be created with a
        // bundle holding "userId".
        mUserId = args.getInt("userId");

    }

    /**
     * 数据适配器
     * @param holder  RecyclerView 的持有者
     * @param video  属性
     * @param i position
     */
    @Override
    protected void onBindViewHolder (ViewHolder holder, MicroVideo video, int i)
    {
        holder.mVideoTitle.setText(video.title);

        // When tags is null, the tag text is cleared, since the row may be recycled from a
        // tagged video.
        if (video.tags != null)
        {
            // 以 "#" 开头，每个标签后跟一个空格
            Iterator<String> tags = video.tags.iterator();
            // Only the first tag gets the "#" prefix: tags ["a","b"] produce "#a b ", and a
            // non-null empty list produces just "#".
            String tagText = "#";
            while (tags.hasNext())
            {
                tagText += tags.next() + " ";
            }
            holder.mVideoTag.setText(tagText);
        }
        else
        {
            holder.mVideoTag.setText("");
        }

        // The cover URL loads asynchronously with the shared cover display options.
        ImageLoader.getInstance().displayImage(video.cover, holder.mVideoCover,ImageUtil.getCoverOptions());
    }

    /**
     * 创建自定义持有者
     */
    @Override
    protected ViewHolder onCreateViewHolder (ViewGroup viewGroup)
    {
        // Inflated without attaching to the parent; the RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.micro_video_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * 每一个 item 点击
     * @param i position
     * @param video 属性
     */
    @Override
    protected void onItemClickAtRow (int i, MicroVideo video)
    {

        // The detail plugin receives the id, title, cover, link and content of the tapped video
        // through this bundle.
        Bundle b = new Bundle();
        b.putInt("vid", video.id);
        b.putString("title", video.title);
        b.putString("cover", video.cover);
        b.putString("tvLink", video.tvLink);
        b.putString("content", video.content);
        mActivity.app.mEngine.runNormalPluginWithBundle("MicroVideoDetailActivity", mActivity, b);
    }

    /**
     * Returns true for every position.
     */
    @Override
    protected boolean shouldHighlightAtRow (int position)
    {
        return true;
    }

    /**
     *
     * 自定义的 RecyclerView 持有者
     *
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView mVideoTitle;

        TextView mVideoTag;

        ImageView mVideoCover;

        public ViewHolder (View v)
        {
            super(v);
            // The three child views are resolved once per row and reused on every bind.
            mVideoTitle = (TextView) v.findViewById(R.id.micro_video_list_item_title);
            mVideoTag = (TextView) v.findViewById(R.id.micro_video_list_item_tag);
            mVideoCover = (ImageView) v.findViewById(R.id.micro_video_list_item_cover);
        }
    }
}
