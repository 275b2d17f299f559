/*
 * Shared instance that asks an activity whether it is currently in multi-window mode.
 */
package app.window;

import android.app.Activity;

public final class MultiWindowUtil {
    public static final MultiWindowUtil INSTANCE = new MultiWindowUtil();

    private MultiWindowUtil() {
    }

    public final boolean isInMultiWindowMode(Activity activity) {
        return activity.isInMultiWindowMode();
    }
}
