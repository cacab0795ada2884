/*
 * Shows a paged list of homework entries for one challenge, under a 16:9 header image of the
 * challenge cover. The challenge id and title come from the fragment arguments on attach. The id
 * goes into each Challenge/challengeWorkExplore request, with the current list size as the start
 * offset, so each load asks for the next ten entries. parseJson stores the challenge from each
 * reply for the header binding to read, and returns the work list for the base list fragment.
 * Tapping a row opens WorkPageActivity with that homework's id.
 */
package com.mitarel.quketang.ui.fragment.Work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;
import com.mitarel.quketang.EdusohoApp;
import com.mitarel.quketang.R;
import com.mitarel.quketang.core.listener.PluginRunCallback;
import com.mitarel.quketang.core.model.RequestUrl;
import com.mitarel.quketang.model.BaseModel.ListResult;
import com.mitarel.quketang.model.Course.Challenge;
import com.mitarel.quketang.model.Homework.ChallengeHomeworkResult;
import com.mitarel.quketang.model.Homework.Homework;
import com.mitarel.quketang.ui.fragment.Base.QKTRefreshBaseListFragment;
import com.mitarel.quketang.util.AppUtil;
import com.mitarel.quketang.util.ImageUtil;

public class ChallengeWorkFragment extends QKTRefreshBaseListFragment<Homework,ChallengeWorkFragment.ViewHolder> {

    /**
     * Set from the fragment arguments in onAttach and shown as the activity title in initView.
     */
    private String mChallengeTitle;
    private int mChallengeId;
    /**
     * Filled by parseJson from each reply, and null until the first reply is parsed.
     */
    private Challenge mChallenge;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both keys are read straight from the arguments, so the fragment must be created with a
        // Bundle holding challengeId and challengeTitle.
        Bundle data = getArguments();
        mChallengeId = data.getInt("challengeId");
        mChallengeTitle = data.getString("challengeTitle");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mActivity.setTitle(mChallengeTitle);
    }

    @Override
    public void onBindListViewHeaderHolder(RecyclerView.ViewHolder holder) {
        // Until parseJson has stored a challenge, the header keeps the default cover set in
        // onCreateHeaderHolder.
        if(mChallenge != null){
            ImageLoader.getInstance().displayImage(mChallenge.coverImg.large, (ImageView) holder.itemView, ImageUtil.getCoverOptions());
        }
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, Homework homework, int position) {
        ImageLoader.getInstance().displayImage(homework.author.avatar, holder.mAvatar, ImageUtil.getAvatarOptions());
        holder.mUserName.setText(homework.author.name);
        // Shows the age followed by the city in brackets; for example, 12 and a city X give "12
        // (X)".
        holder.mDesc.setText(homework.author.age + " (" + homework.author.city + ")");
        // createdTime is converted with Integer.valueOf, and AppUtil.getPostDays turns it into the
        // shown post-age text.
        holder.mTime.setText(AppUtil.getPostDays(Integer.valueOf(homework.createdTime)));
        holder.mWorkTitle.setText(homework.title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderHolder(ViewGroup parent) {
        // The header is a bare ImageView whose height is 9/16 of the screen width. For example, a
        // 1080-pixel screen gives 1080/16*9 = 607.5, cut to 607. It holds none of the item ids, so
        // the ViewHolder's fields stay null for the header and only itemView is used.
        ImageView headerView = new ImageView(mContext);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (((float) EdusohoApp.screenW/16)*9)));
        headerView.setImageResource(R.drawable.qkt_default_cover);
        return new ViewHolder(headerView);
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.challenge_work_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onItemClickAtRow(int position, final Homework homework) {
        startActivity("WorkPageActivity", new PluginRunCallback() {
            @Override
            public void setIntentDate(Intent startIntent) {
                // Only the homework id is handed to WorkPageActivity.
                startIntent.putExtra("homeworkId", homework.id);
            }
        });
    }

    @Override
    protected RequestUrl getRequestURL() {
        RequestUrl url = app.bindUrl("Challenge/challengeWorkExplore", true);
        url.setParams(new String[]{
                "challengeId", String.valueOf(mChallengeId),
                "start", String.valueOf(mList.size()),
                "limit", String.valueOf(10)
        });
        return url;
    }

    @Override
    protected ListResult<Homework> parseJson(String data) {
        ChallengeHomeworkResult result = mActivity.gson.fromJson(data, new TypeToken<ChallengeHomeworkResult>(){}.getType());
        // Kept for the header binding, and replaced by every parsed reply.
        mChallenge = result.challenge;
        return result.work;
    }

    @Override
    protected boolean shouldHighlightAtRow(int position) {
        // Returns true for every position, so no row is left out of highlighting.
        return true;
    }

    /**
     * Serves both the item rows and the header built in onCreateHeaderHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        CircularImageView mAvatar;
        TextView mUserName;
        TextView mDesc;
        TextView mTime;
        TextView mWorkTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (CircularImageView) itemView.findViewById(R.id.challenge_work_avatar);
            mUserName = (TextView) itemView.findViewById(R.id.challenge_work_user_name);
            mDesc = (TextView) itemView.findViewById(R.id.challenge_work_user_desc);
            mTime = (TextView) itemView.findViewById(R.id.challenge_work_time);
            mWorkTitle = (TextView) itemView.findViewById(R.id.challenge_work_title);
        }
    }
}
