/*
 * Feeds a RecyclerView with Homework items, one row per item, showing the title, the author's
 * name, age and avatar, and the middle-size cover. Every row is inflated from the single layout
 * resource passed to the constructor, and addItems appends to the list kept by
 * RecyclerViewListBaseAdapter. While a cover loads, an animated background plays behind the image,
 * and it stops once the load completes or fails.
 */
package com.mitarel.quketang.adapter.Homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pkmmte.view.CircularImageView;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.util.ImageUtil;

import java.util.List;

public class CourseInnerWorksAdapter extends RecyclerViewListBaseAdapter<Homework, CourseInnerWorksAdapter.ViewHolder> {

	private final static String TAG = "UserFavoriteWorksAdapter";

	public CourseInnerWorksAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public void addItems(List<Homework> items) {
		// The list grows before the notify, so the inserted range starts at the old size. For
		// example, with 4 rows and 3 new items the size becomes 7, and the range starts at 7 - 3 =
		// 4 with a count of 3.
		mList.addAll(items);
		notifyItemRangeInserted(mList.size() - items.size(), items.size());
	}


	/**
	 * Every position reports type 1, which is the case onCreateViewHolder builds a holder for.
	 */
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		final Homework homework = mList.get(position);
		holder.mAge.setText(homework.author.age);
		holder.mAuthorName.setText(homework.author.name);
		holder.mWorkTitle.setText(homework.title);
		//加载图片
		ImageLoader.getInstance().displayImage(homework.author.avatar, holder.mAuthorPic, ImageUtil.getAvatarOptions());
		// A new listener is created on each bind, so ad belongs to this one cover request and
		// stopping it never touches another row's animation.
		ImageLoader.getInstance().displayImage(homework.coverImg.middle, holder.mWorkPic,
				ImageUtil.getCoverOptions(), new ImageLoadingListener() {
					AnimationDrawable ad;

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView imageView = (ImageView) view;
						// The animation is set as the view's background, so it shows behind the
						// image until setImageBitmap paints the loaded cover over it.
						imageView.setBackgroundResource(R.drawable.loading_anim_list);
						ad = (AnimationDrawable) imageView.getBackground();
						ad.start();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						// On failure only the animation is stopped, and no bitmap is set here.
						ad.stop();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						((ImageView)view).setImageBitmap(loadedImage);
						ad.stop();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		View view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
		// getItemViewType always returns 1, so this switch always takes case 1.
		switch (viewType) {
			case 1:
				holder = new ViewHolder(view);
				break;
			default:
				break;
		}
		return holder;
	}

	/**
	 * The holder looks up its five views once, in the constructor, so binding only has to set
	 * their content.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		//显示作品的图片
		public ImageView mWorkPic;
		//显示用户的头像
		public CircularImageView mAuthorPic;
		//显示作品的名字
		public TextView mWorkTitle;
		//显示作者的名字
		public TextView mAuthorName;
		//显示作者的年龄
		public TextView mAge;

		public ViewHolder(View view) {
			super(view);

			mWorkPic = (ImageView) view.findViewById(R.id.work_list_pic);
			mAuthorPic = (CircularImageView) view.findViewById(R.id.author_avatar);
			mWorkTitle = (TextView) view.findViewById(R.id.work_title);
			mAuthorName = (TextView) view.findViewById(R.id.author_name);
			mAge = (TextView) view.findViewById(R.id.age);
		}
	}
}
