/*
 * Shows a video stop on a SurfaceView with a subtitle TextView, both in a RelativeLayout that also
 * anchors the media controller the StopVideoComponent builds in initVideoComponent. Position and
 * playing state are kept two ways: onSaveInstanceState writes them to the bundle that onCreate
 * reads back, and onPauseStop records them before stopping the player; onResume hands them to
 * resumeState. onStart and onStop attach and detach the component's periodic controller sync.
 * Subtitle lines go straight into the TextView, and video size changes refit the surface.
 */
package com.aldenor.orpheodroidui.stop.video;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;

/** A video stop: the video on a surface, its subtitles above the media controller, which a tap shows or hides. */
public class StopVideoFragment extends StopFragment {
    protected StopVideoComponent stopVideoComponent;
    protected RelativeLayout mLayout;
    protected TextView txtSubtitles;
    private SurfaceView surfaceView;
    private int previousPosition;
    /**
     * true by default, so playback starts unless a saved state says it was paused.
     */
    private boolean playing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            previousPosition = savedInstanceState.getInt("video_position");
            playing = savedInstanceState.getBoolean("video_playing");
        }
        // Set on each creation because YouTubeExtractor keeps the endpoint in a static field.
        YouTubeExtractor.baseUrl = getString(R.string.youtube_video_info_url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (RelativeLayout) inflater.inflate(R.layout.video_fragment, container, false);
        surfaceView = mLayout.findViewById(R.id.video_surface);
        txtSubtitles = mLayout.findViewById(R.id.video_subtitles);
        return mLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The component has to exist before the two listeners below are registered on it.
        initVideoComponent();
        // A null text, meaning no line to show, empties the TextView.
        stopVideoComponent.setSubtitlesListener(text -> txtSubtitles.setText(text));
        stopVideoComponent.setVideoSizeChangedListener((width, height) -> {
            // fits the video in the screen, keeping its aspect
            if (width == 0 || height == 0 || mLayout.getWidth() == 0) return;
            // Example: a 1920x1080 video in a 1080x1920 layout gives scale min(0.5625, 1.78) =
            // 0.5625, so the surface becomes 1080x607, centred.
            float scale = Math.min(mLayout.getWidth() / (float) width, mLayout.getHeight() / (float) height);
            // New params replace the earlier ones, so the centring rule is added again on every
            // resize.
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) (width * scale), (int) (height * scale)));
            ((RelativeLayout.LayoutParams) surfaceView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        });
        surfaceView.setOnClickListener(v -> {
            stopVideoComponent.switchControlsVisibility();
            View controller = stopVideoComponent.getMediaController();
            // The controller's visibility is read after the switch, and the subtitles are lifted
            // by its height only when it shows.
            if (controller.getVisibility() == View.VISIBLE) updateSubtitleMargin(controller.getHeight());
        });
    }

    protected void initVideoComponent() {
        stopVideoComponent = new StopVideoComponent(dataPersistence);
        stopVideoComponent.init(this, mLayout);
    }

    /** Keeps the subtitles above the shown media controller. */
    protected void updateSubtitleMargin(int bottomMargin) {
        ((RelativeLayout.LayoutParams) txtSubtitles.getLayoutParams()).bottomMargin = bottomMargin;
        // The margin was changed on the existing params object, so a layout request is needed to
        // apply it.
        txtSubtitles.requestLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, with values from the bundle read in onCreate or from the last
        // onPauseStop.
        stopVideoComponent.resumeState(surfaceView, playing, previousPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopVideoComponent.attach();
    }

    @Override
    public void onStop() {
        stopVideoComponent.detach();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read from the live player, so a recreated fragment resumes at the same point.
        outState.putInt("video_position", stopVideoComponent.getCurrentPosition());
        outState.putBoolean("video_playing", stopVideoComponent.isPlaying());
    }

    @Override
    public void onPauseStop() {
        // Captured before stop, which releases the player, after which position and playing read
        // as 0 and false.
        previousPosition = stopVideoComponent.getCurrentPosition();
        playing = stopVideoComponent.isPlaying();
        stopVideoComponent.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed.
        stopVideoComponent.stop();
    }

    @Override
    public int preferredScreenOrientation() {
        // Lets the device pick the orientation.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
