/*
 * Binds Homework items for a ListBaseAdapter list, reusing each convertView through a ViewHolder
 * kept in its tag. Each row shows the title, the author's name, age and avatar with placeholders
 * when the author is missing, plus the middle cover. The cover is sized to 9/32 of the screen
 * width minus 12 dp. addItems appends a batch and then refreshes the whole list.
 */
package com.mitarel.quketang.adapter.Homework;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import cn.a.a.a.a.StringUtils;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.model.User.Author;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.ViewUtils;

import java.util.ArrayList;

public class UserFavoriteWorksAdapter extends ListBaseAdapter<Homework> {

	/**
	 * The context is kept here because the inner ViewHolder reads it for the dp conversion of the
	 * cover height.
	 */
	protected Context mContext;

	public UserFavoriteWorksAdapter(Context context, int resource) {
		super(context, resource);
		this.mContext = context;
	}

	@Override
	public void addItems(ArrayList<Homework> items) {
		mList.addAll(items);
		// The whole list is redrawn after the append, so even an empty batch triggers a refresh.
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The first use of a row view inflates it and stores a new holder in its tag. A reused
		// view reads that holder back, so the view lookups and the cover sizing run once per view.
		if (convertView == null) {
			convertView = inflater.inflate(mResource, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Homework homework = mList.get(position);
		Author author = homework.author;
		holder.mWorkTitle.setText(homework.title);
		// A missing author falls back to placeholder text, as in the grid, and no age.
		holder.mAuthorName.setText(null != author ? author.name : "暂无作者");
		holder.mAge.setText(null != author ? author.age : "");
		ImageLoader.getInstance().displayImage(
				null != author ? author.avatar : null,
				holder.mAuthorPic,
				ImageUtil.getAvatarOptions());
		// A non-empty middle cover uri is loaded, and otherwise null is passed so the cover
		// options decide what is shown.
		if (!StringUtils.isEmpty(homework.coverImg.middle)) {
			ImageLoader.getInstance().displayImage(
					homework.coverImg.middle, holder.mWorkPic,
					ImageUtil.getCoverOptions());
		} else {
			// No cover: the empty-uri image, not the cover of the row this view showed before.
			ImageLoader.getInstance().displayImage(null, holder.mWorkPic, ImageUtil.getCoverOptions());
		}
		return convertView;
	}
	/**
	 * The holder extends RecyclerView.ViewHolder but is used here only as a tag container, created
	 * and stored by getView.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		//显示作品的图片
		ImageView mWorkPic;
		//显示用户的头像
		CircularImageView mAuthorPic;
		//显示作品的名字
		TextView mWorkTitle;
		//显示作者的名字
		TextView mAuthorName;
		//显示作者的年龄
		TextView mAge;
		public ViewHolder(View view) {
			super(view);
			//显示作品的图片
			mWorkPic = (ImageView) view.findViewById(R.id.work_list_pic);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWorkPic.getLayoutParams();
			params.height = (int) ((EdusohoApp.screenW - ViewUtils.dipToPx(mContext, 12)) / 32f * 9);
			mWorkPic.setLayoutParams(params);
			//显示作者的头像
			mAuthorPic = (CircularImageView) view.findViewById(R.id.author_avatar);
			mWorkTitle = (TextView) view.findViewById(R.id.work_title);
			mAuthorName = (TextView) view.findViewById(R.id.author_name);
			mAge = (TextView) view.findViewById(R.id.age);
		}
	}

}
