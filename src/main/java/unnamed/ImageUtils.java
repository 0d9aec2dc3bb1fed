/*
 * Bitmap helpers: dp-to-pixel conversion, decoding a file or content URI at a requested size and
 * turning it upright from its EXIF orientation tag, rotation with a reduced-size fallback when
 * memory runs out, and a screen blend of two bitmaps. loadBitmap resolves the URI to a path and
 * hands it to loadOrientedBitmap. That method decodes the file, reads the tag and passes the angle
 * to rotateBitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;

public class ImageUtils {
  /**
   * Multiplies by the screen's physical horizontal dpi divided by 160, so 68 dp at 320 xdpi gives
   * 136 px. Any exception, including a null context, leaves the result at -1.
   */
  public static int dpToPx(final Context context, final int dp) {
    int result = -1;
    try {
      result =
          Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    } catch (Exception ex) {
      // Keep result as -1.
    }
    return result;
  }

  public static android.graphics.Bitmap loadBitmap(Context context, Uri uri, int width, int height)
      throws IOException {
    return loadOrientedBitmap(UriUtils.getPath(context, uri), width, height);
  }

  /**
   * Returns the input itself when angle is 0 or bitmap is null. Returns null when both the
   * full-size attempt and the half-size attempt run out of memory.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
    Bitmap result = bitmap;
    if ((angle == 0) || (result == null)) {
      return result;
    }
    Matrix rotationMatrix = new Matrix();
    rotationMatrix.postRotate(angle);
    try {
      result =
          Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotationMatrix,
              true);
    } catch (OutOfMemoryError e) {
      try {
        Log.e("DesignUtils", e.getMessage() + ": While trying rotating.");
        // Scaling after the rotation halves both output dimensions, so 4000 × 3000 rotated by 90
        // becomes 1500 × 2000.
        rotationMatrix.postScale(0.5f, 0.5f);
        result =
            Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotationMatrix,
                true);
      } catch (OutOfMemoryError oom) {
        result = null;
      }
    }

    return result;
  }

  /**
   * Applies <tt>overlay</tt> on <tt>base</tt> using Screen blend mode.
   *
   * @param base the bitmap base
   * @param overlay the bitmap to apply as overlay
   * @return the applied image.
   */
  public static Bitmap screenBlend(Bitmap base, Bitmap overlay) {
    // A bitmap whose config cannot be reported falls back to ARGB_8888, so createBitmap still gets
    // a valid config.
    Bitmap.Config config = base.getConfig();
    if (config == null) {
      config = Bitmap.Config.ARGB_8888;
    }
    Bitmap destination = Bitmap.createBitmap(base.getWidth(), base.getHeight(), config);
    Canvas c = new Canvas(destination);
    c.drawBitmap(base, 0, 0, null);
    Paint paint = new Paint();
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    // The overlay is stretched to exactly the base size without filtering, so the shader lines up
    // pixel for pixel with the base.
    Bitmap top =
        Bitmap.createScaledBitmap(overlay, base.getWidth(), base.getHeight(), false);
    paint.setShader(new BitmapShader(top, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    // Filling the whole rect in SCREEN mode combines each overlay pixel with the base pixel
    // already drawn on the canvas, which lightens the result.
    c.drawRect(0, 0, base.getWidth(), base.getHeight(), paint);
    return destination;
  }

  public static Bitmap loadOrientedBitmap(String filename, int desiredWidth, int desiredHeight)
      throws IOException {
    // The desired size goes to the decoder before any rotation, so a 90 or 270 degree rotation
    // swaps the width and height of the bitmap it returns.
    Bitmap result =
        SampledBitmapDecoder.decodeSampledBitmap(filename, desiredWidth, desiredHeight, null);
    // ExifInterface throws IOException if the file cannot be read, and that exception propagates
    // to the caller.
    ExifInterface exif = new ExifInterface(filename);
    // The three rotations turn the bitmap clockwise. Normal, the default when the tag is missing,
    // and the mirrored codes leave it unrotated.
    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    int orientationInDegree = 0;
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        orientationInDegree = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        orientationInDegree = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        orientationInDegree = 270;
        break;
    }
    result = rotateBitmap(result, orientationInDegree);
    return result;
  }

}
