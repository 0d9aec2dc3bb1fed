// Stand-in for the GPU renderer's orientation filter: scales each frame to the render size, turns it by its quarter turns and shows it in the pipeline's view.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import project.android.imageprocessing.FastImageProcessingView;

public class OrientationFilter extends BaseFilter {
    private final FilterPipeline pipeline;
    private volatile int turns;
    private volatile int renderWidth;
    private volatile int renderHeight;

    public OrientationFilter(FilterPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void rotateClockwise(int quarterTurns) {
        turns = (turns + quarterTurns) % 4;
    }

    public void rotateCounterClockwise(int quarterTurns) {
        turns = (turns + 4 - quarterTurns % 4) % 4;
    }

    // The size before turning; 0 keeps the frame's own size.
    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    // The view is updated on its own thread, as requestRender may run on any thread.
    @Override
    void newFrame(Bitmap frame) {
        Matrix matrix = new Matrix();
        if (renderWidth > 0 && renderHeight > 0) {
            matrix.postScale((float) renderWidth / frame.getWidth(), (float) renderHeight / frame.getHeight());
        }
        matrix.postRotate(turns * 90);
        final Bitmap shown = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        final FastImageProcessingView view = pipeline.view;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(shown);
            }
        });
        sendToTargets(shown);
    }
}
