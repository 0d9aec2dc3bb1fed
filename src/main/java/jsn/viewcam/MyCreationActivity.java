/*
 * Gallery of images saved by the app. On create it lists every regular file in the folder named
 * AppConfig.appName on external storage and shows the files in a grid. Tapping one decodes it,
 * puts the bitmap and its path into AppConfig and opens Share_activity. The ad container is shown
 * and loaded only when a network is present, and back and both header buttons start Splash.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.CreationGridAdapter;

public class MyCreationActivity extends Activity {

	GridView gridView;
	ArrayList<String> photoPaths;
	CreationGridAdapter adapter;
	TextView emptyView;
	private ImageView homeButton,backButton;
	private Bitmap selectedBitmap;
	private File tempPhotoFile;

	@Override
	public void onBackPressed(){
		// Starts Splash without calling finish, so this activity remains in the back stack.
		startActivity(new Intent(getApplicationContext(),Splash.class));


	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_creation);
		emptyView = (TextView) findViewById(R.id.img_mycreation);

		photoPaths = new ArrayList<>();
		gridView = (GridView)findViewById(R.id.grv_mycreation);
		backButton = (ImageView)findViewById(R.id.img_back);
		homeButton = (ImageView)findViewById(R.id.img_home);
		// The adapter is built on photoPaths; the emptiness check at the end reads photoPaths
		// after files are added through the adapter.
		adapter = new CreationGridAdapter(this,R.layout.grid_mycreation_gridadpater, photoPaths);
		adapter.notifyDataSetChanged();
		gridView.setAdapter(adapter);

		LinearLayout adContainer=(LinearLayout)findViewById(R.id.adviewer);
		if(AppConfig.isNetworkAvailable(MyCreationActivity.this)){
			adContainer.setVisibility(View.VISIBLE);
			NativeExpressAdView adView=(NativeExpressAdView)findViewById(R.id.adView1);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		else{
			adContainer.setVisibility(View.GONE);
		}






		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} else {
			tempPhotoFile = new File(this.getFilesDir(), "temp_photo.jpg");
		}



		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent splashIntent = new Intent(getApplicationContext(), Splash.class);
				startActivity(splashIntent);


			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent splashIntent = new Intent(getApplicationContext(), Splash.class);
				startActivity(splashIntent);

			}
		});


		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), Share_activity.class);
				// Decodes the whole file at full size on each tap; the same path is stored in both
				// filePath and savedPath.
				selectedBitmap = BitmapFactory.decodeFile(photoPaths.get(position));
				AppConfig.thumbnailBitmap = selectedBitmap;
				AppConfig.filePath = photoPaths.get(position);
				AppConfig.savedPath = AppConfig.filePath;
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		try {
			String root = Environment.getExternalStorageDirectory()
					.toString();// get root path
			File myDir = new File(root + "/"+AppConfig.appName);
			// mkdirs creates the folder when it is absent, so a first run lists an empty folder.
			myDir.mkdirs();
			String path =Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+AppConfig.appName;
			File f = new File(path);
			// Subfolders are skipped; if listFiles returns null the loop throws, the catch
			// swallows it and the grid stays empty.
			File[] files = f.listFiles();
			for (File currentFile : files) {
				if (!currentFile.isDirectory()) {
					adapter.add(currentFile.getAbsolutePath());
				}
			}
		} catch (Exception e) {
		}

		// The placeholder is visible only when no file was found.
		if (!photoPaths.isEmpty()) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}




	}
}
