/*
 * Passes an already decoded Bitmap through Glide's decode step as is, wrapping it in a Resource
 * that reports the bitmap's byte size but releases nothing.
 */
package app.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

public final class BitmapResourceDecoder
        implements ResourceDecoder<Bitmap, Bitmap> {

    @Override
    public Resource<Bitmap> decode(Bitmap source, int width, int height, Options options) {
        // Requested width, height and options are ignored, so the result is the source at its own
        // size with no scaling.
        return new BitmapResource(source);
    }

    @Override
    public boolean handles(Bitmap bitmap, Options options) {
        // Accepts every bitmap, so this decoder never declines a source.
        return true;
    }

    private static final class BitmapResource implements Resource<Bitmap> {

        private final Bitmap bitmap;

        BitmapResource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap get() {
            return bitmap;
        }

        @Override
        public int getSize() {
            return Util.getBitmapByteSize(bitmap);
        }

        /**
         * Unlike RecyclableBitmap, the bitmap is not handed to any BitmapPool here, so it stays
         * usable after release.
         */
        @Override
        public void recycle() {
            // Do nothing.
        }

        @Override
        public Class<Bitmap> getResourceClass() {
            return Bitmap.class;
        }
    }
}
