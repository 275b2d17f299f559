/*
 * Exposes one shared instance whose methods forward to a DisplayCutout's safe inset getters,
 * giving the inset for each edge.
 */
package app.window;

import android.view.DisplayCutout;

public final class DisplayCutoutUtil {
    public static final DisplayCutoutUtil INSTANCE = new DisplayCutoutUtil();

    private DisplayCutoutUtil() {
    }

    public final int getSafeInsetBottom(DisplayCutout displayCutout) {
        // Each method calls straight through on the argument, so a null cutout throws
        // NullPointerException.
        return displayCutout.getSafeInsetBottom();
    }

    public final int getSafeInsetLeft(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetLeft();
    }

    public final int getSafeInsetRight(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetRight();
    }

    public final int getSafeInsetTop(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetTop();
    }
}
