/*
 * Lets the user crop the image held in AppConfig.sourceBitmap and passes the result on to
 * EditActivity. onCreate loads that shared bitmap into the CropImageView when the view has none,
 * starts in square mode and routes every button to onClick, which changes the crop mode or the
 * rotation. The done button starts a crop that is saved to a cache file. The save callback reads
 * that file back, scales it against the screen size, stores the scaled copy in
 * AppConfig.sourceBitmap, then opens EditActivity and finishes. Back clears the shared bitmap and
 * finishes.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.IOException;

import unnamed.AppConfig;

public class Crop_activity extends Activity implements View.OnClickListener{

	private Button mBtnRatio34, mBtnRatio43, mBtnRatio169, mBtnCustom, mBtnFree;
	private Button mBtnFitImage, mBtnSquare1x1;
	private ImageView mBtnRotateLeft, mBtnRotateRight, mBtnDone;
	private CropImageView mCropImageView;
	private Button mBtnCircle;

	/**
	 * Every crop writes to the same file named cropped in the app cache folder, so each new crop
	 * replaces the previous one.
	 */
	public Uri getOutputUri() {
		return Uri.fromFile(new File(getApplicationContext().getCacheDir(), "cropped"));
	}

	/**
	 * Both callbacks are empty; the result is read back from the saved file in mSaveCallback
	 * instead of from the in-memory bitmap passed here.
	 */
	private final CropCallback mCropCallback = new CropCallback() {
		@Override
		public void onSuccess(Bitmap cropped) {
		}

		@Override
		public void onError() {
		}
	};

	private final SaveCallback mSaveCallback = new SaveCallback() {
		@Override
		public void onSuccess(Uri outputUri) {
			Bitmap croppedBitmap ;
		    try {
		        // Reads the cropped image back from the file that startCrop wrote to
		        // getOutputUri().
		        croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),outputUri);
		    } catch( IOException e ) {
		         croppedBitmap = null;
		         e.printStackTrace();
		         // On a read failure nothing else happens: the shared bitmap is left as it was and
		         // the activity stays open.
		         return;
		    }


		    AppConfig.sourceBitmap = null;

			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        Float screenWidth=(float)dm.widthPixels;
	        Float screenHeight=(float)dm.heightPixels;

	        // The image's width and height are stored in previewWidth and previewHeight, then
	        // scaled to the screen below.
	        AppConfig.previewWidth = croppedBitmap.getWidth();
    		AppConfig.previewHeight = croppedBitmap.getHeight();

    		// Both ratios come from the unscaled size, so each branch below can derive the second
    		// side from the first. Example: a 2000x1000 crop gives 2.0 and 0.5.
    		float widthToHeight = (AppConfig.previewWidth / AppConfig.previewHeight);
    		float heightToWidth = (AppConfig.previewHeight / AppConfig.previewWidth);

    		// Width is checked first. Example on a 1080x1920 screen: 2000x1000 becomes 1080x540;
    		// 800x2400 fits in width, so the height branch gives 1920x640.
    		if (AppConfig.previewWidth>screenWidth){
    			AppConfig.previewWidth = screenWidth;
    			AppConfig.previewHeight  = AppConfig.previewWidth * heightToWidth;
    		}else if (AppConfig.previewHeight>screenHeight){
    			AppConfig.previewHeight = screenHeight;
    			AppConfig.previewWidth = AppConfig.previewHeight * widthToHeight;
    		}else{
    			// A crop that fits both ways is still stretched to screen width: 500x400 becomes
    			// 1080x864, and 500x1500 becomes 1080x3240, taller than the screen.
    			AppConfig.previewWidth = screenWidth;
    			AppConfig.previewHeight  = AppConfig.previewWidth * heightToWidth;
    		}

            // The int casts drop fractions; the final false asks for scaling without bilinear
            // filtering.
            AppConfig.sourceBitmap = Bitmap.createScaledBitmap(croppedBitmap,(int)AppConfig.previewWidth, (int)AppConfig.previewHeight, false);


			Intent i = new Intent(Crop_activity.this,EditActivity.class);
			startActivity(i);
			// finish removes the crop screen, so back from EditActivity does not return here.
			finish();
		}

		@Override
		public void onError() {
		}
	};

	@Override
	public void onBackPressed(){
		AppConfig.sourceBitmap = null;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonFitImage:
				mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
				break;

			case R.id.button1_1:
				mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
				break;

			case R.id.button3_4:
				mCropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
				break;

			case R.id.button4_3:
				mCropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
				break;

			case R.id.button16_9:
				mCropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
				break;

			case R.id.buttonCustom:
				// Sets a fixed 7:5 ratio rather than one chosen by the user.
				mCropImageView.setCustomRatio(7, 5);
				break;

			case R.id.buttonFree:
				mCropImageView.setCropMode(CropImageView.CropMode.FREE);
				break;

			case R.id.buttonCircle:
				mCropImageView.setCropMode(CropImageView.CropMode.CIRCLE);
				break;

			case R.id.buttonRotateLeft:
				mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
				break;

			case R.id.buttonRotateRight:
				mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
				break;

			case R.id.buttonDone:
				// Cropping and saving are run by the library; EditActivity opens only from
				// mSaveCallback once the file has been written.
				mCropImageView.startCrop(getOutputUri(), mCropCallback, mSaveCallback);
				break;

			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);

		mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
		mBtnFitImage = (Button) findViewById(R.id.buttonFitImage);

		mBtnSquare1x1 = (Button) findViewById(R.id.button1_1);
		mBtnRatio34 = (Button) findViewById(R.id.button3_4);
		mBtnRatio43 = (Button) findViewById(R.id.button4_3);
		mBtnRatio169 = (Button) findViewById(R.id.button16_9);
		mBtnCustom = (Button) findViewById(R.id.buttonCustom);
		mBtnFree = (Button) findViewById(R.id.buttonFree);
		mBtnCircle = (Button) findViewById(R.id.buttonCircle);
		mBtnRotateLeft= (ImageView) findViewById(R.id.buttonRotateLeft);
		mBtnRotateRight= (ImageView) findViewById(R.id.buttonRotateRight);
		mBtnDone= (ImageView) findViewById(R.id.buttonDone);

		// The null check keeps a bitmap the view already holds instead of replacing it with the
		// shared one.
		if(mCropImageView.getImageBitmap()==null){
			mCropImageView.setImageBitmap(AppConfig.sourceBitmap);
		}


		mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);

		mBtnFitImage.setOnClickListener(this);

		mBtnSquare1x1.setOnClickListener(this);
		mBtnRatio34.setOnClickListener(this);
		mBtnRatio43.setOnClickListener(this);
		mBtnRatio169.setOnClickListener(this);
		mBtnCustom.setOnClickListener(this);
		mBtnFree.setOnClickListener(this);
		mBtnCircle.setOnClickListener(this);

		mBtnRotateLeft.setOnClickListener(this);
		mBtnRotateRight.setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
	}
}
