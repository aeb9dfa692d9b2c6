package com.aldenor.orpheodroidui.stop.player.controller;

import android.os.Handler;
import android.os.Looper;

import com.aldenor.orpheodroidui.stop.video360.VideoSubtitles;
import com.aldenor.orpheodroidutils.IO;

import java.io.File;
import java.util.Objects;

/** Follows a player's position and hands the SubRip line found there to the listener when it changes. */
class SubtitlesTicker implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IMediaPlayerController player;
    private VideoSubtitles subtitles;
    private String shown;
    IMediaPlayerController.SubtitlesListener listener;

    SubtitlesTicker(IMediaPlayerController player) {
        this.player = player;
    }

    void load(File srt) {
        subtitles = srt == null ? null : new VideoSubtitles(IO.readFromFile(srt.getAbsolutePath()));
    }

    /** Shows the line of the current position, then follows playback. */
    void tick() {
        stop();
        if (subtitles != null) handler.post(this);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        VideoSubtitles.Group group = subtitles.search(player.getCurrentPosition() / 1000.0);
        String text = group == null ? null : group.getText().trim();
        if (!Objects.equals(text, shown) && listener != null) listener.onSubtitlesChanged(shown = text);
        if (player.isPlaying()) handler.postDelayed(this, 200);
    }
}
