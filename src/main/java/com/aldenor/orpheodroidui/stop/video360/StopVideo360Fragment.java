/*
 * Shows a 360° video stop in a VrVideoView, with StopVideo360Component driving playback and
 * placing the media controller in the inflated root view. Position and playing state are saved in
 * the bundle and in onPauseStop, then passed to resumeState on each onResume; onStart and onStop
 * attach and detach the component's controller sync. onDestroy stops the component and then shuts
 * the VR view down.
 */
package com.aldenor.orpheodroidui.stop.video360;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.google.vr.sdk.widgets.video.VrVideoView;

/** A 360° video stop (view video_360) with the media controller, which a tap on the video shows or hides. */
public class StopVideo360Fragment extends StopFragment {
    private StopVideo360Component stopVideo360Component;
    private VrVideoView vrVideoView;
    private int previousPosition;
    /**
     * true by default, so playback starts unless a restored state says it was paused.
     */
    private boolean playing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            previousPosition = savedInstanceState.getInt("video_position");
            playing = savedInstanceState.getBoolean("video_playing");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_360, container, false);
        vrVideoView = view.findViewById(R.id.video_360_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stopVideo360Component = new StopVideo360Component(dataPersistence);
        // The inflated root is cast to ViewGroup to serve as the controller's anchor.
        stopVideo360Component.init(this, (ViewGroup) view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is passed so the component can play into it; the values come from the bundle or
        // from the last onPauseStop.
        stopVideo360Component.resumeState(vrVideoView, playing, previousPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        stopVideo360Component.attach();
    }

    @Override
    public void onStop() {
        stopVideo360Component.detach();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("video_position", stopVideo360Component.getCurrentPosition());
        outState.putBoolean("video_playing", stopVideo360Component.isPlaying());
    }

    @Override
    public void onPauseStop() {
        // Read before stop, which releases the player, after which position and playing read as 0
        // and false.
        previousPosition = stopVideo360Component.getCurrentPosition();
        playing = stopVideo360Component.isPlaying();
        stopVideo360Component.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideo360Component.stop();
        // The view is shut down only after the component has stopped its player on it.
        vrVideoView.shutdown();
    }

    @Override
    public int preferredScreenOrientation() {
        // Follows the sensor in all four orientations unless the user has locked rotation.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
