package com.aldenor.orpheodroidutils;

import android.content.Context;

public class StringFormat {

    /** The text (HTML) in a page with the given font size and padding, both in CSS pixels. */
    public static String embbedHTMLString(String text, int fontSize, int padding, Context context) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style>body{margin:0;padding:" + padding + "px;font-size:" + fontSize + "px;}</style></head><body>"
                + (text == null ? "" : text) + "</body></html>";
    }
}
