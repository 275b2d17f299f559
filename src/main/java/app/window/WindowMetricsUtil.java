package app.window;

import android.app.Activity;
import android.graphics.Rect;

import androidx.core.view.WindowInsetsCompat;

public final class WindowMetricsUtil {
    public static final WindowMetricsUtil INSTANCE = new WindowMetricsUtil();

    private WindowMetricsUtil() {
    }

    public final Rect getWindowBounds(Activity activity) {
        // getCurrentWindowMetrics exists only from API 30, so callers must check the SDK level
        // first.
        Rect bounds = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        return bounds;
    }

    public final WindowInsetsCompat getWindowInsets2(Activity activity) {
        android.view.WindowInsets rawWindowInsets =
                activity
                        .getWindowManager()
                        .getCurrentWindowMetrics()
                        .getWindowInsets();
        // Converts the platform insets to the AndroidX type so callers can use its accessors.
        WindowInsetsCompat kotlinWindowInsets = WindowInsetsCompat.toWindowInsetsCompat(rawWindowInsets);

        return kotlinWindowInsets;
    }
}
