package com.aldenor.orpheodroidui.stop.next;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

import java.util.List;

/**
 * The screen shown when a stop's media has ended (layout `stop_next`); nextStop is the stop that
 * follows mStop in its tour, null at the last one.
 */
public abstract class StopNextFragment extends StopFragment {

    protected Stop nextStop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Stop> stops = mTour.getStopList();
        for (int i = 0; i < stops.size() - 1; i++) {
            if (stops.get(i).getId().equals(mStop.getId())) nextStop = stops.get(i + 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stop_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDescriptionAndNext();
    }

    /** Fills the view: called once it exists. */
    protected abstract void setupDescriptionAndNext();

    /** Opens the next stop in place of this screen. */
    protected void openNext() {
        startActivity(StopFactory.stopActivityIntent(requireActivity(), nextStop));
        finishActivity();
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
