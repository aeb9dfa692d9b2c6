package com.aldenor.orpheodroidui;

/**
 * A language of the tours, by its code ("en", "fr").
 */
public class Language {
    private final String lang;

    public Language(String lang) {
        this.lang = lang;
    }

    public String getLang() { return lang; }
}
