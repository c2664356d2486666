package cn.bralazo.worldcup;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.bralazo.worldcup.dl.Worldcup;

/**
 * Plays the video at the path that Worldcup.playVideo set, full screen. When it ends, Lua is told
 * through Worldcup.VideoPlayFinish() and the activity finishes. With no-skip set, back does not
 * leave the video.
 */
public class VideoViewActivity extends Activity {
    private static String path;
    private static boolean noSkip;

    public static void setPath(String videoPath) {
        path = videoPath;
    }

    public static void setNoSkip(boolean skipDisabled) {
        noSkip = skipDisabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Worldcup.VideoPlayFinish();
                finish();
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        if (!noSkip) {
            super.onBackPressed();
        }
    }
}
