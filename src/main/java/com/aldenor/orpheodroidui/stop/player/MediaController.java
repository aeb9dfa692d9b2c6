/*
 * A bar of playback controls bound to a StopMediaComponent: setMediaPlayer stores the component
 * and refreshes the play icon, seek range and description button from it, and taps on the play
 * button or seek bar call back into that component. show makes the bar visible and, unless
 * forceKeepDisplaying has set keepDisplaying, posts hider to hide it 3000 ms later; each show
 * first removes the pending hider, so the delay restarts. setMediaPlayer has to come before
 * updateStates or any tap, since all of them call the component directly.
 */
package com.aldenor.orpheodroidui.stop.player;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.aldenor.orpheodroidui.R;

/**
 * The controls of a stop's media: play/pause, a loading indicator, a seek bar and the description
 * button. Once shown it hides after a while, unless forceKeepDisplaying was called. The class used
 * is named by the string class_mediacontroller and needs a constructor taking a Context.
 */
public class MediaController extends FrameLayout {
    public final ImageButton playButton;
    public final ProgressBar progressBar;
    public final SeekBar seekBar;
    public final ImageButton descriptionButton;
    /**
     * A single Runnable instance, so that removeCallbacks in show and hide cancels exactly the
     * callback that postDelayed queued.
     */
    private final Runnable hider = this::hide;
    private StopMediaComponent player;
    /**
     * Nothing here sets it back to false, so once forced the bar stays visible and hide leaves it
     * as it is.
     */
    private boolean keepDisplaying;

    public MediaController(Context context) {
        super(context);
        inflate(context, R.layout.media_controller, this);
        playButton = findViewById(R.id.media_controller_play);
        progressBar = findViewById(R.id.media_controller_progress);
        seekBar = findViewById(R.id.media_controller_seekbar);
        descriptionButton = findViewById(R.id.media_controller_description);
        // Toggles on the component's current state, then calls show so the bar stays up another
        // 3000 ms; the icon is refreshed through the component's checkSync, which calls
        // updateStates.
        playButton.setOnClickListener(v -> {
            if (player.isPlaying()) player.pause();
            else player.start();
            show();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress in updateStates also fires this callback, and the fromUser check
                // keeps those calls from seeking the player to where it already is.
                if (!fromUser) return;
                // Progress is in the player's ms, because updateStates sets the maximum to the
                // duration and the progress to the position.
                player.seekTo(progress);
                show();
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setMediaPlayer(StopMediaComponent player) {
        this.player = player;
        updateStates();
    }

    /** Puts the controller in the anchor, a RelativeLayout. */
    public void setAnchorView(ViewGroup anchor) {
        // No position rule is added, so the bar's place in the anchor follows RelativeLayout
        // defaults.
        anchor.addView(this, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDescriptionListener(OnClickListener listener) {
        descriptionButton.setOnClickListener(listener);
    }

    public void forceKeepDisplaying() {
        keepDisplaying = true;
        show();
    }

    /**
     * The component answers false and 0 while it has no player, so until the media is prepared the
     * bar shows a play icon and an empty seek range.
     */
    public void updateStates() {
        playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        seekBar.setMax(player.getDuration());
        seekBar.setProgress(player.getCurrentPosition());
        descriptionButton.setVisibility(player.hasDescription() ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(hider);
        // Example: show at t=0 and again at t=2000 leaves a single hider, due at t=5000.
        if (!keepDisplaying) postDelayed(hider, 3000);
    }

    public void hide() {
        removeCallbacks(hider);
        // Removes any pending hider even when keepDisplaying keeps the bar visible.
        if (!keepDisplaying) setVisibility(GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        playButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }
}
