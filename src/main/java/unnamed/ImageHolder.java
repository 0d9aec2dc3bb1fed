/*
 * Keeps a single map from key to bitmap for the whole process; it is created on the first
 * getInstance call, and entries stay until they are replaced.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Process-wide holder that hands bitmaps between activities by key, such as a captured photo under
 * "main_image".
 */
public class ImageHolder {
    private static ImageHolder instance;
    private final BitmapCache bitmapCache = new BitmapCache();

    public static ImageHolder getInstance() {
        if (instance == null) {
            instance = new ImageHolder();
        }
        return instance;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public static class BitmapCache {
        private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

        public Bitmap getBitmap(String key) {
            return bitmaps.get(key);
        }

        /**
         * Storing null under a key makes getBitmap return null for it again, which is how a held
         * image is cleared.
         */
        public void putBitmap(String key, Bitmap bitmap) {
            bitmaps.put(key, bitmap);
        }
    }
}
