// Stand-in for the GPU renderer's callback filter: hands each frame to its listener on the rendering thread.
package unnamed;

import android.graphics.Bitmap;

public class CallbackFilter extends BaseFilter {
    public interface Listener {
        void onBitmapReady(Bitmap bitmap);
    }

    private final Listener listener;

    public CallbackFilter(Listener listener) {
        this.listener = listener;
    }

    @Override
    void newFrame(Bitmap frame) {
        listener.onBitmapReady(frame);
        sendToTargets(frame);
    }
}
