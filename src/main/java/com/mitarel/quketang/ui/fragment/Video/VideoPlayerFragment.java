package com.mitarel.quketang.ui.fragment.Video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mitarel.quketang.R;
import com.mitarel.quketang.ui.fragment.Base.BaseFragment;

/**
 * Plays the lesson media of the "mediaUrl" argument (a course or challenge video), with the
 * system's play controls. RecordVideoActivity places it by the plugin name "VideoPlayerFragment".
 */
public class VideoPlayerFragment extends BaseFragment {

    private VideoView mVideoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.video_player_layout);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mVideoView = (VideoView) view.findViewById(R.id.video_player_view);
        mVideoView.setMediaController(new MediaController(mContext));
        mVideoView.setVideoURI(Uri.parse(getArguments().getString("mediaUrl")));
        mVideoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
