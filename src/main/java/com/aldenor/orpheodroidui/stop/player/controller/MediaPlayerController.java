/*
 * Adapts android.media.MediaPlayer to IMediaPlayerController. The prepared flag, set in the
 * OnPreparedListener and cleared on release, guards pause, isPlaying, position and duration so
 * they are not asked of an unprepared or released player. A language chosen with selectTrack is
 * stored and applied when preparation completes, or at once if the player is already prepared. The
 * constructor ties the video output to the SurfaceView's surface as it appears and goes; with a
 * null view the player has no display.
 */
package com.aldenor.orpheodroidui.stop.player.controller;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/** Player on android.media.MediaPlayer; a null SurfaceView plays audio only. */
public class MediaPlayerController implements IMediaPlayerController {
    private final MediaPlayer player = new MediaPlayer();
    private final SubtitlesTicker subtitles = new SubtitlesTicker(this);
    private boolean prepared;
    private String language;

    public MediaPlayerController(SurfaceView surfaceView) {
        if (surfaceView == null) return;
        SurfaceHolder holder = surfaceView.getHolder();
        // The surface may already exist when this controller is made, and then surfaceCreated does
        // not fire for it.
        if (holder.getSurface() != null && holder.getSurface().isValid()) player.setDisplay(holder);
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder h) {
                player.setDisplay(h);
            }

            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder h) {
                // The destroyed surface is dropped as display only once the player is prepared.
                if (prepared) player.setDisplay(null);
            }
        });
    }

    @Override
    public void setDataSource(String uri, File srt) {
        try {
            player.setDataSource(uri);
        } catch (IOException e) {
            // Rethrown unchecked because the interface method declares no exception.
            throw new IllegalStateException(e);
        }
        subtitles.load(srt);
    }

    @Override
    public void prepare(OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // Track information comes after preparation, so a language chosen earlier is applied
            // here.
            if (language != null) selectAudioTrack();
            listener.onMediaPlayerPrepared();
            subtitles.tick();
        });
        player.prepareAsync();
    }

    @Override
    public void selectTrack(Locale locale) {
        // Kept as the three-letter code that selectAudioTrack compares with each track's language.
        language = locale.getISO3Language();
        if (prepared) selectAudioTrack();
    }

    private void selectAudioTrack() {
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        // The first audio track whose language equals the stored code is selected; with no match
        // the current track stays.
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO && language.equals(tracks[i].getLanguage())) {
                player.selectTrack(i);
                return;
            }
        }
    }

    @Override
    public void start() {
        player.start();
        // Starts the subtitle ticker, which polls every 200 ms while the player plays.
        subtitles.tick();
    }

    @Override
    public void pause() {
        // Skipped before preparation, where MediaPlayer does not accept pause.
        if (prepared) player.pause();
    }

    @Override
    public void seekTo(long position) {
        // Negative positions are clamped, so seekTo(-500) seeks to 0.
        player.seekTo((int) Math.max(0, position));
        subtitles.tick();
    }

    @Override
    public void release() {
        subtitles.stop();
        // Cleared before release, so isPlaying, position and duration answer false and 0 without
        // touching the released player.
        prepared = false;
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // Each call replaces the MediaPlayer callback set before.
        player.setOnCompletionListener(mp -> listener.onMediaCompletion());
    }

    @Override
    public void setSubtitlesListener(SubtitlesListener listener) {
        subtitles.listener = listener;
    }

    @Override
    public void setOnVideoSizeChanged(VideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(width, height));
    }
}
