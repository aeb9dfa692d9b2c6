/*
 * Fills the screen shown after a stop's media ends: an optional HTML text, a button that opens the
 * next stop, and optional colours. All of these are read from the current stop's properties.
 */
package fr.brateria.europeanparliament;

import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;

/**
 * Stop next fragment
 *
 * This fragment displays options to the user when the media is finished
 *
 */
public class StopNextFragment extends com.aldenor.orpheodroidui.stop.next.StopNextFragment {

    /**
     * Sets the next description and button
     */
    @Override
    protected void setupDescriptionAndNext() {

        BrateriaTextView stopNextText = getView().findViewById(R.id.stop_next_text);
        stopNextText.setTextSize(FontSize.body1);
        // A null or empty poi_next_text hides the text view; otherwise the property is rendered as
        // HTML.
        String next = TourMLManager.getInstance().getProperty(mStop, "poi_next_text");
        if (!TextUtils.isEmpty(next)) {
            stopNextText.setText(Html.fromHtml(next));
        } else {
            stopNextText.setVisibility(View.GONE);
        }

        View stopNextNextView = getView().findViewById(R.id.stop_next_next);
        stopNextNextView.setOnClickListener(view -> openNext());

        // properties
        Integer bgColor = TourMLManager.getInstance().getColorProperty(mStop, "poi_next_bg_color");
        if (bgColor != null) {
            ViewGroup rootLayout = getView().findViewById(R.id.stop_next_root_layout);
            rootLayout.setBackgroundColor(bgColor);
            ViewCompat.setBackgroundTintList(stopNextNextView, ColorStateList.valueOf(bgColor));
        }

        Integer textColor = TourMLManager.getInstance().getColorProperty(mStop, "poi_next_text_color");
        if (textColor != null) {
            stopNextText.setTextColor(textColor);
        }


        // if there is no next stop, hide the button
        if (nextStop == null) {
            // Without a next stop the button is removed from the layout, even though its listener
            // and tint were already set.
            stopNextNextView.setVisibility(View.GONE);
        }
    }
}
