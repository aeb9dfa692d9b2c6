package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactory {

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The decoded image file, or null when it is missing or not an image. */
    public static Bitmap createBitmapFromFilePath(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
