/*
 * Extends the shared menu screen so that the action bar's home icon shows a flag and opens the
 * languages screen, with languages_force_display set to true in the intent.
 */
package fr.brateria.europeanparliament;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldenor.orpheodroidui.languages.LanguagesActivity;

/**
 * Menu activity
 *
 */
public class MenuActivity extends com.aldenor.orpheodroidui.menu.MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.getHomeImageView().setImageResource(R.drawable.title_flag);

        actionBar.setOnClickHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MenuActivity.this, LanguagesActivity.class);
                i.putExtra("languages_force_display", true);
                startActivity(i);
            }
        });
    }

}
