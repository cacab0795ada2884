/*
 * Binds CourseReview items into RecyclerView rows: reviewer name and avatar, review text, star
 * rating and creation date. Tapping the name or avatar opens the UserPageActivity plugin for that
 * reviewer. The tapped view's tag leads back to its ViewHolder, whose mAuthor each bind keeps
 * current. The constructor casts its context to CourseReviewsListActivity, whose app engine the
 * click listener uses, so the adapter can only be built with that activity.
 */
package com.mitarel.quketang.adapter.Course;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.model.Course.CourseReview;
import com.mitarel.quketang.model.User.Author;
import com.mitarel.quketang.ui.course.CourseReviewsListActivity;
import com.mitarel.quketang.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CourseReviewListAdapter extends RecyclerViewListBaseAdapter<CourseReview, CourseReviewListAdapter.ViewHolder> {

    private CourseReviewsListActivity mContext;

    public CourseReviewListAdapter(Context context, int resourse) {
        super(context, resourse);
        // Any other context type makes this cast throw ClassCastException at construction.
        this.mContext = (CourseReviewsListActivity) context;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void addItem(CourseReview item) {
        mList.add(item);
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public void addItems(List<CourseReview> items) {
        mList.addAll(items);
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        ViewHolder vh = null;
        // getItemViewType always returns 1, so the case below always runs and the null default is
        // never returned.
        switch (viewType) {
            case 1:
                vh = new ViewHolder(v);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CourseReview item = mList.get(position);
        // Stores the reviewer on the holder so the shared click listener can read it through the
        // view's tag. Rebinding a recycled row replaces it.
        holder.mAuthor = item.user;
        holder.mUserName.setText(item.user.name);
        holder.mContent.setText(item.content);
        // The rating is cast to float because RatingBar.setRating takes a float.
        holder.mRatingBar.setRating((float) item.rating);
        // A new formatter is built on each bind. createdTime is in seconds and is scaled by 1000L
        // into the milliseconds Date expects.
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy年MM月dd日");
        holder.mReviewTime.setText(ft.format(new Date(item.createdTime * 1000L)));
        ImageLoader.getInstance().displayImage(item.user.avatar, holder.mUserAvatar, ImageUtil.getAvatarOptions());

        holder.mUserName.setOnClickListener(onAuthorClickListener);
        holder.mUserAvatar.setOnClickListener(onAuthorClickListener);
    }

    /**
     * One listener instance serves every row. It finds the row through view.getTag(), set in the
     * ViewHolder constructor, rather than through a captured position.
     */
    View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            mContext.app.mEngine.runNormalPlugin("UserPageActivity", mContext, new PluginRunCallback() {
                @Override
                public void setIntentDate(Intent startIntent) {
                    // The author is read from the tapped view's holder when the callback runs, so
                    // a recycled row opens the user it currently shows.
                    startIntent.putExtra("user_data", ((ViewHolder) view.getTag()).mAuthor);
                }
            });
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RatingBar mRatingBar;
        private TextView mContent, mUserName, mReviewTime;
        private CircularImageView mUserAvatar;
        private Author mAuthor;
        public ViewHolder(View v) {
            super(v);
            mUserAvatar = (CircularImageView) v.findViewById(R.id.user_avatar);
            mUserName = (TextView) v.findViewById(R.id.course_review_user_name);
            mReviewTime = (TextView) v.findViewById(R.id.course_review_time);
            mContent = (TextView) v.findViewById(R.id.course_review_content);
            mRatingBar = (RatingBar) v.findViewById(R.id.course_review_rating);

            // These tags link the tapped view back to its holder for the shared listener. Only the
            // avatar and the name are wired for author clicks.
            mUserAvatar.setTag(this);
            mUserName.setTag(this);
        }
    }
}
