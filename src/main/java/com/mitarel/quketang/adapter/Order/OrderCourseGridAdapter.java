/*
 * Shows Course records as grid rows, with cover, title, a start–end date range and a price. mList
 * holds the items, and the add methods append to it and notify RecyclerView of the new positions.
 * onCreateViewHolder inflates the layout id passed to the constructor, and onBindViewHolder reads
 * the course at a position into the holder's four views.
 */
package com.mitarel.quketang.adapter.Order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.mitarel.quketang.util.StringUtil;

import java.util.List;

public class OrderCourseGridAdapter extends RecyclerViewListBaseAdapter<Course, OrderCourseGridAdapter.ViewHolder> {

    public Context mContext;

    public ActionBarBaseActivity mActivity;

    public OrderCourseGridAdapter(Context context, ActionBarBaseActivity activity, int resource) {
        super(context, resource);

        this.mContext = context;
        this.mActivity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mCourseCover;

        public TextView mCourseTitle;

        public  TextView mCourseDate;

        public TextView mCoursePrice;

        /**
         * Resolves the four child views once per inflated row; binding only sets their contents.
         */
        public ViewHolder(View v) {
            super(v);
            mCourseCover = (ImageView) v.findViewById(R.id.course_cover);
            mCourseTitle = (TextView) v.findViewById(R.id.course_title);
            mCourseDate = (TextView) v.findViewById(R.id.course_date);
            mCoursePrice = (TextView) v.findViewById(R.id.course_price);

        }
    }

    @Override
    public void addItem(Course item) {
        mList.add(item);
        // An appended item sits at index size minus one; after adding to 2 items that index is 2.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public void addItems(List<Course> items) {
        mList.addAll(items);
        // Start index is new size minus added count: 10 existing plus 4 added gives 14, so the
        // range is start 10, count 4; an empty list gives a count of 0.
        this.notifyItemRangeInserted(mList.size() - items.size(), items.size());
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant view type means every row shares one layout.
        return 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Course currentItem = mList.get(position);

        ImageLoader.getInstance().displayImage(currentItem.coverImg, holder.mCourseCover, ImageUtil.getCoverOptions());
        holder.mCourseTitle.setText(currentItem.title);
        // startTimeSec and endTimeSec are seconds; multiplying by 1000L turns them into
        // milliseconds in long arithmetic. The end date omits the year.
        holder.mCourseDate.setText(AppUtil.formatTime(currentItem.startTimeSec * 1000L, "yyyy年MM月dd日") + "-" + AppUtil.formatTime(currentItem.endTimeSec * 1000L, "MM月dd日"));
        // The price is prefixed with the yuan sign and formatted by StringUtil with 2 as its digit
        // argument.
        holder.mCoursePrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(currentItem.price, 2));

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mResource, parent, false);

        return new ViewHolder(v);
    }


}
