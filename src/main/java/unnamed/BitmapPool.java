/*
 * Hands out previously decoded, still-mutable bitmaps that a new decode can write into instead of
 * allocating fresh memory. Candidates are held through soft references, so the garbage collector
 * may clear them. getReusableBitmap prunes cleared and immutable entries while it scans, and
 * canReuse judges fit by exact size before KitKat or by byte count from KitKat on.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Set;

public class BitmapPool {
    private static final Bitmap.CompressFormat defaultFormat = Bitmap.CompressFormat.JPEG;
    private Set<SoftReference<Bitmap>> reusableBitmaps;

    /**
     * Any config not listed, including a null config, falls through to 1 byte per pixel.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 1;
    }

    /**
     * Before KitKat, a candidate must match the decoded width and height exactly, with no
     * subsampling. From KitKat on it only needs enough memory: a 4000x3000 image at inSampleSize 4
     * decodes to 1000x750, which at 4 bytes per pixel needs 3,000,000 bytes. Any candidate whose
     * allocation is at least that large qualifies.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canReuse(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if(!AnimationHelper.isKitKatOrLater()) {
            return candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }

        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        int byteCount = width * height * bytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    protected Bitmap getReusableBitmap(BitmapFactory.Options options) {
        // This check runs outside the lock, and a null or empty pool simply yields null.
        if (reusableBitmaps == null || reusableBitmaps.isEmpty()) {
            return null;
        }

        Bitmap candidate;
        synchronized (reusableBitmaps) {
            final Iterator<SoftReference<Bitmap>> it = reusableBitmaps.iterator();
            while (it.hasNext()) {
                candidate = it.next().get();
                if (candidate == null || !candidate.isMutable()) {
                    it.remove();
                } else if (canReuse(candidate, options)) {
                    // The chosen bitmap is removed before it is returned, so it is handed to only
                    // one decode.
                    it.remove();
                    return candidate;
                }
            }
        }

        return null;
    }
}
