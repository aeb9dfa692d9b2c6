/*
 * Shows a title and an HTML page, both taken from the fragment's arguments, in the stop_poi_html
 * layout, and leaves screen rotation free.
 */
package com.aldenor.orpheodroidui.stop.html;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFragment;

/** The "Poi HTML" view: the HTML of the argument ARG_HTML under the title ARG_TITLE. */
public class StopPoiHtmlFragment extends StopFragment {

    public static final String ARG_HTML = "ARG_HTML";
    public static final String ARG_TITLE = "ARG_TITLE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_poi_html, container, false);
        ((TextView) view.findViewById(R.id.stop_poi_html_title)).setText(requireArguments().getString(ARG_TITLE));
        ((WebView) view.findViewById(R.id.stop_poi_html_webview)).loadDataWithBaseURL("file://" + requireContext().getExternalFilesDir(null),
                requireArguments().getString(ARG_HTML), "text/html", "utf-8", null);
        return view;
    }

    @Override
    public int preferredScreenOrientation() {
        // FULL_USER lets the sensor choose any of the four orientations, subject to the user's
        // rotation lock.
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
