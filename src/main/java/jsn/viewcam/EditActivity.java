/*
 * Runs the photo editor screen: an ImageFragment shows the picture with its filters, adjustments
 * and light mask, while the FrameLayout viewContainer above it holds movable text and image
 * stickers, one of which selectedViewIndex marks as selected. Bottom panels for fonts, shadow,
 * colour, masks and drawing slide in and act on the selected sticker or on the mask layers, and
 * selectView keeps their controls in step with the selection. Mask thumbnails come from bundled
 * assets or from URL lists fetched as JSON into static lists, and full-size masks are downloaded
 * to external storage on first use. Saving draws the image layout into a static bitmap, writes it
 * as a JPEG and opens the share screen.
 */
package jsn.viewcam;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jsn.viewcam.view.CustomProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AbstractEditOverlay;
import unnamed.AnimationHelper;
import unnamed.AppConfig;
import unnamed.BackgroundAdapter;
import unnamed.BaseFragment;
import unnamed.EmojiAdapter;
import unnamed.FilterCategory;
import unnamed.FilterFragment;
import unnamed.HttpClient;
import unnamed.ImageAdjustmentFragment;
import unnamed.ImageFragment;
import unnamed.ImageSticker;
import unnamed.ImageUtils;
import unnamed.TextSticker;

/**
 * Implements the filter and adjustment fragment callbacks, so the fragments opened by
 * onClickFilter and onClickEffect report their changes here, and each change is passed on to
 * imageEditorFragment. Purchase checks such as isOwned come from the superclass.
 */
public class EditActivity extends BaseInAppBillingActivity implements FilterFragment.FragmentListener, ImageAdjustmentFragment.AdjustmentListener {
    // The editor for the image itself.
    private ImageFragment imageEditorFragment;
    // Fragment that contains the filter controls.
    public BaseFragment overlayFragment;

    // Variables related to UI
    private RelativeLayout imageLayout;
    /**
     * Holds the image fragment. GlobalLayoutListener gives it margins that centre it in its parent
     * once it has a size, and a Rotation adjustment sets those margins back to zero.
     */
    private FrameLayout imageFragmentContainer;
    private Animation slideUpAnimation;
    /**
     * Static so the rendered picture outlives this activity instance: saveAndShare fills it by
     * drawing image_layout, and saveBitmapToFile compresses it to disk.
     */
    static Bitmap capturedBitmap;
    /**
     * Set by saveBitmapToFile to the JPEG it writes and reset to null when the write fails;
     * saveAndShare opens the share screen only while it is non-null.
     */
    static File savedImageFile;
    /**
     * Assigned only after a successful write, so it keeps its previous value when writing fails.
     */
    static Uri savedImageUri;
    private boolean adDisabled;
    private boolean firstRun = true;
    /**
     * Double-tap handler handed to stickers as addImageView and addTextView create them; it is
     * assigned in onCreate.
     */
    private AbstractEditOverlay.DoubleTapListener viewTapListener;

    /**
     * The activity has a single ColorPicker. Opening it for text or image stickers installs this
     * listener and opening it for a mask installs maskColorListener, so whichever was set last
     * receives the colour changes.
     */
    private ColorPicker.OnColorChangedListener fontColorListener;

    /**
     * One slot per MaskCategory index, 0 to 3, holding the grid position last picked in that
     * category. Position 0 is the plain first item: it makes the panel show its label instead of
     * the strength slider, and MaskAdapter draws its selection frame on the stored position.
     */
    private int[] maskSelectedIndices = {0, 0, 0, 0};

    /**
     * Per-category layer strength on the 0 to 255 scale of mask_seek_bar. It is stored when the
     * user lets go of the bar and put back on the bar when the category is reopened; 255 means the
     * layer is fully opaque.
     */
    private int[] maskStrengths = {255, 255, 255, 255};

    /**
     * Null until onClickMaskCategory runs. MaskSeekListener checks it before use, while
     * MaskAdapter and the mask grid click handler index the per-category arrays with it directly.
     */
    private MaskCategory currentMaskCategory;

    private Animation slideFromRightAnimation;
    private Animation slideToRightAnimation;

    private FontAdapter builtinFontAdapter;
    /**
     * Lists free fonts first and paid ones after, with freeCount marking the boundary; this is the
     * adapter set on fontListView.
     */
    private FontAdapter fontAdapter;
    private ListView fontListView;
    private GridView maskGrid;

    private ImageView saveButtonView;

    private int controlSizePx;

    /**
     * Position in viewContainer of the selected sticker, or -1 when none is selected. selectView
     * sets it, and lowers it by one when it removes an empty text sticker that sits before it.
     */
    private int selectedViewIndex;

    /**
     * Emoji picker toggled by onClickStickers; most other buttons hide it again.
     */
    private Gallery stickerGallery;

    private Animation pulseAnimation;

    /**
     * Display width in pixels, read in onCreate before the first sticker is added; each sticker
     * gets a square layout of twice this width, centred in viewContainer.
     */
    private int screenWidth;

    /**
     * Its children are the stickers, in the order they were added; getViewAt, getViewCount and
     * selectView address them by that child position.
     */
    private FrameLayout viewContainer;

    /**
     * Returns the currently selected overlay view, or null if none is selected.
     */
    private AbstractEditOverlay getSelectedView() {
        // A negative index or one past the last child comes back as null, because
        // ViewGroup.getChildAt returns null for positions outside the group. With three stickers
        // and selectedViewIndex 5, Math.min gives 3, past the last child at 2, so the result is
        // null; -1 for no selection passes through Math.min unchanged and is null too.
        return getViewAt(Math.min(selectedViewIndex, getViewCount()));
    }

    /**
     * The comparison lets an index equal to the count through; it is getChildAt that then yields
     * null for it, as it does for any negative index.
     */
    private AbstractEditOverlay getViewAt(int index) {
        return getViewCount() >= index ? (AbstractEditOverlay) viewContainer.getChildAt(index) : null;
    }

    /**
     * Wraps the bitmap in an ImageSticker at the given child position. Callers pass
     * getViewCount(), so the sticker goes last and its stored position matches its place in
     * viewContainer.
     */
    private void addImageView(int position, Bitmap bitmap) {
        final ImageSticker overlayView = new ImageSticker(this, bitmap, position);
        overlayView.setOnDoubleTapListener(viewTapListener);

        // Add view to container
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth * 2, screenWidth * 2, Gravity.CENTER);
        // Must be added before selectView runs, since selectView only focuses views it finds among
        // the container's children.
        viewContainer.addView(overlayView, params);
        selectView(position);
        overlayView.startAnimation(pulseAnimation);
    }

    /**
     * Adds a TextSticker at the given position. With enableSoftKeyboard, as for the default
     * sticker onCreate adds, it calls notifyGestureListener and sets a free font; otherwise the
     * sticker takes focus and pulses like a new image sticker.
     */
    private void addTextView(int position, boolean enableSoftKeyboard) {
        final TextSticker textOverlayView = new TextSticker(this, position);
        textOverlayView.setOnDoubleTapListener(viewTapListener);

        // Add view to container
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth * 2, screenWidth * 2, Gravity.CENTER);
        viewContainer.addView(textOverlayView, params);
        selectView(position);

        if (enableSoftKeyboard) {
            textOverlayView.notifyGestureListener();
            // Font types are stored as the asset subfolder plus file name; the font list compares
            // them with "free/" plus its own names to choose the highlighted row.
            textOverlayView.setDynamicTextFontType("free/National.otf");
        } else {
            textOverlayView.setFocus(true);
            textOverlayView.startAnimation(pulseAnimation);
        }
    }

    /**
     * Font file names for builtinFontAdapter, which treats the first ten as free; FontAdapter
     * loads each one from fonts/free or fonts/paid depending on that count.
     */
    private static final String[] builtinFontNames = {"Amatic.ttf", "Gotham.ttf", "Museo Sans 500.otf",
            "Museo Sans 700.otf", "Museo Sans 900.otf", "Pequena Swash.otf",
            "Proxima Nova.otf", "Ribbon.otf", "Grand Hotel.otf",
            "Grota Sans Rounded.otf", "Kautiva.otf", "Lunchbox Bold.otf", "Monoton.ttf"};

    /**
     * Writes capturedBitmap as a JPEG at quality 100 into a folder named after AppConfig.appName
     * in external storage, and records the file in savedImageFile and savedImageUri. A b of 0 also
     * asks the media scanner to index the file; any other value skips the scan.
     */
    private void saveBitmapToFile(int b) {
        File sd = new File(Environment.getExternalStorageDirectory().toString() + File.separator + AppConfig.appName);

        OutputStream fout = null;

        Calendar calendar = Calendar.getInstance();
        NumberFormat format = NumberFormat.getInstance();
        // Pads month, day, hour, minute and second to two digits. Calendar months start at 0,
        // hence the +1: the fourth month, third day at 9:05:07 gives a name ending
        // 0403_090507.jpg. The year is appended as a plain int, so it gets no grouping separator
        // from the formatter.
        format.setMinimumIntegerDigits(2);


        savedImageFile = new File(sd, AppConfig.appName + "_" +
                calendar.get(calendar.YEAR) +
                format.format(calendar.get(calendar.MONTH) + 1) +
                format.format(calendar.get(calendar.DAY_OF_MONTH)) + "_" + format.format(calendar.get(calendar.HOUR_OF_DAY)) +
                format.format(calendar.get(calendar.MINUTE)) +
                format.format(calendar.get(calendar.SECOND)) + ".jpg");

        // Set before the write, so it holds this path even when the write fails and savedImageFile
        // is cleared.
        AppConfig.filePath = savedImageFile.getPath();
        try {
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // throws and the catch below runs.
            sd.mkdirs();
            fout = new FileOutputStream(savedImageFile);
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();

            if (b == 0) {
                // The scan lets gallery apps list the new file; ScanCompletedListener ignores the
                // result.
                MediaScannerConnection.scanFile(this, new String[]{savedImageFile.toString()}, null, new ScanCompletedListener());
                // Tell the media scanner about the new file so that it is immediately available to the user.
            }
            savedImageUri = Uri.fromFile(savedImageFile);
        } catch (IOException e) {
            Log.e("ExternalStorage", "Error writing " + savedImageFile, e);
            // Null tells saveAndShare that nothing was written, so it does not open the share
            // screen.
            savedImageFile = null;
        }
    }

    /**
     * Callback for the media scan started by saveBitmapToFile; it takes no action when the scan
     * completes.
     */
    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there; saveAndShare uses it to get from the preview callback back to UI work.
     */
    private Handler mainHandler = new Handler();

    private ColorPicker.OnColorChangedListener maskColorListener;

    /**
     * Wires the text-sticker controls: the font list, the soft keyboard watcher, font colour, the
     * shadow panel, colour swatches, alignment and the done button. It looks views up with
     * findViewById, so it has to run after setContentView, as onCreate does. Most handlers act
     * only when the selected sticker is a TextSticker and otherwise do nothing.
     */
    private void setupFontControls() {
        // Load font names
        try {
            // Free names come first and paid ones after, so freeCount is also the first paid
            // index: with 5 free and 3 paid fonts, rows 0 to 4 are free and rows 5 to 7 are paid.
            final String[] freeFontFileNames = getAssets().list("fonts/free");
            final String[] paidFontFileNames = getAssets().list("fonts/paid");
            final int freeCount = freeFontFileNames.length;
            final int paidCount = paidFontFileNames.length;

            final String[] fontFileNames = new String[freeCount + paidCount];
            System.arraycopy(freeFontFileNames, 0, fontFileNames, 0, freeCount);
            System.arraycopy(paidFontFileNames, 0, fontFileNames, freeCount, paidCount);

            fontAdapter = new FontAdapter(this, fontFileNames, freeCount);
            builtinFontAdapter = new FontAdapter(this, builtinFontNames, 10);

            fontListView = (ListView) findViewById(R.id.font_list_view);
            fontListView.setAdapter(fontAdapter);

            fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final FontAdapter adapter = (FontAdapter) fontListView.getAdapter();
                    // Taps on paid rows, where i is at or past freeCount, change nothing.
                    if (i < adapter.freeCount) {
                        if (getSelectedView() instanceof TextSticker) {
                            ((TextSticker) getSelectedView()).setDynamicTextFontType("free/" + adapter.fontNames[i]);
                        }
                        // Redraws the rows so the highlight moves to the font just applied.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (IOException e) {
        }

        // Keyboard control
        final View activityRootView = findViewById(R.id.edit_activity);
        // Watches layout changes of the root view to notice the soft keyboard opening and closing.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(activityRootView));

        findViewById(R.id.color_picker_font_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The picker starts from the sticker's current colour, and fontColorListener then
                // writes changes back to the selected view.
                if (getSelectedView() instanceof TextSticker) {
                    ((ColorPicker) findViewById(R.id.picker)).setOnColorChangedListener(fontColorListener);
                    ((ColorPicker) findViewById(R.id.picker)).setColor(getSelectedView().getColor());

                    findViewById(R.id.color_picker_layout).setVisibility(View.VISIBLE);

                    // slideUpAnimation is one Animation object shared by all slide-up panels, so
                    // each opening replaces its listener; only the panel opened last gets the end
                    // callback that clears its animation.
                    slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.color_picker_layout).clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Animates the tapped button as the panel starts sliding in.
                            AnimationHelper.animate(view);
                        }
                    });
                    findViewById(R.id.color_picker_layout).startAnimation(slideUpAnimation);
                }
            }
        });

        // Shadow controls
        final View.OnClickListener colorSetter = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the tapped swatch's position among its siblings and reads the colour at
                // that same position of R.array.colors, so the swatch order must follow the array:
                // tapping the third swatch gives i = 2 and colors[2] as the shadow colour.
                for (int i = 0; i < ((LinearLayout) view.getParent()).getChildCount(); i++) {
                    if (((LinearLayout) view.getParent()).getChildAt(i).equals(view)) {
                        if (getSelectedView() instanceof TextSticker) {
                            TypedArray shadowColors = getResources().obtainTypedArray(R.array.colors);
                            ((TextSticker) getSelectedView()).setShadowColor(shadowColors.getColor(i, 0));
                            shadowColors.recycle();
                        }
                    }
                }
            }
        };

        LinearLayout layout = (LinearLayout) findViewById(R.id.colors_linear_layout);

        // Colors to pick from
        TypedArray colors = getResources().obtainTypedArray(R.array.colors);
        // One swatch per array entry; a width of 0 with weight 1 shares the row equally, so with 8
        // colours each swatch takes an eighth of it.
        for (int i = 0; i < colors.length(); i++) {
            FrameLayout colorItem = new FrameLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            colorItem.setLayoutParams(params);
            colorItem.setOnClickListener(colorSetter);
            colorItem.setBackgroundColor(colors.getColor(i, 0));
            layout.addView(colorItem);
        }
        colors.recycle();

        findViewById(R.id.shadow_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (getSelectedView() instanceof TextSticker) {
                    // Loads the sticker's shadow settings into the controls before showing the
                    // panel. Checking the toggle fires its change listener when the state flips,
                    // so opening the panel turns on a shadow that was off. The intensity bar holds
                    // four steps per radius unit and the cast applies before the multiply: a
                    // radius of 2.5 becomes 2 and then progress 8.
                    TextSticker textOverlayView = (TextSticker) getSelectedView();

                    ((ToggleButton) findViewById(R.id.shadow_toggle)).setChecked(true);
                    ((SeekBar) findViewById(R.id.distance_seek_bar)).setProgress((int) textOverlayView.getShadowDistanceProgress());
                    ((SeekBar) findViewById(R.id.intensity_seek_bar)).setProgress((int) textOverlayView.getShadowRadius() * 4);
                    ((SeekBar) findViewById(R.id.opacity_seek_bar)).setProgress(textOverlayView.getShadowAlpha());

                    findViewById(R.id.shadow_layout).setVisibility(View.VISIBLE);
                    slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            findViewById(R.id.shadow_layout).clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            AnimationHelper.animate(view);
                        }
                    });
                    findViewById(R.id.shadow_layout).startAnimation(slideUpAnimation);
                }
            }
        });

        ((ToggleButton) findViewById(R.id.shadow_toggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Switches the sticker's shadow and swaps the toggle's background between the on and
            // off drawables.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                if (getSelectedView() instanceof TextSticker) {
                    ((TextSticker) getSelectedView()).setShadowEnabled(state);
                    if (state) {
                        compoundButton.setBackgroundResource(R.drawable.shadow_on);
                    } else {
                        compoundButton.setBackgroundResource(R.drawable.shadow_off);
                    }
                }
            }
        });

        ((SeekBar) findViewById(R.id.distance_seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Passes the raw bar progress; the sticker turns it into a distance.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (getSelectedView() instanceof TextSticker) {
                    ((TextSticker) getSelectedView()).setShadowDistanceProgress(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((SeekBar) findViewById(R.id.intensity_seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress maps to a radius of progress / 4, and only radii above 1 are applied:
                // progress 4 gives 1.0 and is ignored, 5 gives 1.25 and is set, so the bottom five
                // steps leave the radius as it was.
                if (getSelectedView() instanceof TextSticker && i / 4.0f > 1) {
                    ((TextSticker) getSelectedView()).setShadowRadius(i / 4.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((SeekBar) findViewById(R.id.opacity_seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Passes the progress to setShadowOpacity; selectView and the shadow button fill this
            // bar from getShadowAlpha.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (getSelectedView() instanceof TextSticker) {
                    ((TextSticker) getSelectedView()).setShadowOpacity(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Alignment

        findViewById(R.id.left_alignment_button).setOnClickListener(new View.OnClickListener() {
            // The alignment buttons act only on text stickers; with an image sticker or no
            // selection they do nothing.
            @Override
            public void onClick(View view) {
                AbstractEditOverlay selectedView = getSelectedView();
                if (selectedView instanceof TextSticker) {
                    ((TextSticker) selectedView).setDynamicTextAlignment(Gravity.LEFT);
                }
            }
        });
        findViewById(R.id.center_alignment_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbstractEditOverlay selectedView = getSelectedView();
                if (selectedView instanceof TextSticker) {
                    ((TextSticker) selectedView).setDynamicTextAlignment(Gravity.CENTER);
                }
            }
        });
        findViewById(R.id.right_alignment_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbstractEditOverlay selectedView = getSelectedView();
                if (selectedView instanceof TextSticker) {
                    ((TextSticker) selectedView).setDynamicTextAlignment(Gravity.RIGHT);
                }
            }
        });


        // Done button deselects the current view
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            // Deselecting through selectView also removes an empty text sticker and closes the
            // font panel.
            @Override
            public void onClick(View view) {
                selectView(-1);
            }
        });
    }

    /**
     * Progress bar inside the grid cell of the download started most recently; each tap that
     * begins a download replaces it.
     */
    public CustomProgressBar downloadProgressBar;

    /**
     * Hooks up the mask strength bar and the mask grid. A grid tap records the choice for the
     * current category, then either applies a mask that is bundled or already on disk, or starts
     * an ImageDownloadTask for one still to be fetched; BORDERS_SHAPES masks are read from assets
     * instead.
     */
    private void setupMaskControls() {
        ((SeekBar) findViewById(R.id.mask_seek_bar)).setOnSeekBarChangeListener(new MaskSeekListener());

        maskGrid = (GridView) findViewById(R.id.mask_grid_view);
        maskGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Last mask bitmap decoded by this handler, kept across taps.
            public Bitmap maskBitmap;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Position 0 shows the category label in place of the strength slider; any other
                // position shows the slider.
                findViewById(R.id.text_mask).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                findViewById(R.id.mask_seek_bar).setVisibility(position != 0 ? View.VISIBLE : View.GONE);

                // Stored before the mask is applied, so MaskAdapter frames this cell and
                // onClickMaskCategory restores the slider state when the category is reopened.
                maskSelectedIndices[currentMaskCategory.getIndex()] = position;
                if (currentMaskCategory == MaskCategory.LIGHT_FX) {
                    // GridView keeps children only for visible cells, so the adapter position is
                    // turned into a child index: with first visible position 6, tapping position 8
                    // gives child 2, whose progress bar is then used.
                    int childIndex = position - maskGrid.getFirstVisiblePosition();

                    // The file name is the URL's last path segment, and downloads are kept under a
                    // hidden folder in external storage, one subfolder per category. Light masks
                    // go to the image fragment as its mask bitmap; textures and patterns are shown
                    // in their own ImageViews.
                    String url = lightBigUrls.get(position);
                    selectedFileName = url.substring(url.lastIndexOf("/") + 1);

                    File file = new File(Environment.getExternalStorageDirectory() + "/.view_cam_images/lightmx/" + selectedFileName);
                    // The first item uses the bundled big_00 drawable and is not downloaded.
                    if (position == 0) {
                        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.big_00);
                        imageEditorFragment.setMaskBitmap(maskBitmap);
                    } else {
                        if (file.exists()) {
                            maskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            imageEditorFragment.setMaskBitmap(maskBitmap);
                        } else {
                            downloadProgressBar = (CustomProgressBar) maskGrid.getChildAt(childIndex).findViewById(R.id.img_download);
                            downloadProgressBar.startProgress();
                            // Must be set before execute, because the task reads this field to
                            // find the URLs instead of taking the position as an argument.
                            downloadPosition = position;
                            new ImageDownloadTask(childIndex).execute(new String[0]);
                        }
                    }
                } else if (currentMaskCategory == MaskCategory.TEXTURES) {
                    // Same steps as the light branch, but the mask fills the texturesmx ImageView.
                    int childIndex = position - maskGrid.getFirstVisiblePosition();

                    String url = texturesBigUrls.get(position);
                    selectedFileName = url.substring(url.lastIndexOf("/") + 1);

                    File file = new File(Environment.getExternalStorageDirectory() + "/.view_cam_images/texturesmx/" + selectedFileName);
                    if (position == 0) {
                        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.big_00);
                        ((ImageView) findViewById(R.id.texturesmx)).setImageBitmap(maskBitmap);
                    } else {
                        if (file.exists()) {
                            maskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            ((ImageView) findViewById(R.id.texturesmx)).setImageBitmap(maskBitmap);
                        } else {
                            downloadProgressBar = (CustomProgressBar) maskGrid.getChildAt(childIndex).findViewById(R.id.img_download);
                            downloadProgressBar.startProgress();
                            downloadPosition = position;
                            new ImageDownloadTask(childIndex).execute(new String[0]);
                        }
                    }
                } else if (currentMaskCategory == MaskCategory.PATTERNS) {
                    // Same steps again, filling the patternsmx ImageView.
                    int childIndex = position - maskGrid.getFirstVisiblePosition();

                    String url = patternsBigUrls.get(position);
                    selectedFileName = url.substring(url.lastIndexOf("/") + 1);

                    File file = new File(Environment.getExternalStorageDirectory() + "/.view_cam_images/patternsmx/" + selectedFileName);
                    if (position == 0) {
                        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.big_00);
                        ((ImageView) findViewById(R.id.patternsmx)).setImageBitmap(maskBitmap);
                    } else {
                        if (file.exists()) {
                            maskBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            ((ImageView) findViewById(R.id.patternsmx)).setImageBitmap(maskBitmap);
                        } else {
                            downloadProgressBar = (CustomProgressBar) maskGrid.getChildAt(childIndex).findViewById(R.id.img_download);
                            downloadProgressBar.startProgress();
                            downloadPosition = position;
                            new ImageDownloadTask(childIndex).execute(new String[0]);
                        }
                    }
                } else {
                    ((MaskAdapter) maskGrid.getAdapter()).notifyDataSetChanged();
                    // BORDERS_SHAPES is the asset-backed category: its folder is the enum's path
                    // plus "big", and the grid position taken from the small folder listing
                    // indexes the big listing, so both folders need matching files in the same
                    // order.
                    String folderPath = ((MaskAdapter) maskGrid.getAdapter()).getCategory().toString() + "big";
                    String[] fileNames = null;

                    try {
                        fileNames = getAssets().list(folderPath);
                    } catch (IOException e) {
                        Log.e("EditActivity", e.getMessage());
                    }

                    String fileName = folderPath + "/" + fileNames[position];

                    InputStream inputStream = null;

                    try {
                        inputStream = getAssets().open(fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // mask_layers has one child per category, in enum index order, so index 3 is
                    // the borders layer.
                    ImageView maskLayer = (ImageView) ((FrameLayout) findViewById(R.id.mask_layers)).getChildAt(currentMaskCategory.getIndex());
                    maskLayer.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Each category's index addresses maskSelectedIndices, maskStrengths and the children of
     * mask_layers. toString returns the asset folder for BORDERS_SHAPES and null for the others,
     * which are loaded from URL lists instead.
     */
    public enum MaskCategory {
        LIGHT_FX(0), PATTERNS(1), TEXTURES(2), BORDERS_SHAPES(3);

        private final int index;

        MaskCategory(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            String name;
            switch (index) {
                case 3:
                    name = "masks/borders_shapes/";
                    break;
                default:
                    name = null;
                    break;
            }
            return name;
        }
    }

    /**
     * Number of stickers currently in viewContainer.
     */
    public int getViewCount() {
        return viewContainer.getChildCount();
    }

    /**
     * Focuses the sticker at index and unfocuses the rest; an index that matches no child, such as
     * -1, deselects. The font button shows the font icon for a text sticker and the add-text icon
     * otherwise, and open panels are refreshed or closed. Then at most one empty text sticker
     * other than the chosen one is removed, and when nothing ends up selected the font panel is
     * closed via onClickBack.
     */
    public void selectView(int index) {
        boolean isSelected = false;
        for (int i = 0; i < getViewCount(); i++) {
            getViewAt(i).setFocus(i == index);
            if (i == index) {
                isSelected = true;
            }
        }
        ImageButton view = null;
        if (isSelected) {
            // Stored only when index matched a child, so an out-of-range index leaves the -1 path
            // below to reset the field.
            selectedViewIndex = index;
            // User selected a text view
            if (getSelectedView() instanceof TextSticker) {
                view = (ImageButton) findViewById(R.id.font_button);
                view.setImageResource(R.drawable.font_button);
                TextSticker textOverlayView = (TextSticker) getSelectedView();

                ((SeekBar) findViewById(R.id.font_fill_seek_bar)).setProgress(textOverlayView.getDynamicTextAlpha());

                // Shadow controls are refreshed only while their panel is open; otherwise the
                // shadow button fills them when it is pressed.
                if (findViewById(R.id.shadow_layout).getVisibility() == View.VISIBLE) {
                    ((ToggleButton) findViewById(R.id.shadow_toggle)).setChecked(textOverlayView.isShadowEnabled());
                    ((SeekBar) findViewById(R.id.distance_seek_bar)).setProgress((int) textOverlayView.getShadowDistanceProgress());
                    ((SeekBar) findViewById(R.id.intensity_seek_bar)).setProgress((int) textOverlayView.getShadowRadius() * 4);
                    ((SeekBar) findViewById(R.id.opacity_seek_bar)).setProgress(textOverlayView.getShadowAlpha());
                }
            } else {
                // User selected an image view
                view = (ImageButton) findViewById(R.id.font_button);
                view.setImageResource(R.drawable.add_text);
            }
        } else {
            // With no selection the colour and shadow panels have nothing to act on, so they are
            // hidden.
            selectedViewIndex = -1;
            ((ImageButton) findViewById(R.id.font_button)).setImageResource(R.drawable.add_text);
            findViewById(R.id.color_picker_layout).setVisibility(View.GONE);
            findViewById(R.id.shadow_layout).setVisibility(View.GONE);
        }

        // The loop stops after one removal, so a single call clears at most one empty text
        // sticker. With an empty text sticker at 0, other stickers at 1 and 2, and index 2,
        // sticker 0 goes and selectedViewIndex drops to 1.
        for (int i = 0; i < getViewCount(); i++) {
            if (getViewAt(i) instanceof TextSticker) {
                if (((TextSticker) getViewAt(i)).isEmpty() && i != index) {
                    getViewAt(i).remove();
                    // Views after the removed one move down one place, the selected one too.
                    if (i < selectedViewIndex) {
                        selectedViewIndex--;
                    }
                    break;
                }
            }
        }

        // Passing back_font_button makes onClickBack show the main buttons and hide the font
        // panel.
        if (getSelectedView() == null) {
            onClickBack(findViewById(R.id.back_font_button));
        }
    }

    /**
     * Drives the opacity of the current category's mask layer from mask_seek_bar.
     */
    class MaskSeekListener implements SeekBar.OnSeekBarChangeListener {
        private MaskSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Progress 128 gives an alpha of 128 / 255, about 0.50; the float cast avoids integer
            // division, which would give 0 for any progress below 255.
            if (currentMaskCategory != null) {
                FrameLayout container = (FrameLayout) findViewById(R.id.mask_layers);
                container.getChildAt(currentMaskCategory.getIndex()).setAlpha((float) i / 255);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the released value is stored, so the strength restored on reopening is the one
            // the user last let go at.
            maskStrengths[currentMaskCategory.getIndex()] = seekBar.getProgress();
        }
    }

    /**
     * imageEditorFragment is only assigned when onCreate runs without saved state; after a
     * recreation it is null and a filter change closes the editor instead.
     */
    @Override
    public void onFilterChanged(FilterCategory type, String name, int pos) {
        if (imageEditorFragment == null) {
            finishEditor();
        } else {
            pendingItem = type;
            pendingItemName = name;
            imageEditorFragment.changeFilter(name, pos);
        }
    }

    private String pendingItemName;

    /**
     * A Rotation change first zeroes the margins that GlobalLayoutListener set on the fragment
     * container, then passes the value on like any other adjustment; the same null check as in
     * onFilterChanged applies.
     */
    @Override
    public void onAdjustmentChanged(String name, int value) {
        if (imageEditorFragment == null) {
            finishEditor();
        } else {
            if (name.equals("Rotation")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageFragmentContainer.getLayoutParams();
                params.leftMargin = 0;
                params.topMargin = 0;
                imageFragmentContainer.setLayoutParams(params);
            }

            imageEditorFragment.changeFilter(name, value);
        }
    }

    private FilterCategory pendingItem;

    /**
     * Sets each sticker's stored index back to its child position, which PlacedViewListener hands
     * to selectView on a double tap.
     */
    public void updateViewIndices() {
        // Reset indices in the view
        for (int i = 0; i < getViewCount(); i++) {
            getViewAt(i).setIndex(i);
        }
    }

    // Renders the edited image to a bitmap, saves it and opens the share screen.
    public void saveAndShare() {
        // The background thread only starts the preview request; the callback posts its work to
        // mainHandler because views are changed and drawn there. When the preview is VISIBLE, the
        // selection and drawing tools are cleared away, image_layout is drawn into capturedBitmap,
        // the preview is hidden again and the file is saved; the save button is made clickable
        // again whether or not the visibility was VISIBLE.
        if (imageEditorFragment == null) {
            finishEditor();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    imageEditorFragment.setPreviewVisible(true, new ImageFragment.VisibilityListener() {
                        @Override
                        public void onVisibilityChanged(final int visibility) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (visibility == View.VISIBLE) {
                                        // Deselecting drops sticker focus, and drawing mode is
                                        // switched off and its buttons hidden, all before the
                                        // layout is drawn.
                                        selectView(-1);

                                        ImageButton pencilButton = (ImageButton) findViewById(R.id.pencil_button);
                                        findViewById(R.id.undo_button).setVisibility(View.GONE);
                                        findViewById(R.id.color_palette).setVisibility(View.GONE);
                                        ((DrawingView) findViewById(R.id.drawing)).setDrawingEnabled(false);
                                        pencilButton.setBackgroundResource(R.drawable.pencil_button_normal);
                                        pencilButton.setImageBitmap(null);
                                        pencilButton.setVisibility(View.GONE);

                                        View imageLayoutView = findViewById(R.id.image_layout);
                                        // The bitmap matches the layout's current pixel size;
                                        // ARGB_8888 takes 4 bytes a pixel, so a 1080 by 1080
                                        // layout needs about 4.7 MB.
                                        capturedBitmap = Bitmap.createBitmap(imageLayoutView.getWidth(), imageLayoutView.getHeight(), Bitmap.Config.ARGB_8888);

                                        Canvas canvas = new Canvas(capturedBitmap);
                                        // Lays the view out in its current bounds before drawing
                                        // it into the canvas.
                                        imageLayoutView.layout(imageLayoutView.getLeft(), imageLayoutView.getTop(), imageLayoutView.getRight(), imageLayoutView.getBottom());
                                        imageLayoutView.draw(canvas);

                                        imageEditorFragment.setPreviewVisible(false, null);
                                        // The argument 0 also triggers the media scan.
                                        saveBitmapToFile(0);
                                        if (savedImageFile != null) {
                                            startActivity(new Intent(EditActivity.this, Share_activity.class));
                                        }
                                    }
                                    saveButtonView.setClickable(true);
                                }

                            });
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Closes the activity; the filter, adjustment and save paths call it when imageEditorFragment
     * is missing.
     */
    public void finishEditor() {
        finish();
    }

    /**
     * Request code 1 with RESULT_OK and a non-null intent adds an image sticker at the end from
     * AppConfig.originalBitmap; the intent's contents are not read, and other request codes are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        addImageView(getViewCount(), AppConfig.originalBitmap);
                    }
                }
                break;
        }
    }

    /**
     * Back is handled in steps: a visible overlay fragment gets the first chance and is popped if
     * it declines; otherwise a selected sticker is deselected; with nothing selected, a dialog
     * asks before opening the Splash screen, and "no" just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (overlayFragment != null && overlayFragment.isVisible()) {
            if (!overlayFragment.handleBackPressed()) {
                getFragmentManager().popBackStack();
            }
        } else {
            if (getSelectedView() != null) {
                selectView(-1);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.are_you);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(EditActivity.this, Splash.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    // <editor-fold desc="Listener for clicks on buttons in UI">
    public void onClickEffect(View view) {
        // Opens ImageAdjustmentFragment in fragment_container with slide animations; adding it to
        // the back stack lets onBackPressed pop it, and overlayFragment records it for that check.
        stickerGallery.setVisibility(View.GONE);
        // Display adjustment controls
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        overlayFragment = new ImageAdjustmentFragment();
        transaction.replace(R.id.fragment_container, overlayFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onClickFilter(View view) {
        // Same steps as onClickEffect, but with FilterFragment.
        stickerGallery.setVisibility(View.GONE);
        // Display filter controls
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down, R.animator.slide_up, R.animator.slide_down);
        overlayFragment = new FilterFragment();
        transaction.replace(R.id.fragment_container, overlayFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * With no sticker or an image sticker selected, it adds a new text sticker at the end instead
     * of opening the panel. Otherwise it scrolls the font list to the sticker's font, installs a
     * fresh fill listener, loads the sticker's fill alpha and slides the font panel up, hiding the
     * main buttons when the slide ends.
     */
    public void onClickFont(View view) {
        stickerGallery.setVisibility(View.GONE);
        // If the currently selected view is not a text sticker, create a new one
        if (getSelectedView() == null || getSelectedView() instanceof ImageSticker) {
            addTextView(getViewCount(), false);
        } else {
            String[] fontNames = ((FontAdapter) fontListView.getAdapter()).fontNames;
            for (int i = 0; i < fontNames.length; i++) {
                if (((TextSticker) getSelectedView()).getDynamicTextFontType().equals("free/" + fontNames[i])) {
                    // Puts the row before the match at the top, keeping the matched row in view
                    // just below it: a match at 7 calls setSelection(6).
                    fontListView.setSelection(i - 1);
                    break;
                }
            }
            SeekBar fontFill = (SeekBar) findViewById(R.id.font_fill_seek_bar);
            fontFill.setOnSeekBarChangeListener(new FontFillSeekListener());

            if (getSelectedView() instanceof TextSticker) {
                fontFill.setProgress(((TextSticker) getSelectedView()).getDynamicTextAlpha());
            }

            findViewById(R.id.font_layout).setVisibility(View.VISIBLE);
            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.font_layout).clearAnimation();
                    findViewById(R.id.buttons_layout).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (getSelectedView() != null) {
                    }
                }
            });
            findViewById(R.id.font_layout).startAnimation(slideUpAnimation);
        }
    }

    /**
     * Slides the mask category list up and hides the main buttons once it is in place.
     */
    public void onClickMask(View view) {
        stickerGallery.setVisibility(View.GONE);
        findViewById(R.id.mask_category_layout).setVisibility(View.VISIBLE);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.mask_category_layout).clearAnimation();
                findViewById(R.id.buttons_layout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        findViewById(R.id.mask_category_layout).startAnimation(slideUpAnimation);
    }

    private String selectedFileName;

    /**
     * Opens the mask grid for the tapped category. AppConfig.downloadMaskCategory uses its own
     * codes, 1 for light, 2 for textures and 3 for patterns, which differ from the enum indices,
     * and BackgroundListTask and ImageDownloadTask read it to pick their lists and folders. The
     * grid adapter is cleared first so the previous category's items vanish while the new list is
     * found.
     */
    public void onClickMaskCategory(View view) {
        switch (view.getId()) {
            case R.id.text_borders_shapes:
                currentMaskCategory = MaskCategory.BORDERS_SHAPES;
                maskGrid.setAdapter(new MaskAdapter(this, MaskCategory.BORDERS_SHAPES));
                findViewById(R.id.color_picker_mask_button).setVisibility(View.VISIBLE);
                break;
            case R.id.text_textures:
                currentMaskCategory = MaskCategory.TEXTURES;
                AppConfig.downloadMaskCategory = 2;

                maskGrid.setAdapter(null);
                // Online with an empty list, the JSON list is fetched and BackgroundListTask fills
                // the lists and sets the adapter; a filled list is shown as it is. Offline, an
                // empty list only shows a toast, and a filled one is reloaded from what Splash
                // saved.
                if (AppConfig.isNetworkAvailable(EditActivity.this)) {
                    if (texturesSmallUrls.size() == 0) {
                        new BackgroundListTask(AppConfig.maskListUrl, EditActivity.this).execute(new String[0]);
                    } else {
                        maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, texturesSmallUrls));
                    }
                } else {
                    try {
                        if (texturesSmallUrls.size() == 0) {
                            Toast.makeText(EditActivity.this, "No Internet...", Toast.LENGTH_SHORT).show();
                        } else {
                            texturesSmallUrls.clear();
                            texturesSmallUrls = Splash.loadStringList(EditActivity.this, Splash.texturesSmallKey);
                            texturesBigUrls = Splash.loadStringList(EditActivity.this, Splash.texturesBigKey);
                            maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, texturesSmallUrls));
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.text_light_fx:
                currentMaskCategory = MaskCategory.LIGHT_FX;
                AppConfig.downloadMaskCategory = 1;
                maskGrid.setAdapter(null);
                if (AppConfig.isNetworkAvailable(EditActivity.this)) {
                    if (lightSmallUrls.size() == 0) {
                        new BackgroundListTask(AppConfig.maskListUrl, EditActivity.this).execute(new String[0]);
                    } else {
                        maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, lightSmallUrls));
                    }
                } else {
                    try {
                        if (lightSmallUrls.size() == 0) {
                            Toast.makeText(EditActivity.this, "No Internet...", Toast.LENGTH_SHORT).show();
                        } else {
                            lightSmallUrls.clear();
                            lightSmallUrls = Splash.loadStringList(EditActivity.this, Splash.lightSmallKey);
                            maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, lightSmallUrls));
                            lightBigUrls = Splash.loadStringList(EditActivity.this, Splash.lightBigKey);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.text_patterns:
                currentMaskCategory = MaskCategory.PATTERNS;
                AppConfig.downloadMaskCategory = 3;
                maskGrid.setAdapter(null);
                if (AppConfig.isNetworkAvailable(EditActivity.this)) {
                    if (patternsSmallUrls.size() == 0) {
                        new BackgroundListTask(AppConfig.maskListUrl, EditActivity.this).execute(new String[0]);
                    } else {
                        maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, patternsSmallUrls));
                    }
                } else {
                    try {
                        if (patternsSmallUrls.size() == 0) {
                            Toast.makeText(EditActivity.this, "No Internet...", Toast.LENGTH_SHORT).show();
                        } else {
                            patternsSmallUrls.clear();
                            patternsSmallUrls = Splash.loadStringList(EditActivity.this, Splash.patternsSmallKey);
                            maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, patternsSmallUrls));
                            patternsBigUrls = Splash.loadStringList(EditActivity.this, Splash.patternsBigKey);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }

        ((TextView) findViewById(R.id.text_mask)).setText(((TextView) view).getText());

        ((SeekBar) findViewById(R.id.mask_seek_bar)).setProgress(maskStrengths[currentMaskCategory.getIndex()]);
        // The category's stored strength goes back on the slider first. A stored position of 0
        // then shows the label and hides the slider; otherwise their visibility stays as the last
        // grid tap left it.
        if (maskSelectedIndices[currentMaskCategory.getIndex()] == 0) {
            findViewById(R.id.text_mask).setVisibility(View.VISIBLE);
            findViewById(R.id.mask_seek_bar).setVisibility(View.GONE);
        }

        findViewById(R.id.mask_layout).setVisibility(View.VISIBLE);

        // slideFromRightAnimation is shared as well; its listener hides the category list once the
        // mask grid has slid in over it.
        slideFromRightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.mask_layout).clearAnimation();
                findViewById(R.id.mask_category_layout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.mask_layout).startAnimation(slideFromRightAnimation);
    }

    /**
     * One handler for the back buttons, told apart by view id. back_mask slides the grid out to
     * the category list; back_color_picker and back_shadow close those panels and refocus the
     * sticker; the font and mask panel buttons restore the main buttons and hide their panel.
     * selectView also calls it with back_font_button.
     */
    public void onClickBack(View view) {
        if (view.getId() == R.id.back_mask) {
            findViewById(R.id.mask_category_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.color_picker_mask_button).setVisibility(View.GONE);
            slideToRightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.mask_layout).clearAnimation();
                    findViewById(R.id.mask_layout).setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            findViewById(R.id.mask_layout).startAnimation(slideToRightAnimation);
        } else if (view.getId() == R.id.back_color_picker) {
            findViewById(R.id.color_picker_layout).setVisibility(View.GONE);
            // A text sticker regains focus only while the mask panel is closed.
            if (getSelectedView() instanceof TextSticker) {
                if (findViewById(R.id.mask_layout).getVisibility() != View.VISIBLE)
                    getSelectedView().setFocus(true);
            }
        } else if (view.getId() == R.id.back_shadow) {
            findViewById(R.id.shadow_layout).setVisibility(View.GONE);
            getSelectedView().setFocus(true);
        } else {
            findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
            if (view.getId() == R.id.back_font_button) {
                findViewById(R.id.font_layout).setVisibility(View.GONE);
                if (findViewById(R.id.color_picker_layout).getVisibility() != View.VISIBLE &&
                        findViewById(R.id.shadow_layout).getVisibility() != View.VISIBLE) {
                }
            } else {
                findViewById(R.id.color_picker_mask_button).setVisibility(View.GONE);
                if (view.getId() == R.id.save_and_back_mask) {
                    findViewById(R.id.mask_layout).setVisibility(View.GONE);
                } else if (view.getId() == R.id.back_mask_category) {
                    findViewById(R.id.mask_category_layout).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Points the shared picker at maskColorListener and starts it from the colour stored in the
     * borders layer's tag, or white when no colour has been picked yet.
     */
    public void onClickMaskColor(View view) {
        ((ColorPicker) findViewById(R.id.picker)).setOnColorChangedListener(maskColorListener);
        ((ColorPicker) findViewById(R.id.picker)).setColor(
                ((FrameLayout) findViewById(R.id.mask_layers)).getChildAt(MaskCategory.BORDERS_SHAPES.getIndex()).getTag() == null ?
                        Color.WHITE : (Integer) ((FrameLayout) findViewById(R.id.mask_layers)).getChildAt(MaskCategory.BORDERS_SHAPES.getIndex()).getTag());

        findViewById(R.id.color_picker_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.color_picker_layout).setVisibility(View.VISIBLE);

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.color_picker_layout).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.color_picker_layout).startAnimation(slideUpAnimation);
    }

    public void onClickStickers(View view) {
        // Toggles between VISIBLE and INVISIBLE, while the other handlers hide the gallery with
        // GONE.
        if (stickerGallery.getVisibility() == View.VISIBLE)
            stickerGallery.setVisibility(View.INVISIBLE);
        else
            stickerGallery.setVisibility(View.VISIBLE);
    }

    // </editor-fold>

    // <editor-fold desc="Lifecycle management">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the screen width is read before any sticker is sized, setContentView
        // comes before any findViewById, and the image fragment is created only on a fresh start,
        // not on recreation. A banner ad is added only when the network is available. Then a
        // default text sticker is added and the font, mask, colour picker, drawing and sticker
        // gallery controls are wired.
        super.onCreate(savedInstanceState);


        // Get the screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;


        setContentView(R.layout.activity_edit);
        if (AppConfig.isNetworkAvailable(EditActivity.this)) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.bannerAdUnitId);
            ((RelativeLayout) findViewById(R.id.adView)).addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_bottom);
        slideFromRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_right);
        slideToRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_to_right);
        pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);

        final DrawingView drawingView = (DrawingView) findViewById(R.id.drawing);

        if (savedInstanceState == null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();

            // Get aspect ratio from the intent extras
            int aspectRatioIndex = 3;
            // Without extras the aspect ratio index is 3; with extras but no EXTRA_ASPECT_RATIO
            // key, Bundle.getInt returns 0.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null)
                aspectRatioIndex = bundle.getInt("EXTRA_ASPECT_RATIO");

            imageEditorFragment = ImageFragment.newInstance(aspectRatioIndex);
            trans.replace(R.id.image_fragment, imageEditorFragment);
            trans.commit();
        }

        findViewById(R.id.image_fragment).setOnClickListener(new ImageAreaClickListener());

        controlSizePx = ImageUtils.dpToPx(EditActivity.this, 48);
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        imageFragmentContainer = (FrameLayout) findViewById(R.id.image_fragment);
        // Centres the fragment container once layout has given it a size.
        imageFragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener());

        viewContainer = (FrameLayout) findViewById(R.id.dynamic_view_layout);
        // The image area and the sticker container both get the same preview size from AppConfig.
        imageLayout.getLayoutParams().height = (int) AppConfig.previewHeight;
        imageLayout.getLayoutParams().width = (int) AppConfig.previewWidth;
        viewContainer.getLayoutParams().height = (int) AppConfig.previewHeight;
        viewContainer.getLayoutParams().width = (int) AppConfig.previewWidth;

        // Add a text field by default
        addTextView(0, true);

        // Back first caches the image layout into AppConfig.filteredBitmap; save requests an
        // interstitial ad and runs saveAndShare.
        findViewById(R.id.back_button).setOnClickListener(new BackClickListener());
        findViewById(R.id.save_button).setOnClickListener(new SaveClickListener());
        saveButtonView = (ImageView) findViewById(R.id.save_button);

        setupFontControls();
        setupMaskControls();
        ColorPicker picker = (ColorPicker) findViewById(R.id.picker);
        // The picker shows only the new colour, with the SVBar below it adjusting saturation and
        // value.
        picker.setShowOldCenterColor(false);
        picker.addSVBar((SVBar) findViewById(R.id.svbar));

        fontColorListener = new TextColorListener();
        maskColorListener = new MaskColorFilterListener();
        viewTapListener = new PlacedViewListener();

        final ImageButton undoButton = (ImageButton) findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new UndoClickListener(drawingView, undoButton));

        ImageButton pencilButton = (ImageButton) findViewById(R.id.pencil_button);
        // Drawing starts in green; palette picks change it through PaletteColorListener.
        drawingView.setColor(Color.GREEN);

        drawingView.setOnDrawListener(new UndoStateListener(undoButton, drawingView));
        pencilButton.setOnClickListener(new PencilClickListener(drawingView, pencilButton, undoButton));

        stickerGallery = (Gallery) findViewById(R.id.gl_sticker);
        stickerGallery.setAdapter(new EmojiAdapter(EditActivity.this, AppConfig.emojiDrawables));
        stickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The emoji bitmap is also stored in AppConfig.originalBitmap, the field
                // onActivityResult reads for its image sticker.
                Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(AppConfig.emojiDrawables[i])).getBitmap();
                AppConfig.originalBitmap = bitmap;
                stickerGallery.setVisibility(View.GONE);
                addImageView(getViewCount(), bitmap);
            }
        });

        ((ColorPaletteView) findViewById(R.id.color_palette)).setOnColorChangedListener(new PaletteColorListener(pencilButton, drawingView));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FilterFragment.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!adDisabled && !isOwned("fonts") && !isOwned("overlays") && !isOwned("everything") && isOwned("watermark")) {
        }
    }

    /**
     * Detects the soft keyboard from layout changes: a root view height more than 100 pixels above
     * the visible display frame's height counts as open. With a 1920 pixel root and a 1100 pixel
     * visible frame the difference is 820, so keyboard_layout with its done button is shown and
     * the colour and shadow panels are hidden.
     */
    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final View rootView;

        KeyboardLayoutListener(View activityRootView) {
            rootView = activityRootView;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();
            int heightDiff = screenHeight - (r.bottom - r.top);

            ViewGroup keyboardLayout = (ViewGroup) findViewById(R.id.keyboard_layout);

            if (heightDiff > 100) {
                if (keyboardLayout.getVisibility() != View.VISIBLE) {
                    findViewById(R.id.color_picker_layout).setVisibility(View.GONE);
                    findViewById(R.id.shadow_layout).setVisibility(View.GONE);

                    // Show the done button
                    keyboardLayout.setVisibility(View.VISIBLE);
                    if (getSelectedView() != null) {
                    }
                }
            } else {
                // The visibility checks act only on a change of state, so repeated layout passes
                // do not repeat the work; on closing, the sticker is deselected unless the colour
                // or shadow panel is open.
                if (keyboardLayout.getVisibility() != View.GONE) {
                    keyboardLayout.setVisibility(View.GONE);
                    if (findViewById(R.id.color_picker_layout).getVisibility() != View.VISIBLE &&
                            findViewById(R.id.shadow_layout).getVisibility() != View.VISIBLE) {
                        // Deselect the current view
                        selectView(-1);
                    }
                }
            }
        }
    }

    /**
     * Rows of the font list: each name is drawn in its own typeface, loaded from fonts/free for
     * positions below freeCount and from fonts/paid beyond, and the row holding the selected text
     * sticker's font gets the darker background.
     */
    public class FontAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] fontNames;
        private final int freeCount;

        public FontAdapter(Context context, String[] fontNames, int freeCount) {
            super(context, R.layout.list_item_font, fontNames);
            this.context = context;


            this.fontNames = fontNames;
            this.freeCount = freeCount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated and a Typeface created on each call; convertView is not
            // reused.
            View rowView = inflater.inflate(R.layout.list_item_font, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.font_name);
            // Shows the name without its extension: "Gotham.ttf" becomes "Gotham" and "Museo Sans
            // 500.otf" becomes "Museo Sans 500".
            textView.setText(fontNames[position].substring(0, fontNames[position].lastIndexOf('.')));

            textView.setTypeface(Typeface.createFromAsset(getAssets(), (position < freeCount ? "fonts/free/" : "fonts/paid/") + fontNames[position]));

            // The match uses "free/" plus the name, the same form setDynamicTextFontType receives
            // from the list click.
            if (getSelectedView() instanceof TextSticker && ((TextSticker) getSelectedView()).getDynamicTextFontType().equals("free/" + fontNames[position])) {
                rowView.setBackgroundColor(Color.parseColor("#0C0F12"));
            } else {
                rowView.setBackgroundColor(Color.parseColor("#1F252A"));
            }

            return rowView;
        }
    }

    /**
     * Tints the borders layer and keeps the colour in its tag, where onClickMaskColor reads it to
     * start the picker next time.
     */
    class MaskColorFilterListener implements ColorPicker.OnColorChangedListener {
        @Override
        public void onColorChanged(int i) {
            ImageView maskLayer = (ImageView) ((FrameLayout) findViewById(R.id.mask_layers)).getChildAt(MaskCategory.BORDERS_SHAPES.getIndex());
            // Apply the color filter for the given color
            maskLayer.setColorFilter(i);
            // Save the selected color
            maskLayer.setTag(Integer.valueOf(i));
        }
    }

    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removes itself first, so the centring runs once; removeGlobalOnLayoutListener is the
            // name the same call has before Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imageFragmentContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                imageFragmentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Half the spare space on each axis: a 1080 pixel parent and a 900 pixel container
            // give a left margin of 90.
            final int xMargin = (((View) imageFragmentContainer.getParent()).getWidth() - imageFragmentContainer.getWidth()) / 2;
            final int yMargin = (((View) imageFragmentContainer.getParent()).getHeight() - imageFragmentContainer.getHeight()) / 2;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageFragmentContainer.getLayoutParams();
            params.leftMargin = xMargin;
            params.topMargin = yMargin;
            imageFragmentContainer.setLayoutParams(params);
        }
    }

    // Button listener which caches the current image layout and goes back.
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The drawing cache of the image layout is kept in AppConfig.filteredBitmap before the
            // back handling runs.
            imageLayout.setDrawingCacheEnabled(true);
            imageLayout.buildDrawingCache();
            AppConfig.filteredBitmap = imageLayout.getDrawingCache();
            EditActivity.this.onBackPressed();
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // loadAd works in the background, so the isLoaded check right after it usually finds
            // no ad yet; the AdListener shows the ad once it arrives. saveAndShare starts at once
            // either way, without waiting for the ad.
            final InterstitialAd interstitialAd = new InterstitialAd(EditActivity.this);
            interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
                    .build();

            interstitialAd.loadAd(adRequest);

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
            saveAndShare();
        }
    }

    // Listener for clicks on the background image in the middle of the screen.
    class ImageAreaClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With no selection a tap toggles the pencil button; with one it deselects. Both paths
            // then deselect and hide the sticker gallery.
            if (getSelectedView() == null) {
                // Turn on/off the pencil button if no view is selected
                findViewById(R.id.pencil_button)
                        .setVisibility(findViewById(R.id.pencil_button).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            } else {
                // Remove text view selection
                selectView(-1);
            }
            selectView(-1);
            stickerGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes one stroke; when no stroke is left the button hides, otherwise its background takes
     * the colour of the stroke that is now last.
     */
    class UndoClickListener implements View.OnClickListener {
        final DrawingView drawingView;
        final ImageButton undoButton;

        UndoClickListener(DrawingView drawingView, ImageButton undoButton) {
            this.drawingView = drawingView;
            this.undoButton = undoButton;
        }

        @Override
        public void onClick(View view) {
            // Verify that there is an action to undo before continuing.
            if (!drawingView.canUndo())
                return;
            drawingView.undo();
            // Hide the undo button if we can't undo again.
            if (!drawingView.canUndo()) {
                undoButton.setVisibility(View.GONE);
            } else {
                ((GradientDrawable) undoButton.getBackground()).setColor(drawingView.getLastLineColor());
            }
        }
    }

    // Shows the undo button after drawing
    class UndoStateListener implements DrawingView.OnDrawListener {
        final ImageButton undoButton;
        final DrawingView drawingView;

        UndoStateListener(ImageButton undoButton, DrawingView drawingView) {
            this.undoButton = undoButton;
            this.drawingView = drawingView;
        }

        @Override
        public void onDrawFinished() {
            // Shown after each finished stroke, coloured like that stroke.
            undoButton.setVisibility(View.VISIBLE);
            ((GradientDrawable) undoButton.getBackground()).setColor(drawingView.getLastLineColor());
        }
    }

    /**
     * Switches drawing mode. Turning it on gives the pencil button a round background in the
     * current drawing colour, shows the palette, shows undo if strokes remain and hides the
     * sticker gallery; turning it off restores the plain button and hides the palette and undo.
     */
    class PencilClickListener implements View.OnClickListener {
        final DrawingView drawingView;
        final ImageButton pencilButton;
        final ImageButton undoButton;

        PencilClickListener(DrawingView drawingView, ImageButton pencilButton, ImageButton undoButton) {
            this.drawingView = drawingView;
            this.pencilButton = pencilButton;
            this.undoButton = undoButton;
        }

        @Override
        public void onClick(View view) {
            // Toggle drawing mode
            if (drawingView.isDrawingEnabled()) {
                drawingView.setDrawingEnabled(false);
                pencilButton.setBackgroundResource(R.drawable.pencil_button_normal);
                pencilButton.setImageBitmap(null);
                findViewById(R.id.color_palette).setVisibility(View.GONE);
                undoButton.setVisibility(View.GONE);
            } else {
                drawingView.setDrawingEnabled(true);
                pencilButton.setBackgroundResource(R.drawable.round_button);
                ((GradientDrawable) pencilButton.getBackground()).setColor(drawingView.getColor());
                pencilButton.setImageResource(R.drawable.pencil);
                findViewById(R.id.color_palette).setVisibility(View.VISIBLE);
                if (drawingView.canUndo())
                    undoButton.setVisibility(View.VISIBLE);
                stickerGallery.setVisibility(View.GONE);
            }
        }
    }

    class PaletteColorListener implements ColorPaletteView.ColorChangedListener {
        final ImageButton button;
        final DrawingView drawingView;

        PaletteColorListener(ImageButton button, DrawingView drawingView) {
            this.button = button;
            this.drawingView = drawingView;
        }

        @Override
        public void onColorPicked(int color) {
            // When the button's background is not a GradientDrawable the cast fails and is
            // ignored, so only the drawing colour changes.
            try {
                ((GradientDrawable) button.getBackground()).setColor(color);
            } catch (ClassCastException c) {
            }

            drawingView.setColor(color);
        }
    }

    /**
     * Grid adapter for bundled mask thumbnails, used for BORDERS_SHAPES: the folder is the
     * category's asset path plus "small", the count is the number of files listed there, and each
     * cell stacks the thumbnail under a frame image shown only at the position stored in
     * maskSelectedIndices for the current category. getItem and getItemId return placeholders,
     * since clicks are handled by position in setupMaskControls.
     */
    public class MaskAdapter extends BaseAdapter {
        private Context context;
        private MaskCategory category;
        private String folderPath;
        private String[] fileNames;

        public MaskAdapter(Context context, MaskCategory category) {
            this.context = context;
            this.category = category;
            this.folderPath = category.toString() + "small";

            AssetManager assetManager = context.getAssets();
            fileNames = null;

            try {
                fileNames = assetManager.list(folderPath);
            } catch (IOException e) {
                Log.e("EditActivity", e.getMessage());
            }
        }

        public MaskCategory getCategory() {
            return category;
        }

        @Override
        public int getCount() {
            return fileNames.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Cells are 58 by 59 dp, converted to pixels for the screen density.
            int itemWidth = ImageUtils.dpToPx(context, 58);
            int itemHeight = ImageUtils.dpToPx(context, 59);
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

            ImageView image = new ImageView(context);
            image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            String fileName = folderPath + "/" + fileNames[position];

            InputStream inputStream = null;

            try {
                inputStream = getAssets().open(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            image.setImageBitmap(bitmap);
            container.addView(image);

            ImageView frame = new ImageView(context);
            frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frame.setImageResource(R.drawable.filter_frame);
            frame.setVisibility(position == maskSelectedIndices[currentMaskCategory.getIndex()] ? View.VISIBLE : View.GONE);
            container.addView(frame);

            return container;
        }
    }

    /**
     * A double tap on a text sticker selects it; on an image sticker it also selects it and slides
     * up the colour picker wired to fontColorListener, so picked colours reach the image sticker
     * through setColor.
     */
    class PlacedViewListener implements AbstractEditOverlay.DoubleTapListener {
        @Override
        public void onDoubleTapped(final AbstractEditOverlay abstractEditOverlay) {
            if (abstractEditOverlay instanceof TextSticker) {
                selectView(abstractEditOverlay.getIndex());
            } else if (abstractEditOverlay instanceof ImageSticker) {
                selectView(abstractEditOverlay.getIndex());
                findViewById(R.id.color_picker_layout).setVisibility(View.VISIBLE);
                ((ColorPicker) findViewById(R.id.picker)).setOnColorChangedListener(fontColorListener);
                slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.color_picker_layout).clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        AnimationHelper.animate(abstractEditOverlay);
                    }
                });
                findViewById(R.id.color_picker_layout).startAnimation(slideUpAnimation);
            }
        }
    }

    class TextColorListener implements ColorPicker.OnColorChangedListener {
        @Override
        public void onColorChanged(int i) {
            // Applies the colour to the selected sticker whatever its type, which lets image
            // stickers be tinted as well.
            getSelectedView().setColor(i);
        }
    }

    /**
     * Sets the selected text sticker's fill alpha from font_fill_seek_bar; onClickFont installs a
     * new one each time the font panel opens.
     */
    class FontFillSeekListener implements SeekBar.OnSeekBarChangeListener {
        private FontFillSeekListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (getSelectedView() instanceof TextSticker) {
                ((TextSticker) getSelectedView()).setDynamicTextAlpha(i);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * URL lists in pairs for light, texture and pattern masks: small for thumbnails, big for full
     * masks, kept in step so one position names both files. BackgroundListTask appends to them,
     * Splash saves and reloads them, and they are static so they last beyond this activity
     * instance; they are fetched only while empty.
     */
    public static ArrayList<String> lightBigUrls = new ArrayList<>();
    public static ArrayList<String> lightSmallUrls = new ArrayList<>();


    public static ArrayList<String> texturesBigUrls = new ArrayList<>();
    public static ArrayList<String> texturesSmallUrls = new ArrayList<>();


    public static ArrayList<String> patternsBigUrls = new ArrayList<>();
    public static ArrayList<String> patternsSmallUrls = new ArrayList<>();


    /**
     * Grid position of the mask being downloaded, set before an ImageDownloadTask starts and read
     * by it in the background.
     */
    public int downloadPosition;

    /**
     * Fetches the mask list on a background thread and parses it in onPostExecute, on the main
     * thread, so it can set the grid adapter. The JSON is an array of objects with "bg_category"
     * and a "notes" array of "small_bg" and "big_bg" URLs; only the category named by
     * AppConfig.downloadMaskCategory at parse time is kept.
     */
    class BackgroundListTask extends AsyncTask {
        Context context;
        String url;
        JSONArray parsedArray = new JSONArray();
        JSONArray notesArray = new JSONArray();

        BackgroundListTask(String url, Context context) {
            this.url = url;
            this.context = context;
        }

        protected String fetchInBackground(String... params) {
            return new HttpClient().fetch(url, 1);

        }

        protected void parseBackgroundList(String result) {
            try {
                // Any parse error is printed; entries already appended stay in the lists, while
                // setting the adapter and saving after the loop are skipped.
                parsedArray = new JSONArray(result);
                if (parsedArray != null) {
                    if (AppConfig.downloadMaskCategory == 1) {
                        for (int i = 0; i < parsedArray.length(); i++) {
                            JSONObject jsonObj = parsedArray.getJSONObject(i);
                            String category = jsonObj.getString("bg_category");
                            if (category.equalsIgnoreCase("light")) {
                                notesArray = jsonObj.getJSONArray("notes");
                                for (int j = 0; j < notesArray.length(); j++) {
                                    JSONObject obj = notesArray.getJSONObject(j);
                                    String imgSmall = obj.getString("small_bg");
                                    String imgBig = obj.getString("big_bg");
                                    lightSmallUrls.add(imgSmall);
                                    lightBigUrls.add(imgBig);

                                }
                            }
                        }
                        maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, lightSmallUrls));
                        Splash.saveStringList(EditActivity.this, lightSmallUrls, Splash.lightSmallKey);
                        Splash.saveStringList(EditActivity.this, lightBigUrls, Splash.lightBigKey);
                    }
                    if (AppConfig.downloadMaskCategory == 2) {
                        for (int i = 0; i < parsedArray.length(); i++) {
                            JSONObject jsonObj = parsedArray.getJSONObject(i);
                            String category = jsonObj.getString("bg_category");
                            if (category.equalsIgnoreCase("textures")) {
                                notesArray = jsonObj.getJSONArray("notes");
                                for (int j = 0; j < notesArray.length(); j++) {
                                    JSONObject obj = notesArray.getJSONObject(j);
                                    String imgSmall = obj.getString("small_bg");
                                    String imgBig = obj.getString("big_bg");

                                    texturesSmallUrls.add(imgSmall);
                                    texturesBigUrls.add(imgBig);


                                }
                            }
                        }
                        maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, texturesSmallUrls));
                        Splash.saveStringList(EditActivity.this, texturesSmallUrls, Splash.texturesSmallKey);
                        Splash.saveStringList(EditActivity.this, texturesBigUrls, Splash.texturesBigKey);
                    }
                    if (AppConfig.downloadMaskCategory == 3) {
                        for (int i = 0; i < parsedArray.length(); i++) {
                            JSONObject jsonObj = parsedArray.getJSONObject(i);
                            String category = jsonObj.getString("bg_category");
                            if (category.equalsIgnoreCase("patterns")) {
                                notesArray = jsonObj.getJSONArray("notes");
                                for (int j = 0; j < notesArray.length(); j++) {
                                    JSONObject obj = notesArray.getJSONObject(j);
                                    String imgSmall = obj.getString("small_bg");
                                    String imgBig = obj.getString("big_bg");
                                    // Pattern lists keep at most the first 23 entries, positions 0
                                    // to 22; light and texture lists keep all of theirs.
                                    if (j < 23) {
                                        patternsSmallUrls.add(imgSmall);
                                        patternsBigUrls.add(imgBig);

                                    }
                                }
                            }
                        }
                        maskGrid.setAdapter(new BackgroundAdapter(EditActivity.this, patternsSmallUrls));
                        Splash.saveStringList(EditActivity.this, patternsSmallUrls, Splash.patternsSmallKey);
                        Splash.saveStringList(EditActivity.this, patternsBigUrls, Splash.patternsBigKey);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the fetched text becomes the result handed to
            // onPostExecute.
            return fetchInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            parseBackgroundList((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Downloads the small and big files at downloadPosition, for the category chosen by
     * AppConfig.downloadMaskCategory, into its hidden folder, reporting the big file's progress on
     * the cell's CustomProgressBar. On success onPostExecute applies the big file as the mask; on
     * failure the partial files are deleted and the cell shows an error.
     */
    class ImageDownloadTask extends AsyncTask {

        private URL bigUrl;
        private URL smallUrl;
        private File imageDir;
        private String bigFileName;
        private String smallFileName;
        private final int childIndex;
        private boolean downloadFailed;
        /**
         * Created on the thread that builds the task, the main thread here; the catch block
         * replaces it with one bound explicitly to the main looper.
         */
        Handler handler = new Handler();

        ImageDownloadTask(int childIndex) {
            this.childIndex = childIndex;
        }

        protected String downloadInBackground(String... params) {
            if (AppConfig.downloadMaskCategory == 1) {
                imageDir = new File(Environment.getExternalStorageDirectory() + "/.view_cam_images/lightmx");
            }
            if (AppConfig.downloadMaskCategory == 2) {
                imageDir = new File(Environment.getExternalStorageDirectory() + "/.view_cam_images/texturesmx");
            }
            if (AppConfig.downloadMaskCategory == 3) {
                imageDir = new File(Environment.getExternalStorageDirectory() + "/.view_cam_images/patternsmx");
            }

            // Creates the category folder on first use.
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            try {
                if (AppConfig.downloadMaskCategory == 1) {
                    String bigString = lightBigUrls.get(downloadPosition);
                    String smallString = lightSmallUrls.get(downloadPosition);

                    bigFileName = bigString.substring(bigString.lastIndexOf("/") + 1);
                    smallFileName = smallString.substring(smallString.lastIndexOf("/") + 1);

                    bigUrl = new URL(lightBigUrls.get(downloadPosition));
                    smallUrl = new URL(lightSmallUrls.get(downloadPosition));
                }
                if (AppConfig.downloadMaskCategory == 2) {
                    String bigString = texturesBigUrls.get(downloadPosition);
                    String smallString = texturesSmallUrls.get(downloadPosition);

                    bigFileName = bigString.substring(bigString.lastIndexOf("/") + 1);
                    smallFileName = smallString.substring(smallString.lastIndexOf("/") + 1);

                    bigUrl = new URL(texturesBigUrls.get(downloadPosition));
                    smallUrl = new URL(texturesSmallUrls.get(downloadPosition));
                }
                if (AppConfig.downloadMaskCategory == 3) {
                    String bigString = patternsBigUrls.get(downloadPosition);
                    String smallString = patternsSmallUrls.get(downloadPosition);

                    bigFileName = bigString.substring(bigString.lastIndexOf("/") + 1);
                    smallFileName = smallString.substring(smallString.lastIndexOf("/") + 1);

                    bigUrl = new URL(patternsBigUrls.get(downloadPosition));
                    smallUrl = new URL(patternsSmallUrls.get(downloadPosition));
                }

                URLConnection bigUrlConnection = bigUrl.openConnection();
                URLConnection smallUrlConnection = smallUrl.openConnection();
                bigUrlConnection.connect();
                smallUrlConnection.connect();
                // Length of the big file from its response header, the divisor for the percentage
                // below.
                int connectionLength = bigUrlConnection.getContentLength();

                InputStream bigInput = new BufferedInputStream(bigUrl.openStream(), 8192);
                InputStream smallInput = new BufferedInputStream(smallUrl.openStream(), 8192);

                OutputStream bigOutput = new FileOutputStream(imageDir.getAbsolutePath() + "/" + bigFileName);
                OutputStream smallOutput = new FileOutputStream(imageDir.getAbsolutePath() + "/" + smallFileName);

                byte bigData[] = new byte[1024];
                byte smallData[] = new byte[1024];

                long total = 0;
                int count;

                // The small file is copied first with no progress reports; progress covers the big
                // file only.
                while ((count = smallInput.read(smallData)) != -1) {
                    smallOutput.write(smallData, 0, count);
                }

                while ((count = bigInput.read(bigData)) != -1) {
                    total += count;
                    // Percent of the big file so far: 51200 of 204800 bytes gives 25. Because
                    // total is a long, total * 100 does not overflow int for large files.
                    // publishProgress passes the value as a string to onProgressUpdate on the main
                    // thread.
                    publishProgress(new String[]{"" + (int) ((total * 100) / connectionLength)});

                    bigOutput.write(bigData, 0, count);

                }

                bigOutput.flush();
                smallOutput.flush();
                bigOutput.close();
                smallOutput.close();
                bigInput.close();
                smallInput.close();

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // bigFileName is null when the failure came before the names were taken from the
                // URLs, leaving nothing to delete.
                if (bigFileName != null) {
                    // A download cut short leaves no part that a later tap would take for the whole mask.
                    new File(imageDir, bigFileName).delete();
                    new File(imageDir, smallFileName).delete();
                }
                // The toast and progress bar must be touched on the main thread, hence the post to
                // the main looper; downloadFailed is set there as well, and onDownloadFinished
                // checks it.
                handler = new Handler(EditActivity.this.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditActivity.this, "Check Internet..", Toast.LENGTH_LONG).show();
                        ((CustomProgressBar) maskGrid.getChildAt(childIndex).findViewById(R.id.img_download)).showError();
                        downloadFailed = true;

                    }
                });

            }
            return null;
        }

        protected void onDownloadFinished(String result) {
            // Nothing is applied after a failure.
            if (downloadFailed)
                return;
            // Applies the downloaded mask as a tap on an already downloaded one does.
            Bitmap mask = BitmapFactory.decodeFile(imageDir.getAbsolutePath() + "/" + bigFileName);
            // Code 1 sends the mask to the image fragment; 2 fills texturesmx and 3 fills
            // patternsmx, as the grid click does for files already on disk.
            if (AppConfig.downloadMaskCategory == 1)
                imageEditorFragment.setMaskBitmap(mask);
            else
                ((ImageView) findViewById(AppConfig.downloadMaskCategory == 2 ? R.id.texturesmx : R.id.patternsmx)).setImageBitmap(mask);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDownloadFinished((String) result);

        }

        /**
         * Turns the published percentage string back into an int for the cell's progress bar.
         */
        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            ((CustomProgressBar) maskGrid.getChildAt(childIndex).findViewById(R.id.img_download)).setProgress(Integer.valueOf(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before each run; onFinished reads it to choose between the failure toast and
            // hiding the bar.
            downloadFailed = false;
            ((CustomProgressBar) maskGrid.getChildAt(childIndex).findViewById(R.id.img_download)).setOnProgressUpdateListener(new CustomProgressBar.OnProgressUpdateListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgressUpdate(float progress) {

                }

                @Override
                public void onFinished() {
                    // Runs when the bar reports it has finished: a failed download shows a toast,
                    // and a successful one hides the bar so the thumbnail shows.
                    if (downloadFailed)
                    {
                        Toast.makeText(EditActivity.this, "Download Failed..", Toast.LENGTH_LONG).show();

                    }
                    else
                    {
                        maskGrid.getChildAt(childIndex).findViewById(R.id.img_download).setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onSucceeded() {

                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onManualStarted() {

                }

                @Override
                public void onManualEnded() {

                }
            });
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Hands the published values to updateProgress as strings.
            updateProgress((String[]) values);
        }

    }
}
