/*
 * Shows one user's favorite courses as a paged, refreshable list built on the shared refresh-list
 * base fragment. onAttach reads the user id and course type from the arguments. getRequestURL
 * sends them with the current list size as the offset, in pages of 10. Each row shows the title,
 * the summary, a date line chosen by course type, a status tag worked out from the current time
 * against the course's start and end seconds, and a cover image. Tapping a row opens the course
 * page plugin with the course id and title.
 */
package com.mitarel.quketang.ui.fragment.mine.Favorite;

import android.app.Activity;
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
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.ui.fragment.Base.QKTRefreshBaseListFragment;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;

public class UserFavoriteCourseFragment extends QKTRefreshBaseListFragment<Course, UserFavoriteCourseFragment.ViewHolder>
{
    /**
     * Read from the "userId" argument in onAttach and sent as the userId request parameter.
     */
    private int mUserId;
    /**
     * Read from the "courseType" argument and sent unchanged as the "type" filter, so it may be
     * null if the caller did not set it.
     */
    private String mType;

    /**
     *
     * 给课程状态 Tag 栏 设置显示内容
     *
     * @param holder RecyclerView 持有者
     * @param course 数据属性
     */
    private void setCourseStatus (ViewHolder holder, Course course)
    {
        // Course times are in seconds, so the current time is cut from milliseconds to seconds to
        // compare like with like.
        long startTime = course.startTimeSec;
        long endTime = course.endTimeSec;
        long currentTimeSeconds = System.currentTimeMillis() / 1000;


        // Default label; every comparison below is strict, so when the current second equals
        // startTime or endTime no branch runs, this label stays and no background is set.
        String status = "正在开课";

        // Example with start=1000 and end=2000: now=500 gives the "future" tag, now=1500 gives the
        // "ongoing" tag, and now=2500 gives an ended tag.
        if (currentTimeSeconds < startTime)
        {
            status = "即将开课";
            holder.mCourseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_future));
        }
        if (currentTimeSeconds > startTime && currentTimeSeconds < endTime)
        {
            status = "正在开课";
            holder.mCourseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_ing));
        }
        if (currentTimeSeconds > endTime)
        {
            // Once a course has ended, open live courses show a replay label with the future
            // background, and every other type shows the closed-enrollment label.
            if (course.type.equals("openLive"))
            {
                status = "精彩回放";
                holder.mCourseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_future));
            }
            else
            {
                status = "报名截止";
                holder.mCourseStatus.setBackground(mContext.getResources().getDrawable(R.drawable.qkt_course_tag_over));
            }

        }

        holder.mCourseStatus.setText(status);
    }

    /**
     * 请求URL 构建
     */
    @Override
    protected RequestUrl getRequestURL ()
    {

        RequestUrl fav_courses = app.bindUrl("Course/getFavoriteCoruse", true);

        // Parameters are flat key/value pairs; start is the number of items already loaded, so
        // with 20 rows shown the next call asks for items 20 to 29.
        fav_courses.setParams(new String[]{
                "userId",String.valueOf(mUserId),
                "start", mList.size() + "",
                "limit", "10",
                "type",mType
        });
        return fav_courses;
    }

    /**
     * 内容视图加载
     */
    @Override
    protected void initView (View contentView)
    {
        super.initView(contentView);
        // Text shown by the base fragment when the request returns no courses.
        setEmptyText("没有收藏任何课程");
    }

    /**
     * 获得 Activity 的传递参数
     */
    @Override
    public void onAttach (Activity activity)
    {
        super.onAttach(activity);

        Bundle args = getArguments();

        // getArguments() is used without a null check, so this fragment must be created with an
        // arguments bundle before it is attached.
        mUserId = args.getInt("userId");
        mType = args.getString("courseType");

    }

    /**
     * 数据适配器 放入组件
     * @param holder  RecyclerView 的持有者
     * @param course  属性
     * @param i position
     */
    @Override
    protected void onBindViewHolder (ViewHolder holder, Course course, int i)
    {

        holder.mCourseTitle.setText(course.title);
        // The summary is cleared explicitly when empty because a recycled row may still hold the
        // previous course's summary.
        if (!TextUtils.isEmpty(course.summary))
        {
            holder.mCourseSummary.setText(course.summary);
        }
        else
        {
            holder.mCourseSummary.setText("");
        }
        // Open live and experience courses show one lesson start time with a clock icon; other
        // types show a start to end date range. Seconds are multiplied by 1000L so the product is
        // computed as long milliseconds.
        if (course.type.equals("openLive") || course.type.equals("experience"))
        {
            holder.mCourseDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qkt_time_icon, 0, 0, 0);
            holder.mCourseDate.setText(AppUtil.formatTime(course.lessonStartTime * 1000L, "yyyy年MM月dd日 HH:mm"));
        }
        else
        {
            String date = AppUtil.formatTime(course.startTimeSec * 1000L, "yyyy年MM月dd日");
            String date2 = AppUtil.formatTime(course.endTimeSec * 1000L, "MM月dd日");
            holder.mCourseDate.setText(date + " - " + date2);
        }
        setCourseStatus(holder, course);
        // The cover loads asynchronously into the recycled ImageView with the shared cover display
        // options.
        ImageLoader.getInstance().displayImage(course.coverImg, holder.mCourseCover, ImageUtil.getCoverOptions());
    }

    /**
     * 创建自定义持有者
     */
    @Override
    protected ViewHolder onCreateViewHolder (ViewGroup viewGroup)
    {
        // The parent is passed only for layout params; attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.course_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * 每一个 item 点击
     * @param i position
     * @param course 属性
     */
    @Override
    protected void onItemClickAtRow (int i, Course course)
    {
        // The course page plugin receives the clicked course's id and title.
        Bundle b = new Bundle();
        b.putInt("courseId", course.id);
        b.putString("title", course.title);
        mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, b);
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

        TextView mCourseStatus;

        TextView mCourseDate;

        TextView mCourseTitle;

        TextView mCourseSummary;

        ImageView mCourseCover;

        public ViewHolder (View itemView)
        {
            super(itemView);
            // Child views are looked up once per inflated row and cached, so binding never
            // searches the view tree again.
            mCourseStatus = (TextView) itemView.findViewById(R.id.course_tag_status);
            mCourseDate = (TextView) itemView.findViewById(R.id.course_date);
            mCourseTitle = (TextView) itemView.findViewById(R.id.course_title);
            mCourseSummary = (TextView) itemView.findViewById(R.id.course_summary);
            mCourseCover = (ImageView) itemView.findViewById(R.id.course_pic);
        }
    }
}
