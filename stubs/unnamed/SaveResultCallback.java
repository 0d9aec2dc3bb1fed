// Stand-in for the cropping library's callback told where the cropped image was saved.
package unnamed;

import android.net.Uri;

public interface SaveResultCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
