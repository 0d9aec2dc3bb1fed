// Stand-in for the cropping library's view: shows a bitmap with a centred crop frame of the chosen ratio, rotates it, and crops and saves for real.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

/**
 * The crop frame cannot be moved or resized by touch here; it always stays the largest centred
 * frame of the mode's ratio, whereas the library's view lets the user drag and resize it.
 */
public class CropImageView extends ImageView {
    public enum CropMode { FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_16_9, FREE, CIRCLE, CUSTOM }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    private CropMode mode = CropMode.FIT_IMAGE;
    private int customWidth = 1;
    private int customHeight = 1;
    // The crop frame in bitmap pixels.
    private Rect frame;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateFrame();
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        updateFrame();
    }

    public void setCustomRatio(int width, int height) {
        customWidth = width;
        customHeight = height;
        setCropMode(CropMode.CUSTOM);
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    // The largest frame of the mode's ratio, centred in the image; FREE and FIT_IMAGE take the whole image.
    private void updateFrame() {
        frame = null;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int rw = w, rh = h;
            switch (mode) {
                case SQUARE:
                case CIRCLE:
                    rw = 1; rh = 1;
                    break;
                case RATIO_3_4:
                    rw = 3; rh = 4;
                    break;
                case RATIO_4_3:
                    rw = 4; rh = 3;
                    break;
                case RATIO_16_9:
                    rw = 16; rh = 9;
                    break;
                case CUSTOM:
                    rw = customWidth; rh = customHeight;
                    break;
                default:
                    break;
            }
            int fw = w, fh = h;
            if ((long) w * rh > (long) h * rw) {
                fw = (int) ((long) h * rw / rh);
            } else {
                fh = (int) ((long) w * rh / rw);
            }
            frame = new Rect((w - fw) / 2, (h - fh) / 2, (w - fw) / 2 + fw, (h - fh) / 2 + fh);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            RectF shown = new RectF(frame);
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
            if (mode == CropMode.CIRCLE) {
                canvas.drawOval(shown, framePaint);
            } else {
                canvas.drawRect(shown, framePaint);
            }
        }
    }

    // Crops the frame out of the bitmap (a circle keeps only the pixels inside it), writes it as PNG
    // to the Uri and tells both callbacks, or calls both onError when that fails.
    public void startCrop(Uri uri, CropCallback cropCallback, SaveCallback saveCallback) {
        // Cropping, saving and both callbacks all run on the calling thread before this method
        // returns. The library instead crops and saves in the background and reports to the
        // callbacks later.
        Bitmap cropped;
        try {
            cropped = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
            if (mode == CropMode.CIRCLE) {
                Bitmap round = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(round);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                canvas.drawOval(new RectF(0, 0, frame.width(), frame.height()), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(cropped, 0, 0, paint);
                cropped = round;
            }
            // A file Uri is written directly, as a content resolver would.
            OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath())
                    : getContext().getContentResolver().openOutputStream(uri);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            cropCallback.onError();
            saveCallback.onError();
            return;
        }
        cropCallback.onSuccess(cropped);
        saveCallback.onSuccess(uri);
    }
}
