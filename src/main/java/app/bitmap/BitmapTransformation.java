/*
 * Base for Glide bitmap transformations: it checks the requested size, resolves Integer.MIN_VALUE
 * (Glide's Target.SIZE_ORIGINAL) to the source's own dimension, and passes the source and the
 * app-wide BitmapPool to a subclass's transform. A new result bitmap is wrapped so it goes back to
 * the pool when released.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    @Override
    public final Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int requestedWidth, int requestedHeight) {

        if (!Util.isValidDimensions(requestedWidth, requestedHeight)) {
            throw new IllegalArgumentException(
                    "Cannot apply transformation on width: " + requestedWidth + " or height: " + requestedHeight
                            + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Each axis is resolved on its own; for example, MIN_VALUE x 200 on a 640x480 source gives
        // outWidth 640 and outHeight 200.
        int outWidth = (requestedWidth == Integer.MIN_VALUE) ? toTransform.getWidth() : requestedWidth;
        int outHeight = (requestedHeight == Integer.MIN_VALUE) ? toTransform.getHeight() : requestedHeight;

        Bitmap transformed = transform(bitmapPool, toTransform, outWidth, outHeight);

        final Resource<Bitmap> result;

        // When the subclass returns its input, the original resource is reused instead of being
        // wrapped a second time.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            // create returns null if the subclass returned null.
            result = RecyclableBitmap.create(transformed, bitmapPool);
        }
        return result;
    }


    /**
     * Subclasses may take the output bitmap from the pool and return it, or return toTransform to
     * signal no change.
     */
    protected abstract Bitmap transform(BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight);
}
