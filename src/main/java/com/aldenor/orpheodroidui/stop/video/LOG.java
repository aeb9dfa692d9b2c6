package com.aldenor.orpheodroidui.stop.video;

import android.util.Log;

/** Debug log of the video stop. */
public final class LOG {
    public static void debug(String message) {
        Log.d("StopVideo", message);
    }
}
