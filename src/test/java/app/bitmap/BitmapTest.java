/*
 * Robolectric tests for the app.bitmap decoder and transformation and for the app.window helpers.
 * The decoder test wraps a 640 by 480 bitmap as a Glide Resource and checks it is not recycled
 * with the resource. The transformation test resizes through a Glide-installed LruBitmapPool to
 * see where the new bitmap goes on recycle. The window test compares helper results with a
 * Robolectric activity's display.
 */
package app.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.DisplayCutout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.window.DisplayCutoutUtil;
import app.window.DisplayUtil;
import app.window.MultiWindowUtil;
import app.window.WindowMetricsUtil;

@RunWith(RobolectricTestRunner.class)
public class BitmapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * ARGB_8888 stores four bytes per pixel, which the size check relies on.
     */
    private final Bitmap source = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    /**
     * Shared by the tests. The 1 by 1 sizes are the test's own choice, yet the assertions show the
     * resource still holds the full 640 by 480 source.
     */
    private final Resource<Bitmap> resource = new BitmapResourceDecoder().decode(source, 1, 1, new Options());

    /**
     * Keeps the bitmap when the size is the source's, else makes a new one of the asked size.
     */
    private final BitmapTransformation resize = new BitmapTransformation() {
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Returning the input bitmap when the size already matches is what lets the
            // transformation test expect the original resource back.
            return outWidth == toTransform.getWidth() && outHeight == toTransform.getHeight()
                    ? toTransform : Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void updateDiskCacheKey(java.security.MessageDigest messageDigest) {
        }
    };

    @Test
    public void decoderWrapsSourceAndReleasesNothing() {
        assertTrue(new BitmapResourceDecoder().handles(source, new Options()));
        assertSame(source, resource.get());
        // 640 × 480 pixels × 4 bytes = 1,228,800 bytes, the bitmap's whole pixel memory.
        assertEquals(640 * 480 * 4, resource.getSize());
        resource.recycle();
        // Recycling the resource must leave the wrapped bitmap usable.
        assertFalse(source.isRecycled());
    }

    @Test
    public void transformationSizesAndResources() {
        // 64 << 20 is 67,108,864 bytes, far above the 768,000 bytes of a 640 by 300 bitmap, so the
        // pool has room to keep it.
        BitmapPool pool = new LruBitmapPool(64 << 20);
        // Installs this pool in the Glide singleton, the pool the recycled resource is expected to
        // reach.
        Glide.init(app, new GlideBuilder().setBitmapPool(pool));
        assertThrows(IllegalArgumentException.class, () -> resize.transform(app, resource, 0, 300));
        // Integer.MIN_VALUE in both sizes yields the source's own 640 by 480, so the anonymous
        // transform returns its input and the same resource comes back.
        assertSame(resource, resize.transform(app, resource, Integer.MIN_VALUE, Integer.MIN_VALUE));

        // Only the width is Integer.MIN_VALUE, so it takes the source width 640 while the height
        // is 300, and transform makes a new 640 by 300 bitmap.
        Resource<Bitmap> resized = resize.transform(app, resource, Integer.MIN_VALUE, 300);
        Bitmap bitmap = resized.get();
        assertEquals(640, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        resized.recycle();
        // Recycling put the new bitmap into the pool, so asking the pool for that size and config
        // returns the very same object.
        assertSame(bitmap, pool.get(640, 300, Bitmap.Config.ARGB_8888));
        // Resets the Glide singleton so this pool does not carry over into other tests.
        Glide.tearDown();
    }

    @Test
    public void windowHelpersReadTheDisplay() {
        // setup() drives the activity through create, start and resume, so it has a window manager
        // and display.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Point size = new Point();
        DisplayUtil.INSTANCE.getRealSize(activity.getWindowManager().getDefaultDisplay(), size);
        // A single-window activity's bounds are expected to span the full real display size from
        // the origin.
        assertEquals(new Rect(0, 0, size.x, size.y), WindowMetricsUtil.INSTANCE.getWindowBounds(activity));
        assertFalse(MultiWindowUtil.INSTANCE.isInMultiWindowMode(activity));
        // Insets.of takes left, top, right and bottom, so the safe insets are left 1 and bottom 4.
        // The four bounding rects are left null.
        DisplayCutout cutout = new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null);
        assertEquals(1, DisplayCutoutUtil.INSTANCE.getSafeInsetLeft(cutout));
        assertEquals(4, DisplayCutoutUtil.INSTANCE.getSafeInsetBottom(cutout));
    }
}
