package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import jsn.viewcam.R;

public class AnimationHelper {

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * A short press: the view shrinks a little and springs back, 100 ms each way.
     */
    public static void animate(final View view) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }

    /**
     * A sticker still showing the begin-typing placeholder tells the user how to edit it.
     */
    public static void onFocusLost(TextSticker sticker) {
        String text = ((TextView) sticker.getInsideView()).getText().toString();
        if (text.equals(sticker.getContext().getString(R.string.begin_typing))) {
            sticker.showDoubleTapHint();
        }
    }
}
