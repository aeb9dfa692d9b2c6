/*
 * Tour details screen whose action bar home icon is made visible and shows a flag. Tapping it
 * opens the languages screen with languages_force_display set to true in the intent.
 */
package fr.brateria.europeanparliament;

import android.content.Intent;
import android.os.Bundle;

import com.aldenor.orpheodroidui.languages.LanguagesActivity;

/**
 * Displays a tour details.
 *
 * Modified to display language switcher
 */
public class OldTourActivity extends com.aldenor.orpheodroidui.tours.details.OldTourActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.displayHome(true);
        actionBar.getHomeImageView().setImageResource(R.drawable.title_flag);
        actionBar.setOnClickHomeListener(view -> {
            Intent i = new Intent(OldTourActivity.this, LanguagesActivity.class);
            i.putExtra("languages_force_display", true);
            startActivity(i);
        });
    }
}
