/*
 * Draws a download's progress as a ring and reports its life cycle to one listener. startProgress
 * resets and shows the ring. setProgress and showError redraw it and call the listener at once,
 * then post onFinished to the view's queue, so onSucceeded or onFailed comes before onFinished.
 */
package jsn.viewcam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a download's progress (0 to 100) and turns red on an error.
 */
public class CustomProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The percentage drawn as the arc; it is capped at 100 from above only.
     */
    private int progress;
    /**
     * Set by showError and cleared by startProgress; while it is set, the whole ring is drawn red.
     */
    private boolean error;
    private OnProgressUpdateListener listener;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        this.listener = listener;
    }

    public void startProgress() {
        error = false;
        progress = 0;
        setVisibility(VISIBLE);
        invalidate();
        if (listener != null) listener.onStarted();
    }

    public void setProgress(int value) {
        int old = progress;
        // Going from 80 to 100 reports success once; a later call with 100 or 150 finds old
        // already at 100 and reports only the update.
        progress = Math.min(value, 100);
        invalidate();
        if (listener != null) listener.onProgressUpdate(progress);
        if (progress >= 100 && old < 100) {
            if (listener != null) listener.onSucceeded();
            postFinished();
        }
    }

    public void showError() {
        error = true;
        invalidate();
        if (listener != null) listener.onFailed();
        postFinished();
    }

    // onFinished runs after the caller's current code, so state it sets right after (such as a
    // failure flag) is already visible to the listener.
    private void postFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFinished();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and at least 2 px: a 100x80 view gets 8, and
        // the oval is inset by 8 on each side.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x55FFFFFF);
        canvas.drawOval(oval, paint);
        paint.setColor(error ? Color.RED : Color.WHITE);
        // The arc starts at 12 o'clock (-90 degrees); a progress of 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, error ? 360 : 360f * progress / 100, false, paint);
    }

    public interface OnProgressUpdateListener {
        void onStarted();

        void onProgressUpdate(float progress);

        void onFinished();

        void onSucceeded();

        void onFailed();

        void onManualStarted();

        void onManualEnded();
    }
}
