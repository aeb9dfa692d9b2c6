/*
 * Customises the video stop screen. Its home button broadcasts a request to finish the stop, and
 * it installs this package's video component so that completion follows the poi_open_poi_on_close
 * logic. It also keeps subtitles above the media controller once that controller is laid out, and
 * it allows every screen orientation the user permits.
 */
package fr.brateria.europeanparliament;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;

/**
 * Stop fragment for video stop
 *
 */
public class StopVideoFragment extends com.aldenor.orpheodroidui.stop.video.StopVideoFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IBrateriaActionBar actionBar = getBrateriaActionBar();
        if (actionBar != null) {
            actionBar.displayHome(true);
            actionBar.setOnClickHomeListener(v -> {
	            // The home click sends the BROADCAST_ACTION_STOP action with
	            // BROADCAST_ACTION_STOP_FINISH set to true instead of navigating itself; the
	            // finishing is left to whatever receives the broadcast.
	            Intent intent = new Intent("BROADCAST_ACTION_STOP");
	            intent.putExtra("BROADCAST_ACTION_STOP_FINISH", true);
	            v.getContext().sendBroadcast(intent);
            });
        }
    }

    @Override
    protected void initVideoComponent() {
        stopVideoComponent = new fr.brateria.europeanparliament.StopVideoComponent(dataPersistence);
        // init must follow construction, and the controller is hidden straight after it.
        stopVideoComponent.init(this, mLayout);
        stopVideoComponent.hideMediaController();
    }


    @Override
    protected void updateSubtitleMargin(int bottomMargin) {

        final View mediaController = stopVideoComponent.getMediaController();
        if (mediaController == null) { // return if no mediacontroller view
            return;
        }

        final ViewTreeObserver vto = mediaController.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Layout passes that run before the controller is measured report a height of 0,
                // so the listener stays registered until a real height arrives.
                if (mediaController.getHeight() == 0) {
                  return;
                }

                // The listener is removed on the first non-zero height, so the margin is set only
                // once.
                mediaController.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtSubtitles.getLayoutParams();
                // The bottom margin equals the controller's height, so the subtitles sit just
                // above it.
                params.setMargins(0, 0, 0, mediaController.getHeight());
                txtSubtitles.setLayoutParams(params);
            }
        });
    }


    /**
     * Returns null when there is no activity listener or when it has no action bar.
     */
    private IBrateriaActionBar getBrateriaActionBar() {
        IBrateriaActionBar actionBar = null;
        if (stopActivityListener != null && stopActivityListener.getBrateriaActionBar() !=null) {
            actionBar = stopActivityListener.getBrateriaActionBar() ;
        }
        return actionBar;
    }

	@Override
	public int preferredScreenOrientation() {
		// Lets the video rotate to any of the four orientations unless the user has locked
		// rotation.
		return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
	}
}
