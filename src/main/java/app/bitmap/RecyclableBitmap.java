package app.bitmap;

import android.graphics.Bitmap;

public class RecyclableBitmap implements s1.v_2<Bitmap>, s1.r_2 {
    private final Bitmap bitmap;
    private final t1.d_2 bitmapPool;

    public RecyclableBitmap(Bitmap bitmap, t1.d_2 bitmapPool) {
        this.bitmap = l2.k_2.e(bitmap, "Bitmap must not be null");
        this.bitmapPool = l2.k_2.e(bitmapPool, "BitmapPool must not be null");
    }

    /**
     * Returns null for a null bitmap instead of throwing, so callers can pass a possibly missing
     * result straight through.
     */
    public static RecyclableBitmap create(Bitmap bitmap, t1.d_2 bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new RecyclableBitmap(bitmap, bitmapPool);
    }

    /**
     * Lets the platform build its drawing caches before the first draw.
     */
    @Override
    public void a() {
        bitmap.prepareToDraw();
    }

    @Override
    public int b() {
        return l2.l_2.g(bitmap);
    }

    @Override
    public Class<Bitmap> c() {
        return Bitmap.class;
    }

    /**
     * Release passes the bitmap to the pool given at construction.
     */
    @Override
    public void d() {
        bitmapPool.d(bitmap);
    }

    @Override
    public Bitmap get() {
        return bitmap;
    }
}
