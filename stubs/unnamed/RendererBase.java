// Stand-in for the GPU renderer's frame source: it hands each frame to its targets.
package unnamed;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RendererBase {
    // Copy-on-write: targets removed by a callback during a pass don't disturb the pass.
    final List<BaseFilter> targets = new CopyOnWriteArrayList<BaseFilter>();

    public void addTarget(BaseFilter target) {
        targets.add(target);
    }

    public void removeTarget(BaseFilter target) {
        targets.remove(target);
    }

    void render() {
    }

    void sendToTargets(Bitmap frame) {
        for (BaseFilter target : targets) {
            target.newFrame(frame);
        }
    }
}
