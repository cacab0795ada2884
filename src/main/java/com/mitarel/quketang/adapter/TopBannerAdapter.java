/*
 * Supplies ViewPager pages for a list of top banners. Each page is a full-size image with an
 * optional title overlay, and a tap opens a web page, course or homework screen depending on the
 * banner's action. The adapter keeps the caller's list itself rather than a copy. setItems swaps
 * that list, and wrapContent grows it for circular paging. Returning POSITION_NONE makes every
 * page rebuild after notifyDataSetChanged.
 */
package com.mitarel.quketang.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.a.a.a.a.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitarel.quketang.R;
import com.mitarel.quketang.model.TopBanner;
import com.mitarel.quketang.ui.ActionBarBaseActivity;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;
import com.mitarel.quketang.view.TopBannerTitle;

import java.util.ArrayList;

public class TopBannerAdapter extends PagerAdapter {

    private Bitmap cacheBitmap;
    private ActionBarBaseActivity mActivity;
    private ArrayList<TopBanner> mCourseBanners;

    public TopBannerAdapter(ActionBarBaseActivity activity, ArrayList<TopBanner> courseBanners) {
        mActivity = activity;
        mCourseBanners = courseBanners;
        // The default cover is fetched once here and reused for every page whose url is
        // "localRes".
        cacheBitmap = mActivity.app.query.getCachedImage(R.drawable.qkt_default_cover);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCourseBanners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and re-create all pages on
        // notifyDataSetChanged, so replaced banners appear.
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final TopBanner banner = mCourseBanners.get(position);

        RelativeLayout rel = new RelativeLayout(container.getContext());
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The url value "localRes" selects the bundled default image instead of loading from the
        // url.
        if ("localRes".equals(banner.url)) {
            imageView.setImageBitmap(cacheBitmap);
        } else {
            ImageLoader.getInstance().displayImage(banner.url, imageView, ImageUtil.getCoverOptions());
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is read again at tap time from the current list, so after the list is
                // replaced the tap acts on whatever banner now sits at this position.
                TopBanner topBanner = mCourseBanners.get(position);
                if ("webview".equals(topBanner.action)) {
                    Bundle args = new Bundle();
                    args.putString("title", mActivity.getResources().getString(R.string.title_recommend));
                    args.putString("url", topBanner.params);
                    args.putString("fragment", "WebFragment");
                    mActivity.app.mEngine.runNormalPluginWithBundle("FragmentPageActivity", mActivity, args);
                } else if ("course".equals(topBanner.action)) {
                    Bundle args = new Bundle();
                    // The params string carries the id, parsed to an int for the extra; the same
                    // pattern is used for homework below.
                    args.putInt("courseId", AppUtil.parseInt(topBanner.params));
                    mActivity.app.mEngine.runNormalPluginWithBundle("CoursePaperActivity", mActivity, args);
                } else if ("work".equals(topBanner.action)) {
                    Bundle args = new Bundle();
                    args.putInt("homeworkId", AppUtil.parseInt(topBanner.params));
                    mActivity.app.mEngine.runNormalPluginWithBundle("WorkPageActivity", mActivity, args);
                }
            }
        });
        rel.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        if (!StringUtils.isEmpty(banner.title)) {
            rel.addView(new TopBannerTitle(container.getContext(), banner.title));
        }

        // The same layout is added to the container and returned, which is what lets
        // isViewFromObject match pages by identity.
        container.addView(rel, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        return rel;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setItems(ArrayList<TopBanner> courseBanners) {
        // The list given before is cleared, unless it is this same list given again.
        if (mCourseBanners != courseBanners) {
            mCourseBanners.clear();
        }
        mCourseBanners = courseBanners;
        // Together with POSITION_NONE, this rebuilds every page from the new list.
        this.notifyDataSetChanged();
    }

    // Copies the first banner to the end and the last banner to the front for circular paging.
    public void wrapContent() {
        // For [A,B,C] the list becomes [C,A,B,C,A], growing by two. An empty list throws at
        // get(0).
        TopBanner firstBanner = mCourseBanners.get(0);
        TopBanner lastBanner = mCourseBanners.get(mCourseBanners.size() - 1);
        mCourseBanners.add(mCourseBanners.size(), firstBanner);
        mCourseBanners.add(0, lastBanner);
    }
}
