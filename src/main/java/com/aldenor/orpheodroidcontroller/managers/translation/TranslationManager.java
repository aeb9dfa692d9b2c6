package com.aldenor.orpheodroidcontroller.managers.translation;

import android.content.Context;

/**
 * Translations are the app's string resources, looked up by name.
 */
public class TranslationManager {

    private static final TranslationManager instance = new TranslationManager();

    public static TranslationManager getInstance() {
        return instance;
    }

    /** The string resource named key in the default locale, or "" when there is none. */
    public String getTranslationForDefaultLocale(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
