/*
 * Builds the two ways of showing a stop. One is an intent for StopActivity with the tour id, stop
 * id and view as extras. The other is a StopFragment whose class is named by a string resource
 * chosen by view name. The fragment's arguments carry tour_id and stop_id so a recreated fragment
 * can reload the stop. mTour and mStop are set directly, so a fresh fragment skips that load. A
 * null view means the stop's own view in both paths.
 */
package com.aldenor.orpheodroidui.stop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;

import java.util.Locale;

/**
 * Opens stops: the stop screen's intent, and the fragment of a view, whose class the string
 * resource `class_stop_<view>` names (spaces become underscores: "Poi HTML" -> class_stop_poi_html).
 */
public final class StopFactory {

    public static Intent stopActivityIntent(Activity activity, Stop stop) {
        return stopActivityIntent(activity, stop, null);
    }

    /** The view defaults to the stop's own. */
    public static Intent stopActivityIntent(Activity activity, Stop stop, String view) {
        // A null view extra makes StopActivity.show pass null, so newStopFragment falls back to
        // stop.getView().
        return new Intent(activity, StopActivity.class)
                .putExtra("tour_id", stop.getTourId())
                .putExtra("stop_id", stop.getId())
                .putExtra("view", view);
    }

    public static StopFragment newStopFragment(Activity activity, Tour tour, Stop stop) {
        return newStopFragment(activity, tour, stop, null);
    }

    public static StopFragment newStopFragment(Activity activity, Tour tour, Stop stop, String view) {
        // Locale.ROOT keeps the key the same whatever the device language; for example, the view
        // "next" gives class_stop_next.
        String name = "class_stop_" + (view != null ? view : stop.getView()).toLowerCase(Locale.ROOT).replace(' ', '_');
        // getIdentifier returns 0 when no such string exists, and getString(0) then throws
        // Resources.NotFoundException, which the catch below does not handle.
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        StopFragment fragment;
        try {
            fragment = (StopFragment) Class.forName(activity.getString(id)).newInstance();
        } catch (ReflectiveOperationException e) {
            // The message holds the resource key, so the exception shows which view failed.
            throw new IllegalArgumentException(name, e);
        }
        Bundle args = new Bundle();
        args.putString("tour_id", tour.getId());
        args.putString("stop_id", stop.getId());
        fragment.setArguments(args);
        // Setting these directly makes StopFragment.onCreate find mStop non-null and skip
        // reloading from disk.
        fragment.mTour = tour;
        fragment.mStop = stop;
        return fragment;
    }
}
