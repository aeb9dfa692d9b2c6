/*
 * Tour list screen whose action bar home button is made visible as a flag icon. Tapping it opens
 * the languages screen with languages_force_display set to true in the intent.
 */
package fr.brateria.europeanparliament;

import android.content.Intent;
import android.os.Bundle;

import com.aldenor.orpheodroidui.languages.LanguagesActivity;

/**
 * ToursActivity displays the list of the tours.
 *
 * Modified to display the language selector
 *
 */
public class ToursActivity extends com.aldenor.orpheodroidui.tours.ToursActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.displayHome(true);
        actionBar.getHomeImageView().setImageResource(R.drawable.title_flag);
        actionBar.setOnClickHomeListener(view -> {
            Intent i = new Intent(ToursActivity.this, LanguagesActivity.class);
            i.putExtra("languages_force_display", true);
            startActivity(i);
        });
    }

}
