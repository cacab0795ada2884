/*
 * Shows Homework items as RecyclerView rows with a cover, a title and author details, and it
 * accepts items that have no author. Each cover's height is set from the screen width when its
 * holder is created. A HomeworkGridDelegate supplied by the caller is told whenever the last
 * position is bound. Items arrive through addItem or addItems, which notify only the inserted
 * positions.
 */
package com.mitarel.quketang.adapter.Homework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.model.User.Author;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.ViewUtils;

import java.util.List;

public class HomeworkGridAdapter extends RecyclerViewListBaseAdapter<Homework, HomeworkGridAdapter.ViewHolder> {

	public HomeworkGridAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public void addItem(Homework item) {
		mList.add(item);
		notifyItemInserted(mList.size() - 1);
	}

	@Override
	public void addItems(List<Homework> items) {
		mList.addAll(items);
		notifyItemRangeInserted(mList.size() - items.size(), items.size());
	}

	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		Homework homework = mList.get(position);
		Author author = homework.author;
		// Without an author, the name falls back to placeholder text, the age is cleared and a
		// null avatar uri is passed. This way a recycled row shows none of the previous author's
		// data.
		String authorName = null != author ? author.name : "暂无作者";
		holder.mAuthorName.setText(authorName);
		holder.mWorkTitle.setText(homework.title);
		if (null != author) {
			holder.mAge.setText(author.age);
		} else {
			holder.mAge.setText("");
		}
		// This list uses the small cover size, where the other adapters use middle.
		ImageLoader.getInstance().displayImage(homework.coverImg.small, holder.mWorkPic, ImageUtil.getCoverOptions());
		String avatar = null != author ? author.avatar : null;
		ImageLoader.getInstance().displayImage(avatar, holder.mAuthorPic, ImageUtil.getAvatarOptions());
		// The delegate fires on every bind of the final position, including rebinds after
		// scrolling back. If no delegate is set, nothing happens.
		if (position == mList.size() - 1 && null != mDelegate) {
			mDelegate.onBindLastViewHolder();
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
		return new ViewHolder(view);
	}

	public void setDelegate(HomeworkGridDelegate delegate) {
		this.mDelegate = delegate;
	}

	private HomeworkGridDelegate mDelegate;

	public static abstract class HomeworkGridDelegate {
		public abstract void onBindLastViewHolder();
	}


	/**
	 * The holder is inner rather than static because its constructor needs the adapter's mContext
	 * for the dp conversion.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		//作品标题
		TextView mWorkTitle;
		//作者name
		TextView mAuthorName;
		//作品图片
		ImageView mWorkPic;
		//作者头像
		ImageView mAuthorPic;
		//作者年龄
		TextView mAge;

		public ViewHolder(View view) {
			super(view);
			mWorkTitle = (TextView) view.findViewById(R.id.work_title);
			mAuthorName = (TextView) view.findViewById(R.id.author_name);
			mWorkPic = (ImageView) view.findViewById(R.id.work_list_pic);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWorkPic.getLayoutParams();
			// The cover height is 9/32 of the screen width minus 12 dp. With screenW at 1080 and
			// the 12 dp coming to 36 px, (1080 - 36) / 32 * 9 = 293.6, which the int cast
			// truncates to 293.
			params.height = (int) ((EdusohoApp.screenW - ViewUtils.dipToPx(mContext, 12)) / 32f * 9);
			mWorkPic.setLayoutParams(params);
			mAuthorPic = (ImageView) view.findViewById(R.id.author_avatar);
			mAge = (TextView) view.findViewById(R.id.age);
		}
	}
}
