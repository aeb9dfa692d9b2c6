/*
 * STAND-IN for Google VR SDK's com.google.vr.sdk.widgets.video.VrVideoView (not served), with the
 * members this app calls: plays the video flat through android.media.MediaPlayer on a SurfaceView,
 * with no 360° projection (the Options are taken and not used).
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    public static class Options {
        public static final int FORMAT_DEFAULT = 1;
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;
        public int inputFormat;
        public int inputType;
    }

    private final MediaPlayer player = new MediaPlayer();
    private VrVideoEventListener listener = new VrVideoEventListener();

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        addView(surface);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) { player.setDisplay(holder); }
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
            public void surfaceDestroyed(SurfaceHolder holder) { }
        });
        setOnClickListener(v -> listener.onClick());
        player.setOnErrorListener((mp, what, extra) -> true); // an error does not complete the video
        player.setOnCompletionListener(mp -> listener.onCompletion());
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener == null ? new VrVideoEventListener() : listener;
    }

    /** Loads the video, which plays once loaded, as in the SDK. */
    public void loadVideo(Uri uri, Options options) throws IOException {
        player.reset();
        player.setDataSource(getContext(), uri);
        player.setOnPreparedListener(mp -> { mp.start(); listener.onLoadSuccess(); });
        player.prepareAsync();
    }

    public void playVideo() { player.start(); }

    public void pauseVideo() { player.pause(); }

    public void seekTo(long positionMs) { player.seekTo((int) positionMs); }

    public long getCurrentPosition() { return player.getCurrentPosition(); }

    public long getDuration() { return player.getDuration(); }

    public void shutdown() { player.release(); }
}
