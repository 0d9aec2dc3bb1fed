// Stand-in for the GPU renderer's filter: it passes each frame on to its targets unchanged.
package unnamed;

import android.graphics.Bitmap;

public class BaseFilter extends RendererBase {
    void newFrame(Bitmap frame) {
        sendToTargets(frame);
    }

    public void destroy() {
        targets.clear();
    }
}
