package app.bitmap;

import android.graphics.Bitmap;

public final class BitmapResourceDecoder
        implements q1.j_2<Bitmap, Bitmap> {

    /**
     * Wraps the source as is; width, height and options are ignored, so no scaling happens here.
     */
    @Override
    public s1.v_2<Bitmap> a(Bitmap source, int width, int height, q1.h_2 options) {
        return new BitmapResource(source);
    }

    /**
     * Accepts every bitmap regardless of options.
     */
    @Override
    public boolean b(Bitmap bitmap, q1.h_2 options) {
        return true;
    }

    private static final class BitmapResource implements s1.v_2<Bitmap> {

        private final Bitmap bitmap;

        BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int b() {
            return l2.l_2.g(bitmap);
        }

        /**
         * Release neither recycles the bitmap nor returns it to any pool.
         */
        @Override
        public void d() {
            // Do nothing.
        }

        @Override
        public Class<Bitmap> c() {
            return Bitmap.class;
        }
    }
}
