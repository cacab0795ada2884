/*
 * Binds Course items into RecyclerView rows showing title, summary, a date line, a status tag and
 * cover image, with an optional review button. onBindViewHolder picks the date format from the
 * course type and hands the tag's text and background to setCourseStatus, which works from
 * conductStatus. When the inflated layout contains the review button, a tap passes the course's
 * id, review id, review count, title and cover in a Bundle to the CourseReviewActivity plugin. The
 * login flag given to the four-argument constructor decides whether that button is hidden.
 */
package com.mitarel.quketang.adapter.Course;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.RecyclerViewListBaseAdapter;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;

import java.util.List;

public class CourseGridAdapter extends RecyclerViewListBaseAdapter<Course, CourseGridAdapter.ViewHolder> {

    private Context mContext;
    private ActionBarBaseActivity mActivity;
    /**
     * Stays false unless the four-argument constructor sets it. While it is false, every bind
     * hides the review button.
     */
    private boolean mIsLoginUser = false;

    public CourseGridAdapter(Context context, ActionBarBaseActivity mActivity, int resourse) {
        super(context, resourse);
        this.mContext = context;
        this.mActivity = mActivity;
    }

    /**
     * Chains to the three-argument constructor first, so context, activity and layout are stored
     * before the login flag is set.
     */
    public CourseGridAdapter(Context context, ActionBarBaseActivity mActivity, int resourse, boolean isLoginUser) {
        this(context, mActivity, resourse);
        this.mIsLoginUser = isLoginUser;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets every holder be reused for any position.
        return 1;
    }

    @Override
    public void addItem(Course item) {
        mList.add(item);
        // Appending to a list of 7 reports an insert at position 7.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public void addItems(List<Course> items) {
        mList.addAll(items);
        // The range starts at the old size. For 10 items plus 5, positions 10 through 14 are
        // reported.
        notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Declared final so the click listener created below can capture it. Each bind makes a new
        // listener tied to this row's course.
        final Course course = mList.get(position);
        holder.mCourseTitle.setText(course.title);
        // A null or empty summary clears the text a recycled row may still show; TextUtils.isEmpty
        // accepts null.
        if (!TextUtils.isEmpty(course.summary)) {
            holder.courseSummary.setText(course.summary);
        } else {
            holder.courseSummary.setText("");
        }

        // Open-live and experience courses show one lesson start with the time of day and the
        // qkt_time_icon drawable on the left. All other courses show a start-to-end range from
        // startTimeSec and endTimeSec. Both paths turn seconds into milliseconds with 1000L.
        if (course.type.equals("openLive") || course.type.equals("experience")) {
            holder.mCourseDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qkt_time_icon, 0, 0, 0);
            holder.mCourseDate.setText(AppUtil.formatTime(course.lessonStartTime * 1000L, "yyyy年MM月dd日 HH:mm"));
        } else {
            holder.mCourseDate.setText(AppUtil.formatTime(course.startTimeSec * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(course.endTimeSec * 1000L, "MM月dd日"));
        }

        setCourseStatus(holder, course);

        ImageLoader.getInstance().displayImage(course.coverImg, holder.mCoursePic, ImageUtil.getCoverOptions());

        // findViewById returns null when the layout has no to_review_btn, so this check lets the
        // same adapter serve layouts with and without the button.
        if (holder.mReviewBtn != null) {

            if (!mIsLoginUser) {
                holder.mReviewBtn.setVisibility(View.GONE);
            }
            // A positive myReviewId means this user already reviewed the course, so the button
            // offers a new review instead. Otherwise it gets back the layout's label, which a
            // recycled row may have lost.
            if (course.myReviewId > 0) {
                holder.mReviewBtn.setText("重新点评");
            } else {
                holder.mReviewBtn.setText(R.string.mine_course_review);
            }

            // A fresh listener replaces the one a recycled holder carried, so a tap always uses
            // the course bound last.
            holder.mReviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putInt("courseId", course.id);
                    b.putInt("reviewId", course.myReviewId);
                    b.putInt("reviewCount", course.reviewsCount);
                    b.putString("courseTitle", course.title);
                    b.putString("courseCover", course.coverImg);
                    b.putString("fromWhere", "fromMycourse");
                    // The Bundle is handed to the plugin named CourseReviewActivity through the
                    // activity's app engine. The fromWhere value marks the launch as coming from
                    // this list.
                    mActivity.app.mEngine.runNormalPluginWithBundle("CourseReviewActivity", mActivity, b);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * courseStatus and mStatusTv are both looked up from course_tag_status, so they hold the
         * same view. setCourseStatus writes through courseStatus.
         */
        TextView courseStatus, mReviewBtn, mCourseTitle, mCourseDate, mStatusTv, courseSummary;
        ImageView mCoursePic;

        public ViewHolder(View v) {
            super(v);
            courseStatus = (TextView) v.findViewById(R.id.course_tag_status);
            mCourseDate = (TextView) v.findViewById(R.id.course_date);
            mCourseTitle = (TextView) v.findViewById(R.id.course_title);
            courseSummary = (TextView) v.findViewById(R.id.course_summary);
            mCoursePic = (ImageView) v.findViewById(R.id.course_pic);
            mStatusTv = (TextView) v.findViewById(R.id.course_tag_status);
            mReviewBtn = (TextView) v.findViewById(R.id.to_review_btn);
        }
    }

    /**
     * The text starts as "正在开课" with whatever background the view already has. willGoing and
     * onGoing each set their own text and drawable. finished splits on type: openLive gets "精彩回放"
     * on the future-tag drawable, and every other type gets "报名截止" on the over drawable. Any other
     * conductStatus keeps the default text and the background left from the previous bind.
     */
    private void setCourseStatus(ViewHolder holder, Course course) {
        String status = "正在开课";
        long startTime = course.startTimeSec;
        long endTime = course.endTimeSec;
        long timeNow = System.currentTimeMillis() / 1000;

        if (course.conductStatus.equals("willGoing")) {
            status = "即将开课";
            holder.courseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_future));
        }

        if (course.conductStatus.equals("onGoing")) {
            status = "正在开课";
            holder.courseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_ing));
        }

        if (course.conductStatus.equals("finished")) {
            if (course.type.equals("openLive")) {
                status = "精彩回放";
                holder.courseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_future));
            } else {
                status = "报名截止";
                holder.courseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_over));
            }
        }

        // The text is set once after all checks. The three status values are distinct, so at most
        // one branch supplies it.
        holder.courseStatus.setText(status);
    }
}
