/*
 * Plays the video at the Url extra in a VideoView with the standard media controller, starting
 * playback as soon as the activity is created.
 */
package cn.elvotro.qsmm.amodule.videoview;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.elvotro.qsmm.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 视频播放页（extra: Url）
 */
public class MyVideoView extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = (VideoView) findViewById(R.id.video_view);
        // The controller shows play, pause and seek controls when the video is touched.
        videoView.setMediaController(new MediaController(this));
        // Calling start right after setVideoURI is allowed; VideoView begins playback once the
        // stream is prepared.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("Url")));
        videoView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
