/*
 * Gives one shared instance that fills a caller's Point with the display's real size.
 */
package app.window;

import android.graphics.Point;
import android.view.Display;

public final class DisplayUtil {
    public static final DisplayUtil INSTANCE = new DisplayUtil();

    private DisplayUtil() {
    }

    public final void getRealSize(Display display, Point point) {
        display.getRealSize(point);
    }
}
