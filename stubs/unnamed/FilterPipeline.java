// Stand-in for the GPU renderer's pipeline: while started, a render hands each root renderer's bitmap down its chain of targets.
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.FastImageProcessingView;

public class FilterPipeline {
    private final List<RendererBase> roots = new CopyOnWriteArrayList<RendererBase>();
    private volatile boolean rendering;
    volatile FastImageProcessingView view;

    public void addRootRenderer(RendererBase renderer) {
        roots.add(renderer);
    }

    public void removeRootRenderer(RendererBase renderer) {
        roots.remove(renderer);
    }

    public void startRendering() {
        rendering = true;
    }

    public void pauseRendering() {
        rendering = false;
    }

    public void addFilterToDestroy(BaseFilter filter) {
        filter.destroy();
    }

    // Called by the view's requestRender; one pass at a time, re-entered by callbacks that render again.
    public synchronized void render(FastImageProcessingView view) {
        this.view = view;
        if (rendering) {
            for (RendererBase root : roots) {
                root.render();
            }
        }
    }
}
