/*
 * Shows the image stored at AppConfig.filePath with its path, adds a banner ad only when a network
 * is available, and lets the user send a file to another app. The Facebook, Twitter and Instagram
 * buttons each check that the app's package is installed, build an ACTION_SEND intent carrying a
 * file Uri, search the activities that accept it and launch the first one whose class name
 * contains that service's keyword. The More button opens the system chooser instead. Every share
 * path picks the file the same way: AppConfig.savedPath while the static AppConfig.thumbnailBitmap
 * is set, AppConfig.filePath otherwise.
 */
package jsn.viewcam;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

import unnamed.AppConfig;

/**
 * The share intent, target component and activity info are kept as fields, and every share click
 * overwrites them, so they only describe the most recent attempt.
 */
public class Share_activity extends Activity {
    ImageView photoView;
    private Bitmap photoBitmap;
    private Bitmap decodedBitmap;
    private Uri photoUri;
    Intent shareIntent;
    ComponentName launchComponent;
    ActivityInfo targetActivity;
    ImageView fbButton,moreButton,twitterButton,instagramButton,backButton,homeButton;

	TextView pathView;
    @Override
    protected void onDestroy() {
		// Clears the static thumbnail held in AppConfig, so any later share null check chooses
		// AppConfig.filePath unless the field is set again.
		AppConfig.thumbnailBitmap=null;
		decodedBitmap = null;

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);



        // With a network, a banner AdView is built in code, given the unit id from AppConfig and
        // added to the adView container. Offline, the container is set to GONE so it takes no
        // space in the layout.
        if (AppConfig.isNetworkAvailable(Share_activity.this)) {
            RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.adView);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.bannerAdUnitId);

            adContainer.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } else {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);

            adContainer.setVisibility(View.GONE);
        }

        fbButton=(ImageView)findViewById(R.id.img_fb);
        twitterButton=(ImageView)findViewById(R.id.img_twitter);
        instagramButton=(ImageView)findViewById(R.id.img_instagram);
        moreButton=(ImageView)findViewById(R.id.img_more);
        backButton=(ImageView)findViewById(R.id.imgback_share);
        homeButton=(ImageView)findViewById(R.id.img_home);

        photoView=(ImageView)findViewById(R.id.imgphoto);
		pathView=(TextView)findViewById(R.id.text_path);

        // BitmapFactory.decodeFile returns null when the file is missing or is not a decodable
        // image, and the ImageView then shows nothing. The path text below is still set.
        photoBitmap = BitmapFactory.decodeFile(AppConfig.filePath);
        photoView.setImageBitmap(photoBitmap);

		// The label always shows AppConfig.filePath, even when a share would send
		// AppConfig.savedPath.
		pathView.setText(AppConfig.filePath);




	        decodedBitmap = BitmapFactory.decodeFile(AppConfig.filePath);






        // Nothing is tried unless com.facebook.katana is installed. Any exception inside the try
        // is swallowed without a message to the user.
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isAppInstalled("com.facebook.katana")){
                    try {

						// Example: with thumbnailBitmap null, the Uri is a file Uri for
						// AppConfig.filePath. With any bitmap present, it is built from
						// AppConfig.savedPath instead.
						if(AppConfig.thumbnailBitmap==null){

						photoUri = Uri.fromFile(new File(AppConfig.filePath));
						}
						else
						{
								photoUri = Uri.fromFile(new File(AppConfig.savedPath));
						}
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                 shareIntent.setType("image/png/*");
                 shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    // queryIntentActivities lists every activity that accepts this send intent.
                    // The loop launches only the first whose class name contains "facebook"; if
                    // none matches, no activity starts and no toast appears.
                    List<ResolveInfo> resInfo = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
                    for(final ResolveInfo info : resInfo){

                        if(info.activityInfo.name.contains("facebook")){
                            targetActivity = info.activityInfo;
                            launchComponent = new ComponentName(targetActivity.applicationInfo.packageName, targetActivity.name);
                            // Setting the component makes the intent explicit, so the matched
                            // activity opens directly without a chooser. FLAG_ACTIVITY_NEW_TASK
                            // starts it as a new task.
                            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareIntent.setComponent(launchComponent);
                            Toast.makeText(getApplicationContext(),"Share With Facebook",Toast.LENGTH_SHORT).show();
                            v.getContext().startActivity(shareIntent);
                            // Stops after the first match so that only one activity is launched.
                            break;
                        }
                    }

                        }
                    catch (Exception e)
                    {
					}
                }
                else Toast.makeText(getApplicationContext(),"Facebook is not installed...",Toast.LENGTH_SHORT).show();
            }
        });
        // Follows the same flow as the Facebook button, keyed on the package com.twitter.android
        // and the class-name keyword "twitter".
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAppInstalled("com.twitter.android")){
                    try {
						if(AppConfig.thumbnailBitmap==null){

							photoUri = Uri.fromFile(new File(AppConfig.filePath));
						}
						else
						{
								photoUri = Uri.fromFile(new File(AppConfig.savedPath));
						}
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                        List<ResolveInfo> resInfo = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
                        for(final ResolveInfo info : resInfo){

                            if(info.activityInfo.name.contains("twitter")){
                                targetActivity = info.activityInfo;
                                launchComponent = new ComponentName(targetActivity.applicationInfo.packageName, targetActivity.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // Unlike the Facebook handler, this also adds
                                // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, which lets the system reset
                                // an existing task of that app when it brings the task forward.
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                shareIntent.setComponent(launchComponent);
                                Toast.makeText(getApplicationContext(),"Share With Twitter",Toast.LENGTH_SHORT).show();
                                v.getContext().startActivity(shareIntent);
                                break;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                    }
                }
                else Toast.makeText(getApplicationContext(),"Twitter is not installed...",Toast.LENGTH_SHORT).show();

            }
        });
        // Follows the same flow as the Twitter button, keyed on com.instagram.android and the
        // keyword "instagram".
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAppInstalled("com.instagram.android")){
                    try {
						if(AppConfig.thumbnailBitmap==null){

							photoUri = Uri.fromFile(new File(AppConfig.filePath));
						}
						else
						{
								photoUri = Uri.fromFile(new File(AppConfig.savedPath));
						}
                        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.setType("image/png/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                        List<ResolveInfo> resInfo = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
                        for(final ResolveInfo info : resInfo){
                            if(info.activityInfo.name.contains("instagram")){
                                targetActivity = info.activityInfo;
                                launchComponent = new ComponentName(targetActivity.applicationInfo.packageName, targetActivity.name);
                                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                shareIntent.setComponent(launchComponent);
                                Toast.makeText(getApplicationContext(),"Share With Instagram",Toast.LENGTH_SHORT).show();
                                v.getContext().startActivity(shareIntent);
                                break;
                            }
                        }

                    }
                    catch (Exception e)
                    {
                    }
                }
                else Toast.makeText(getApplicationContext(),"Instagram is not installed...",Toast.LENGTH_SHORT).show();
            }
        });
        // Back only finishes this activity and returns to whatever started it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Splash in the
                // task, and finish() also closes this screen.
                Intent intent=new Intent(Share_activity.this,Splash.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharePhoto();

            }
        });
    }

    private void sharePhoto(){
        try {
			Toast.makeText(getApplicationContext(),"Share Image",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            if(AppConfig.thumbnailBitmap==null){

				photoUri = Uri.fromFile(new File(AppConfig.filePath));
			}
			else
			{
					photoUri = Uri.fromFile(new File(AppConfig.savedPath));
			}

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    // The chooser carries the share intent and shows the title.
                    startActivity(Intent.createChooser(intent, "Share image using"));

        }catch (Exception e){
            // String.valueOf turns a null message into the text "null", so the log call never
            // receives a null string.
            Log.i("Exception", String.valueOf(e.getMessage()));
        }
    }

    /**
     * getPackageInfo throws when no package with that name is installed. Any exception is reported
     * as not installed, and any successful lookup counts as installed.
     */
    private boolean isAppInstalled(String packageName) {
        boolean installed =false;
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        }catch (Exception e){
            installed =false;
        }
        return installed;
    }

}
