/*
 * Hosts one stop in stop_activity_container, found from the tour_id, stop_id and view extras that
 * StopFactory.stopActivityIntent writes. initActivity registers the finish receiver, loads the
 * tour and the stop, and titles the bar. Unless the fragment manager has restored a fragment, it
 * then downloads the stop's assets and shows the fragment. Through onMediaCompletion, a fragment
 * can call showNext, which swaps the "next" view into the same container. The receiver registered
 * in initActivity is unregistered in onDestroy.
 */
package com.aldenor.orpheodroidui.stop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.navigation.IBrateriaActionBar;
import com.aldenor.orpheodroidui.navigation.NavigationViewActivity;

/**
 * The stop screen of StopFactory.stopActivityIntent: fetches the stop's assets, then shows the
 * fragment of its view; the next screen when the stop's media completes. Closes on the broadcast
 * BROADCAST_ACTION_STOP with BROADCAST_ACTION_STOP_FINISH = true.
 */
public class StopActivity extends NavigationViewActivity implements StopFragment.StopActivityListener {

    /**
     * Both are set in initActivity and read by show, so show depends on initActivity having loaded
     * them.
     */
    private Tour tour;
    private Stop stop;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action alone does not close the screen; the extra must also be true.
            if (intent.getBooleanExtra("BROADCAST_ACTION_STOP_FINISH", false)) finish();
        }
    };

    @Override
    protected void initActivity(Application application, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter("BROADCAST_ACTION_STOP");
        // API 33 added the export flag for runtime receivers; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(stopReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(stopReceiver, filter);

        setContentView(R.layout.stop_activity);
        actionBar.displayBack(true);
        DataFilesPersistence persistence = new DataFilesPersistence(this);
        // The tour field is read right after this call, so getStopById gets what the handler set
        // before the call returned, or null.
        persistence.getTourById(getIntent().getStringExtra("tour_id"), new PersistenceHandler() {
            @Override
            public void onSuccessLoadTour(Tour t) {
                tour = t;
            }
        });
        stop = TourMLManager.getInstance().getStopById(tour, getIntent().getStringExtra("stop_id"));
        actionBar.setTitle(stop.getTitle());
        // A recreated screen gets its fragment back from the fragment manager.
        if (currentFragment() != null) return;
        // The download can end after the user has left the screen; show checks for that.
        DownloadManager.getInstance().downloadStopAssets(this, tour, stop, persistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAllAssets() {
                show(getIntent().getStringExtra("view"));
            }
        });
    }

    /** Shows the fragment of the view (null: the stop's own), its arguments holding the intent's extras. */
    private void show(String view) {
        // Skips building and committing a fragment when the download ends after finish() has been
        // called.
        if (isFinishing()) return;
        StopFragment fragment = StopFactory.newStopFragment(this, tour, stop, view);
        // putAll copies every intent extra into the fragment's arguments, so the fragment can read
        // keys the starting screen added beside tour_id and stop_id. requireArguments cannot fail
        // here because StopFactory always sets arguments.
        fragment.requireArguments().putAll(getIntent().getExtras());
        // The activity takes the fragment's preferred orientation before the fragment is
        // committed.
        setRequestedOrientation(fragment.preferredScreenOrientation());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stop_activity_container, fragment)
                .commitAllowingStateLoss();
    }

    void showNext() {
        // The view "next" resolves, through StopFactory, to the class named by the string resource
        // class_stop_next.
        show("next");
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.stop_activity_container);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A rotation keeps the stop going: its fragment saves its state instead.
        if (!isChangingConfigurations() && currentFragment() instanceof StopFragment) ((StopFragment) currentFragment()).onPauseStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in initActivity; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public IBrateriaActionBar getBrateriaActionBar() {
        return actionBar;
    }
}
