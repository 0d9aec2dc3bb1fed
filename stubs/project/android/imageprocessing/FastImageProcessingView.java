// Stand-in for the GPU image-processing surface: an ImageView that shows the last frame its pipeline delivers, rendered on the CPU.
package project.android.imageprocessing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.FilterPipeline;

public class FastImageProcessingView extends ImageView {
    private FilterPipeline pipeline;

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A rendering surface fills its whole area.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setPipeline(FilterPipeline pipeline) {
        this.pipeline = pipeline;
    }

    // Renders one frame on the calling thread when the pipeline is started.
    public void requestRender() {
        if (pipeline != null) {
            pipeline.render(this);
        }
    }

    // Like a surface, it draws a frame when it gets its size.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestRender();
    }
}
