// Stand-in for the cropping library's callback that receives the cropped bitmap.
package unnamed;

import android.graphics.Bitmap;

public interface CropResultCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
