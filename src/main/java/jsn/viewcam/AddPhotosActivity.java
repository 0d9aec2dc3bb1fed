/*
 * Builds the collage screen from two intent extras: a template index into
 * PickACollageActivity.collages and an optional frame position to prefill from the shared bitmap
 * cache. Each frame-menu action stores its frame in framePosition before launching a gallery or
 * capture activity, and onActivityResult reads that field to know which frame gets the bitmap, so
 * the field must be set before every request. The margin seek bar resizes the gaps live. Next
 * renders the collage, resizes it against the display size, stores it and its size in AppConfig
 * for EditActivity, and finishes this screen.
 */
package jsn.viewcam;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.IOException;

import unnamed.AnimationHelper;
import unnamed.AppConfig;
import unnamed.ImageHolder;
import unnamed.ImageUtils;
import unnamed.UriBitmapLoader;

/**
 * Lets the user fill each frame of the chosen collage template by gallery or camera, then renders
 * the collage into AppConfig.sourceBitmap for EditActivity.
 */
public class AddPhotosActivity extends BaseActivity implements InterstitialAdListener {
    /**
     * Request codes handed to startActivityForResult; onActivityResult switches on them to add,
     * replace, or take the image from the shared cache.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_REPLACE_PHOTO = 2;
    private static final int REQUEST_CAPTURE_PHOTO = 3;

    /**
     * EXTRA_COLLAGE carries an index into PickACollageActivity.collages; EXTRA_FRAME_POS names a
     * frame to fill with the cached "main_image" bitmap once the grid is laid out.
     */
    public static final String EXTRA_COLLAGE = "extra_collage";
    public static final String EXTRA_FRAME_POS = "extra_frame_pos";

    private CollageView collageView;
    private InterstitialAd interstitialAd;

    /**
     * Frame the next activity result belongs to; -1 means none, and onActivityResult ignores
     * results while it is -1.
     */
    private int framePosition = -1;
    private int defaultMargin = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photos);

        //Facebook Ads


        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer_Banner);

        // The banner is only created when a network is available; otherwise the container is GONE
        // so it takes no layout space.
        if (AppConfig.isNetworkAvailable(this)) {
            adContainer.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this, AppConfig.fbBannerPlacementId, AdSize.BANNER_320_50);
            adContainer.addView(adView);
            adView.loadAd();
        }
        else {
            adContainer.setVisibility(View.GONE);
        }

        // With no template extra (-1), collageView is never assigned.
        final int collageTemplate = getIntent().getIntExtra(EXTRA_COLLAGE, -1);
        framePosition = getIntent().getIntExtra(EXTRA_FRAME_POS, -1);
        if (collageTemplate != -1) {
            collageView = (CollageView) findViewById(R.id.collage_view);
            collageView.setCollage(PickACollageActivity.collages[collageTemplate]);
            collageView.setTapHereVisible(true);
            collageView.setFramesClickable(true);
            collageView.setOnFrameMenuListener(new CollageView.FrameMenuListener() {
                @Override
                public void onPickFromGallery(int frame) {
                    framePosition = frame;
                    startActivityForResult(UriBitmapLoader.getPickImageIntent(), REQUEST_PICK_PHOTO);
                }

                @Override
                public void onCaptureFromCamera(int frame) {
                    framePosition = frame;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The capture result is not read from the returned intent: the
                    // REQUEST_CAPTURE_PHOTO case takes it from the shared bitmap cache under
                    // "main_image".
                    intent.setClassName("jsn.viewcam", "com.apperto.piclabapp.ui.CaptureActivity");
                    Point frameSize = collageView.getFrameSize(frame);
                    // Asks for three times the frame's longer side, e.g. a 300x200 px frame
                    // requests a width of 900.
                    intent.putExtra("extra_req_width", 3 * Math.max(frameSize.x, frameSize.y));
                    startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
                }

                @Override
                public void onReplaceFromGallery(int frame) {
                    framePosition = frame;
                    startActivityForResult(UriBitmapLoader.getPickImageIntent(), REQUEST_REPLACE_PHOTO);
                }

                @Override
                public void onClearFrame(int frame) {
                    // Clearing needs no other activity, so it happens immediately with no result
                    // round trip.
                    framePosition = frame;
                    collageView.clearFrame(frame);

                }
            });
        }

        ((SeekBar) findViewById(R.id.margin_seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress / max gives a 0..1 ratio, which setFrameMarginsByRatio scales by
                // width/32: progress 50 of 100 on a 1080 px view gives a border of 16.875 px.
                if (collageView != null) collageView.setMargin(((float) progress) / seekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interstitial is shown here only if it is already loaded; otherwise
                // onAdLoaded shows it when loading completes.
                if (AppConfig.isNetworkAvailable(AddPhotosActivity.this)) {
                    interstitialAd = new InterstitialAd(AddPhotosActivity.this, AppConfig.fbInterstitialPlacementId);
                    interstitialAd.setAdListener(AddPhotosActivity.this);
                    interstitialAd.loadAd();
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                }

                // Setting the same params again requests a fresh layout before the view is drawn
                // into a bitmap.
                collageView.setLayoutParams(collageView.getLayoutParams());
                // getBitmap hides the tap-here label and removes any open frame menu, so neither
                // appears in the rendered image.
                AppConfig.sourceBitmap = collageView.getBitmap();
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Float windowWidth = (float) metrics.widthPixels;
                Float windowHeight = (float) metrics.heightPixels;

                // The bitmap is resized to the window width, or to the window height when only the
                // height overflows, keeping the aspect ratio; e.g. a 1080x1080 collage on a
                // 720x1280 display becomes 720x720.
                AppConfig.previewWidth = AppConfig.sourceBitmap.getWidth();
                AppConfig.previewHeight = AppConfig.sourceBitmap.getHeight();
                float ratioW = AppConfig.previewWidth / AppConfig.previewHeight, ratioH = AppConfig.previewHeight / AppConfig.previewWidth;

                if (AppConfig.previewWidth > windowWidth) {
                    AppConfig.previewWidth = windowWidth;
                    AppConfig.previewHeight = AppConfig.previewWidth * ratioH;
                } else if (AppConfig.previewHeight > windowHeight) {
                    AppConfig.previewHeight = windowHeight;
                    AppConfig.previewWidth = AppConfig.previewHeight * ratioW;
                } else {
                    AppConfig.previewWidth = windowWidth;
                    AppConfig.previewHeight = AppConfig.previewWidth * ratioH;
                }


                // filter=false scales without bilinear filtering.
                AppConfig.sourceBitmap = Bitmap.createScaledBitmap(AppConfig.sourceBitmap,(int)AppConfig.previewWidth,(int)AppConfig.previewHeight,false);
                startActivity(new Intent(AddPhotosActivity.this, EditActivity.class));
                // This screen finishes, so backing out of EditActivity does not return here.
                AddPhotosActivity.this.finish();

            }
        });

        // Frames are only built after the first layout pass, so the prefill waits for it; the
        // listener removes itself first so it runs once.
        if (framePosition != -1) {
            collageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16 on; older devices need the
                    // deprecated removeGlobalOnLayoutListener.
                    if (AnimationHelper.isJellyBeanOrHigher()) {
                        collageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        collageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // If the cache holds no bitmap, setFrameImage ignores the null and the frame
                    // stays empty.
                    collageView.setFrameImage(ImageHolder.getInstance().getBitmapCache().getBitmap("main_image"), framePosition);
                    collageView.setTapHereVisible(false);
                }
            });
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The frame's current pixel size is the target decode size, so large photos are loaded
        // near the size they are shown at.
        if (resultCode == RESULT_OK && framePosition != -1) {
            Bitmap bitmap = null;
            Point size = collageView.getFrameSize(framePosition);
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    try {
                        // On IOException the bitmap stays null and setFrameImage does nothing,
                        // leaving the frame empty.
                        bitmap = ImageUtils.loadBitmap(this, data.getData(),size.x,size.y);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageView.setFrameImage(bitmap, framePosition);
                    break;
                case REQUEST_REPLACE_PHOTO:
                    // The old image view is removed first; otherwise the new one would be stacked
                    // over it in the same frame.
                    collageView.clearFrame(framePosition);
                    try {
                        bitmap = ImageUtils.loadBitmap(this, data.getData(),size.x,size.y);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collageView.setFrameImage(bitmap, framePosition);
                    break;
                case REQUEST_CAPTURE_PHOTO:
                    bitmap = ImageHolder.getInstance().getBitmapCache().getBitmap("main_image");
                    // With nothing in the cache, the activity relaunches itself with
                    // EXTRA_FRAME_POS so the new instance's onCreate fills the frame after layout;
                    // the setFrameImage call below then receives null and does nothing.
                    if (bitmap == null) {

                        Intent intent = getIntent();
                        intent.putExtra(AddPhotosActivity.EXTRA_FRAME_POS, framePosition);
                        finish();
                        startActivity(intent);
                    }
                    collageView.setFrameImage(bitmap, framePosition);
                    break;
            }
        }
    }

    /**
     * Ad errors are ignored; the flow continues without an interstitial.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the interstitial whose load was started by the next button.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();

        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
