package com.aldenor.orpheodroidui.stop.player;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidui.stop.player.controller.IMediaPlayerController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The media of a stop: a MediaController view over a player. init makes the controller, then the
 * player once the subclass has downloaded the stop's media.
 */
public abstract class StopMediaComponent implements IMediaPlayerController.OnPreparedListener,
        IMediaPlayerController.OnCompletionListener {

    protected MediaController mediaController;
    protected IMediaPlayerController mediaPlayerController;
    protected StopFragment stopFragment;
    protected IDataPersistence dataPersistence;
    protected String mDescription;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sync = this::checkSync;

    public StopMediaComponent(IDataPersistence dataPersistence) {
        this.dataPersistence = dataPersistence;
    }

    public void init(StopFragment fragment, ViewGroup anchorView) {
        stopFragment = fragment;
        if (mDescription == null) mDescription = TourMLManager.getInstance().getProperty(fragment.mStop, "description");
        initMediaController(anchorView, fragment);
        downloadAsset(() -> {
            if (!stopFragment.isAdded()) return Unit.INSTANCE; // the stop was left before its media was there
            stop(); // a player made before the media was there has nothing to play
            initMediaPlayerController();
            return Unit.INSTANCE;
        });
    }

    protected abstract void initMediaController(ViewGroup anchorView, StopFragment stopFragment);

    protected abstract void initMediaPlayerController();

    protected abstract void downloadAsset(Function0<Unit> onDownloaded);

    public MediaController getMediaController() {
        return mediaController;
    }

    public IMediaPlayerController getMediaPlayerController() {
        return mediaPlayerController;
    }

    public StopFragment getStopFragment() {
        return stopFragment;
    }

    public boolean hasDescription() {
        return mDescription != null && !mDescription.isEmpty();
    }

    public void start() {
        if (mediaPlayerController != null) mediaPlayerController.start();
        checkSync();
    }

    public void pause() {
        if (mediaPlayerController != null) mediaPlayerController.pause();
        checkSync();
    }

    public void resume() {
        start();
    }

    public void seekTo(int position) {
        if (mediaPlayerController != null) mediaPlayerController.seekTo(position);
        checkSync();
    }

    public boolean isPlaying() {
        return mediaPlayerController != null && mediaPlayerController.isPlaying();
    }

    public int getCurrentPosition() {
        return mediaPlayerController == null ? 0 : (int) mediaPlayerController.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayerController == null ? 0 : (int) mediaPlayerController.getDuration();
    }

    /** Releases the player; the next initMediaPlayerController makes a new one. */
    public void stop() {
        detach();
        if (mediaPlayerController != null) mediaPlayerController.release();
        mediaPlayerController = null;
    }

    public void attach() {
        checkSync();
    }

    public void detach() {
        handler.removeCallbacks(sync);
    }

    /** Brings the controller in line with the player, and keeps it so while it plays. */
    public void checkSync() {
        detach();
        if (mediaController != null) mediaController.updateStates();
        if (isPlaying()) handler.postDelayed(sync, 500);
    }

    public void showMediaController() {
        mediaController.show();
    }

    public void hideMediaController() {
        mediaController.hide();
    }

    public void switchControlsVisibility() {
        if (mediaController.getVisibility() == View.VISIBLE) hideMediaController();
        else showMediaController();
    }

    /** The media ended: the stop's screen shows what comes next. */
    @Override
    public void onMediaCompletion() {
        checkSync();
        stopFragment.onMediaCompletion();
    }
}
