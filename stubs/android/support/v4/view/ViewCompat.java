// Stand-in for the old support library's ViewCompat (not served), with the members that the
// served slidinguppanel 3.4.0 calls; each hands on to the platform.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    public static boolean canScrollHorizontally(View v, int direction) {
        return v.canScrollHorizontally(direction);
    }

    public static boolean canScrollVertically(View v, int direction) {
        return v.canScrollVertically(direction);
    }

    public static void postInvalidateOnAnimation(View v) {
        v.postInvalidateOnAnimation();
    }

    public static void setTranslationY(View v, float value) {
        v.setTranslationY(value);
    }
}
