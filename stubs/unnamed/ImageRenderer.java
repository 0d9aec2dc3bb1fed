// Stand-in for the GPU renderer's image source: each render hands its bitmap to its targets.
package unnamed;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingView;

public class ImageRenderer extends RendererBase {
    private volatile Bitmap image;

    public ImageRenderer(FastImageProcessingView view, Bitmap image) {
        this.image = image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    // A renderer without an image has no frame to hand on.
    @Override
    void render() {
        Bitmap frame = image;
        if (frame != null) {
            sendToTargets(frame);
        }
    }
}
