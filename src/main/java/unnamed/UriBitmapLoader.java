package unnamed;

import android.content.Intent;
import android.provider.MediaStore;

public class UriBitmapLoader {

    /**
     * The gallery picker for images; the result's data is the picked image's address.
     */
    public static Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
