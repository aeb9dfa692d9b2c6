package com.aldenor.orpheodroidui;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The application: holds the chosen language, kept in SharedPreferences.
 */
public class BrateriaApplication extends Application {

    /** In debug mode, texts show the name of their font size instead. */
    public static boolean isDebugModeEnabled = false;

    private static final String KEY_LANGUAGE = "language";

    /** The chosen language, or null when none has been chosen. */
    public Language getLanguage() {
        String lang = preferences().getString(KEY_LANGUAGE, null);
        return lang == null ? null : new Language(lang);
    }

    public void setLanguage(Language language) {
        preferences().edit().putString(KEY_LANGUAGE, language.getLang()).apply();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("brateria", MODE_PRIVATE);
    }
}
