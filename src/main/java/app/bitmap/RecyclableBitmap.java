/*
 * Wraps a Bitmap as a Glide resource whose size is the bitmap's byte count and whose release puts
 * the bitmap into a BitmapPool for reuse.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

public class RecyclableBitmap implements Resource<Bitmap>, Initializable {
    private final Bitmap bitmap;
    private final BitmapPool bitmapPool;

    public RecyclableBitmap(Bitmap bitmap, BitmapPool bitmapPool) {
        this.bitmap = Preconditions.checkNotNull(bitmap, "Bitmap must not be null");
        this.bitmapPool = Preconditions.checkNotNull(bitmapPool, "BitmapPool must not be null");
    }

    /**
     * Unlike the constructor, a null bitmap yields null instead of an exception, while a null pool
     * still throws.
     */
    public static RecyclableBitmap create(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new RecyclableBitmap(bitmap, bitmapPool);
    }

    @Override
    public void initialize() {
        // Lets Android prepare the bitmap's drawing data before its first draw.
        bitmap.prepareToDraw();
    }

    @Override
    public int getSize() {
        return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @Override
    public void recycle() {
        // After this the pool owns the bitmap and may reuse it, so holders of get() must not keep
        // drawing it.
        bitmapPool.put(bitmap);
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }
}
