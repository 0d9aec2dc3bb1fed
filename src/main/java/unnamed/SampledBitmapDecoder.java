package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SampledBitmapDecoder extends BitmapDecoderBase {
    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
     * bitmaps using the decode* methods from {@link BitmapFactory}. This implementation calculates
     * the closest inSampleSize that will result in the final decoded bitmap having a width and
     * height equal to or larger than the requested width and height.
     *
     * @param options   An options object with out* params already populated (run through a decode*
     *                  method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: 4000x3000 with 1000x750 requested gives halves of 2000x1500. Both exceed the
        // request, so the size becomes 2. Then 2000/2 = 1000 is not above 1000, so the result is 2
        // and the decode is 2000x1500.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubles only while both halved sides stay above the request. The result is a power
            // of two that never shrinks below the requested size.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight, BitmapPool pool) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Must follow the inSampleSize step, because reuse is checked against the sampled size.
        applyReusableBitmap(options, pool);

        options.inJustDecodeBounds = false;

			// Returns null when the file is missing or cannot be decoded.
			return BitmapFactory.decodeFile(filePath, options);

    }

    private static void applyReusableBitmap(BitmapFactory.Options options, BitmapPool pool) {
        // Mutable output is required, because the pool only hands out mutable bitmaps for reuse.
        options.inMutable = true;

        if (pool != null) {
            Bitmap inBitmap = pool.getReusableBitmap(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }
}
