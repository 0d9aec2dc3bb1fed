package com.apperto.piclabapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import unnamed.ImageHolder;
import unnamed.ImageUtils;

/**
 * Takes a photo with the system camera, scales it to extra_req_width keeping its aspect ratio and
 * leaves it in ImageHolder under "main_image".
 */
public class CaptureActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    private File getPhotoFile() {
        return new File(getCacheDir(), "capture.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the camera's result.
        if (savedInstanceState == null) {
            File file = getPhotoFile();
            file.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes through this app's file provider: a file address may not leave the app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "jsn.viewcam.fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK) {
            int reqWidth = getIntent().getIntExtra("extra_req_width", 0);
            File file = getPhotoFile();
            try {
                if (file.length() > 0) {
                    bitmap = ImageUtils.loadOrientedBitmap(file.getAbsolutePath(), reqWidth, reqWidth);
                } else if (data != null) {
                    // Without a written file the camera returns only a small "data" bitmap.
                    bitmap = (Bitmap) data.getParcelableExtra("data");
                }
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap != null && reqWidth > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth,
                        Math.max(1, bitmap.getHeight() * reqWidth / bitmap.getWidth()), true);
            }
        }
        if (bitmap != null) {
            ImageHolder.getInstance().getBitmapCache().putBitmap("main_image", bitmap);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
