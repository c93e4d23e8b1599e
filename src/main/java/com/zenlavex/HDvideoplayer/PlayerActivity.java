package com.zenlavex.HDvideoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

/**
 * Plays the video at the "position" extra of MyApplication.allVideos in the framework's VideoView,
 * and remembers its path for MainActivity's last-play button.
 */
public class PlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        // A missing "position" extra reads as 0, the first video in the list.
        String path = MyApplication.allVideos.get(getIntent().getIntExtra("position", 0)).getPath();
        // The path is saved before playback starts, so the last-play button gets it even if the
        // video then fails to play.
        PrefsHelper.setString(this, AppConstants.lastPlayVideoKey, path);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        videoView.start();
    }
}
