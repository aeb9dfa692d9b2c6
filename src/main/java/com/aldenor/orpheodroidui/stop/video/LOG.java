package com.aldenor.orpheodroidui.stop.video;

import android.util.Log;

/** Debug log of the video stop. */
public final class LOG {
    private static final String TAG = "StopVideo";

    private LOG() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
