/*
 * Vertical colour strip that reports the colour under the finger to a listener while the user
 * presses or drags. The touch y is mapped into the palette bitmap's height and sampled at the
 * bitmap's horizontal centre, so the drawable must be a BitmapDrawable.
 */
package jsn.viewcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ColorPaletteView extends ImageView {
    private ColorChangedListener colorListener;

    public ColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setImageResource(R.drawable.color_palette);
    }

    public ColorChangedListener getOnColorChangedListener() {
        return colorListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener touches are not consumed.
        if (null == colorListener) return false;
        float y = event.getY();
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        int selectedColor = 0;
        try {
            // E.g. a 600 px tall view with a 300 px bitmap maps y=150 to row 75; a y outside the
            // bitmap makes getPixel throw, and the touch is rejected.
            selectedColor = bitmap.getPixel(bitmap.getWidth() / 2, (int) (y * ((float) bitmap.getHeight() / getHeight())));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
        // Non-opaque pixels and pure white are rejected, so palette gaps or background report
        // nothing.
        if (Color.alpha(selectedColor) != 255) return false;
        if (selectedColor == Color.WHITE) return false;
        switch (event.getAction()) {
            // DOWN falls through to MOVE, so both press and drag report the colour.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:

                colorListener.onColorPicked(selectedColor);
                return true;
            // Up, cancel and other actions are not consumed.
            default:
                return false;
        }
    }

    public void setOnColorChangedListener(ColorChangedListener listener) {
        colorListener = listener;
    }

    public interface ColorChangedListener {
        public void onColorPicked(int color);
    }
}
