/*
 * Adapts an ExoPlayer to IMediaPlayerController: the constructor builds the player on the
 * SurfaceView and registers this object as its listener, so state, playing and size changes come
 * back through the Player.Listener callbacks. prepare keeps the OnPreparedListener until playback
 * first reaches STATE_READY, then calls it once and restarts the subtitle ticker; STATE_ENDED goes
 * to the completion listener. The SubtitlesTicker reads positions through this object, is
 * restarted on readiness, play-state changes and seeks, and is stopped on release.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.util.Locale;

/** Player on ExoPlayer, showing its video on the SurfaceView. */
public class ExoMediaPlayerController implements IMediaPlayerController, Player.Listener {
    private final ExoPlayer player;
    /**
     * Given this object, so the ticker polls the ExoPlayer through getCurrentPosition and
     * isPlaying.
     */
    private final SubtitlesTicker subtitles = new SubtitlesTicker(this);
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private VideoSizeChangedListener videoSizeListener;

    public ExoMediaPlayerController(SurfaceView surfaceView) {
        player = new ExoPlayer.Builder(surfaceView.getContext()).build();
        player.setVideoSurfaceView(surfaceView);
        player.addListener(this);
    }

    @Override
    public void setDataSource(String uri, File srt) {
        player.setMediaItem(MediaItem.fromUri(uri));
        subtitles.load(srt);
    }

    @Override
    public void prepare(OnPreparedListener listener) {
        preparedListener = listener;
        player.prepare();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY && preparedListener != null) {
            // Clearing the field before the call makes later READY states, such as after a seek or
            // rebuffering, skip the listener; the local copy keeps the one to call.
            OnPreparedListener listener = preparedListener;
            preparedListener = null;
            listener.onMediaPlayerPrepared();
            subtitles.tick();
        } else if (state == Player.STATE_ENDED) {
            completionListener.onMediaCompletion();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Restarting the ticker shows the current line at once; when playback stops it runs once
        // and does not reschedule, since isPlaying is false.
        subtitles.tick();
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        videoSizeListener.onVideoSizeChanged(size.width, size.height);
    }

    @Override
    public void selectTrack(Locale locale) {
        // Set as a preference on track selection, so it holds for tracks chosen now or later;
        // getISO3Language throws MissingResourceException for an unknown locale.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setPreferredAudioLanguage(locale.getISO3Language()).build());
    }

    @Override
    public void start() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void seekTo(long position) {
        player.seekTo(position);
        // Re-reads the line right after the jump instead of waiting for the next 200 ms tick.
        subtitles.tick();
    }

    @Override
    public void release() {
        // The ticker stops first, so no queued run asks the released player for its position.
        subtitles.stop();
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        // ExoPlayer reports C.TIME_UNSET, a negative value, while the duration is unknown;
        // clamping turns that into 0, like the other controllers before preparation.
        return Math.max(0, player.getDuration());
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setSubtitlesListener(SubtitlesListener listener) {
        subtitles.listener = listener;
    }

    @Override
    public void setOnVideoSizeChanged(VideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }
}
