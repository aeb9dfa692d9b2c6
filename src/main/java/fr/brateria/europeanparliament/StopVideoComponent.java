/*
 * Decides what happens when a video stop finishes. It reads a stop id from the current stop's
 * properties, resolves it within the current tour, and starts that stop's activity through
 * StopFactory. If no target resolves, the host activity closes only when the
 * player_quite_when_media_finished resource is true.
 */
package fr.brateria.europeanparliament;

import android.content.Intent;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.stop.StopFactory;

/**
 * Video component that, on media completion, opens the stop given by the
 * "poi_open_poi_on_close" property, or closes the activity if configured to.
 */

public class StopVideoComponent extends com.aldenor.orpheodroidui.stop.video.StopVideoComponent {

    public StopVideoComponent(IDataPersistence dataPersistence) {
        super(dataPersistence);
    }

    @Override
    public void onMediaCompletion() {

        // With no attached fragment or activity, completion does nothing.
        if (getStopFragment() != null && getStopFragment().getActivity() != null) {

            Stop next = null;
            String nextId = TourMLManager.getInstance().getProperty(getStopFragment().mStop, "poi_open_poi_on_close");
            // A missing property, or an id not found in the tour, leaves next null and falls
            // through to the close-or-stay branch.
            if (nextId != null) {
                next = TourMLManager.getInstance().getStopById(getStopFragment().mTour, nextId);
            }


            // Open Stop Activity
            if (next != null) {
                Intent intent = StopFactory.stopActivityIntent(getStopFragment().getActivity(), next);
                getStopFragment().startActivity(intent);

            } else {
                if (getStopFragment().getResources().getBoolean(R.bool.player_quite_when_media_finished)) {
                    getStopFragment().finishActivity();
                }
            }
        }
    }
}
