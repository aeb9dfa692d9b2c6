package com.aldenor.orpheodroidui.stop.player.controller;

import java.io.File;
import java.util.Locale;

/** A media player as the stop components drive it; positions in ms. */
public interface IMediaPlayerController {
    interface OnPreparedListener { void onMediaPlayerPrepared(); }

    interface OnCompletionListener { void onMediaCompletion(); }

    /** text is null when no line is to be shown */
    interface SubtitlesListener { void onSubtitlesChanged(String text); }

    interface VideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }

    default void setDataSource(File file, File srt) {
        setDataSource(file.getAbsolutePath(), srt);
    }

    /** srt: a SubRip file whose lines go to the SubtitlesListener, or null */
    default void setDataSource(String uri, File srt) {
    }

    void prepare(OnPreparedListener listener);
    void start();
    void pause();
    void seekTo(long position);
    void release();
    boolean isPlaying();
    long getCurrentPosition();
    long getDuration();
    void setOnCompletionListener(OnCompletionListener listener);

    default void setSubtitlesListener(SubtitlesListener listener) {
    }

    default void setOnVideoSizeChanged(VideoSizeChangedListener listener) {
    }

    /** The audio track of the locale's language; MissingResourceException for an unknown one. */
    default void selectTrack(Locale locale) {
    }
}
