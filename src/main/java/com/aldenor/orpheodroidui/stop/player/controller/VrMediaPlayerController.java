/*
 * Adapts a VrVideoView to IMediaPlayerController for 360° video. setDataSource(Uri, Options) has
 * to come before prepare, which installs the view's event listener and loads the video: load
 * success pauses the view and reports preparation, taps go to the OnClickListener, and completion
 * goes to the completion listener. The playing flag is kept here from start, pause and completion,
 * and isPlaying answers from it rather than from the view.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.net.Uri;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.IOException;

/** Player on a VrVideoView (360° video); a tap on the view goes to the OnClickListener. */
public class VrMediaPlayerController implements IMediaPlayerController {

    public interface OnClickListener { void onClick(); }

    private final VrVideoView view;
    private Uri uri;
    private VrVideoView.Options options;
    private OnClickListener clickListener;
    private OnCompletionListener completionListener;
    /**
     * Set by start, cleared by pause and by completion.
     */
    private boolean playing;

    public VrMediaPlayerController(VrVideoView view) {
        this.view = view;
    }

    /**
     * This overload is the one that keeps a source here; the interface's uri-and-subtitles form is
     * not overridden.
     */
    public void setDataSource(Uri uri, VrVideoView.Options options) {
        this.uri = uri;
        this.options = options;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void prepare(OnPreparedListener listener) {
        view.setEventListener(new VrVideoEventListener() {
            @Override
            public void onLoadSuccess() {
                view.pauseVideo(); // the view plays once loaded: the component decides
                listener.onMediaPlayerPrepared();
            }

            @Override
            public void onClick() {
                clickListener.onClick();
            }

            @Override
            public void onCompletion() {
                playing = false;
                completionListener.onMediaCompletion();
            }
        });
        try {
            view.loadVideo(uri, options);
        } catch (IOException e) {
            // Rethrown unchecked because prepare declares no exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void start() {
        view.playVideo();
        playing = true;
    }

    @Override
    public void pause() {
        view.pauseVideo();
        playing = false;
    }

    @Override
    public void seekTo(long position) {
        view.seekTo(position);
    }

    @Override
    public void release() {
        // Pausing first also clears playing; removing the event listener stops further load, tap
        // and completion callbacks.
        pause();
        view.setEventListener(null);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        // Position and duration come straight from the view.
        return view.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return view.getDuration();
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }
}
