/*
 * Reads the activity window's current metrics, returning either its bounds or its insets converted
 * for AndroidX.
 */
package app.window;

import android.app.Activity;
import android.graphics.Rect;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public final class WindowMetricsUtil {
    public static final WindowMetricsUtil INSTANCE = new WindowMetricsUtil();

    private WindowMetricsUtil() {
    }

    public final Rect getWindowBounds(Activity activity) {
        // getCurrentWindowMetrics exists only on API level 30 and later.
        return activity.getWindowManager().getCurrentWindowMetrics().getBounds();
    }

    public final WindowInsetsCompat getWindowInsets(Activity activity) {
        WindowInsets windowInsets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
        // Converting to WindowInsetsCompat lets callers read insets through the AndroidX API.
        return WindowInsetsCompat.toWindowInsetsCompat(windowInsets);
    }
}
