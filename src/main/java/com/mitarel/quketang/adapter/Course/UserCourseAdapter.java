/*
 * Fills list rows for Course items through the inherited ListBaseAdapter. It reuses convertView
 * and a ViewHolder kept in its tag, so findViewById runs once per inflated view. Each row shows a
 * title, a price label and a date line chosen by course kind. The cover is loaded with a looping
 * background animation while it downloads. addItems appends to mList and refreshes the whole list.
 */
package com.mitarel.quketang.adapter.Course;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a.a.a.a.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitarel.quketang.R;
import com.mitarel.quketang.adapter.ListBaseAdapter;
import com.mitarel.quketang.model.Course.Course;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.util.StringUtil;

import java.util.ArrayList;

public class UserCourseAdapter extends ListBaseAdapter<Course>{

    private static final String TAG = "UserCourseAdapter";

    public UserCourseAdapter(Context context, int resource) {
        super(context, resource);
    }
    /**
     * Static holder that caches the four child views of one row. It is stored as that row's tag
     * and fetched again when the view is recycled.
     */
    public static class ViewHolder{
        public ImageView mCover;
        public TextView mName, mPrice, mTermDate;
    }
    @Override
    public void addItems(ArrayList<Course> items) {
        mList.addAll(items);
        // notifyDataSetChanged rebinds every visible row, not just the appended ones.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent, the root's layout_ attributes in mResource have no parent to be
            // resolved against.
            convertView = inflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.mCover = (ImageView) convertView.findViewById(R.id.course_cover);
            holder.mName = (TextView) convertView.findViewById(R.id.course_title);
            holder.mPrice = (TextView) convertView.findViewById(R.id.course_price);
            holder.mTermDate = (TextView) convertView.findViewById(R.id.course_term_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Course c = mList.get(position);
        holder.mName.setText(c.title);
        holder.mPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(c.price, 2));
        // toBusiness is tested first regardless of price, so a toBusiness course with price 0
        // still shows "专属课程" and a date range. Otherwise a price of 0 shows "免费" with a single
        // lesson start and time. Any other course shows a yuan price and a start-to-end range.
        if (c.type.equals("toBusiness")) {  //企业课
            holder.mPrice.setText("专属课程");
            holder.mTermDate.setText(AppUtil.formatTime(c.startTimeSec * 1000L, "yyyy年MM月dd日") + " - " + AppUtil.formatTime(c.endTimeSec * 1000L, "MM月dd日"));
        } else if (c.price == 0) { //免费课程
            holder.mPrice.setText("免费");
            holder.mTermDate.setText(AppUtil.formatTime(c.lessonStartTime * 1000L, "yyyy年MM月dd日 HH:mm"));
        } else {
            holder.mPrice.setText("￥" + StringUtil.stringByStripingTrailingDecimal(c.price, 2));
            holder.mTermDate.setText(AppUtil.formatTime(c.startTimeSec * 1000L,"yyyy年MM月dd日") + " - " + AppUtil.formatTime(c.endTimeSec * 1000L, "MM月dd日"));
        }
        if (!StringUtils.isEmpty(c.coverImg)) {
            ImageLoader.getInstance().displayImage(c.coverImg, holder.mCover, ImageUtil.getCoverOptions(), new ImageLoadingListener() {
                // Kept as a field of the listener so the later callbacks stop the animation
                // started in onLoadingStarted. Each getView builds a new listener, so each load
                // has its own ad.
                AnimationDrawable ad;
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    ImageView coverImg = (ImageView)view;
                    // The loading animation sits in the view's background behind the image. The
                    // cast relies on loading_anim_list inflating to an AnimationDrawable.
                    coverImg.setBackgroundResource(R.drawable.loading_anim_list);
                    ad = (AnimationDrawable)coverImg.getBackground();
                    ad.start();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ad.stop();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    ImageView coverImg = (ImageView)view;
                    // The listener sets the loaded bitmap on the view itself, and then stops the
                    // background animation.
                    coverImg.setImageBitmap(loadedImage);
                    ad.stop();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            // No cover: the empty-uri image, not the cover of the row this view showed before.
            ImageLoader.getInstance().displayImage(null, holder.mCover, ImageUtil.getCoverOptions());
        }
        return convertView;
    }
}
