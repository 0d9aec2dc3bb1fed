/*
 * Lets a picture inside a frame be panned and zoomed. It starts in the center-crop placement. The
 * first touch copies that placement into its own matrix and switches to matrix mode; after that,
 * drags and pinches edit the matrix and applyMatrix clamps it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A collage frame's picture: one finger moves it, two fingers zoom it, a tap clicks the view.
 * Scales are relative to the picture fitting the view's width, as CollageView computes its limits.
 */
public class ScalableImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    /**
     * These are multiples of the fit-width scale, not of the picture's own size.
     */
    private float minScale = 1f, maxScale = 4f;
    private float lastX, lastY, downX, downY;
    /**
     * dragged becomes true once a gesture moves past the touch slop or uses a second finger; it
     * stops the gesture from counting as a click.
     */
    private boolean dragged, recycle;

    public ScalableImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The fit-width scale: a 300 px wide view with a 600 px picture gives 0.5, so the
                // default limits of 1 and 4 allow scales from 0.5 to 2.0.
                float base = (float) getWidth() / getImageWidth();
                float current = currentScale();
                float target = Math.max(minScale * base, Math.min(maxScale * base, current * detector.getScaleFactor()));
                // Multiplying by the ratio makes the result equal target, and the scaling is
                // centred on the fingers' focus point.
                matrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public int getImageWidth() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    public int getImageHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    /**
     * The picture's displayed width, e.g. a 400x200 picture center-cropped into 300x300 shows 600.
     */
    public int getScaledWidth() {
        return Math.round(getImageWidth() * currentScale());
    }

    private float currentScale() {
        (getScaleType() == ScaleType.MATRIX ? matrix : getImageMatrix()).getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Keeps the picture covering the view, or centred along a side where it is smaller.
    private void applyMatrix() {
        matrix.getValues(values);
        float w = getImageWidth() * values[Matrix.MSCALE_X], h = getImageHeight() * values[Matrix.MSCALE_Y];
        float x = values[Matrix.MTRANS_X], y = values[Matrix.MTRANS_Y];
        // A picture shown 600 wide in a 300 view with x = 50 is moved by -50, so its left edge
        // meets the view's edge. A picture shown 200 wide is centred by moving it to x = 50.
        float dx = w < getWidth() ? (getWidth() - w) / 2 - x : Math.min(0, Math.max(getWidth() - w, x)) - x;
        float dy = h < getHeight() ? (getHeight() - h) / 2 - y : Math.min(0, Math.max(getHeight() - h, y)) - y;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        if (getScaleType() != ScaleType.MATRIX) {
            // Starts from where the center-crop placement drew the picture.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        // The detector sees every event first, so a pinch updates the matrix before the move case
        // reads isInProgress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) dragged = true;
                // Panning uses the change since the last event, and only with one finger and no
                // pinch under way.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && dragged) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // These are updated on every move, even during a pinch, so a pan resumed
                // afterwards does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continues the drag from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that used one finger and never moved past the slop counts as a tap.
                if (!dragged) performClick();
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resized frame (margin change) gets the center-crop placement again.
        if (getScaleType() == ScaleType.MATRIX) setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With recycle set, the view treats the bitmap as its own, so nothing else may draw it
        // after detaching. The drawable is cleared first so that the view no longer refers to a
        // freed bitmap.
        if (recycle && getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            setImageDrawable(null);
            bitmap.recycle();
        }
    }
}
