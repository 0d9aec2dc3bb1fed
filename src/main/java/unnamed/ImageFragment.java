/*
 * Shows the editor's image on a GPU view and runs it through a chain of filter nodes. A renderer
 * on the source bitmap from AppConfig feeds the brightness, contrast, saturation, blur and
 * exposure stages. After them come an optional flip stage, at most one named effect and an
 * orientation stage at the end. changeFilter is the entry point that edits this chain: it pauses
 * rendering, relinks one node, queues the old node for destruction and restarts. lastFilter tracks
 * the node that feeds the orientation stage, and the mask and preview callback taps attach there.
 * Premium effects go through a background FilterThread, whose result comes back through
 * ResultHandler; that handler rebuilds the renderer and restarts rendering.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import jsn.viewcam.EditActivity;
import jsn.viewcam.R;

import project.android.imageprocessing.FastImageProcessingView;

public class ImageFragment extends Fragment {
   /**
    * Node that feeds orientationFilter: exposureFilter, flipFilter or currentFilter, depending on
    * which optional stages are present. Mask and preview taps attach here, so every edit to the
    * end of the chain has to move this field along with it.
    */
   private BaseFilter lastFilter;
   /**
    * Named effect stage placed between the flip or exposure stage and orientationFilter. Null when
    * no live effect is in the chain, and changeFilter tests this to decide where links go.
    */
   private BaseFilter currentFilter;

   /**
    * Runs the render loop; root renderers and filters queued for destruction are registered here,
    * and rendering is paused around every graph edit.
    */
   private FilterPipeline filterPipeline;

   /**
    * The five adjustment stages form a fixed line from the renderer in this order: brightness,
    * contrast, saturation, blur, exposure. changeFilter replaces one at a time and must relink
    * both of its neighbours.
    */
   private BrightnessFilter brightnessFilter;
   private ContrastFilter contrastFilter;
   private SaturationFilter saturationFilter;
   private BlurFilter blurFilter;
   private ExposureFilter exposureFilter;
   /**
    * Last stage of every chain; rotation turns it a quarter at a time and resets its render size.
    */
   private OrientationFilter orientationFilter;
   /**
    * Present only while getFlipMode is not -1, and always placed directly after exposureFilter.
    */
   private FlipFilter flipFilter;

   /**
    * One-shot tap on lastFilter that captures a single frame for the mask layer;
    * MaskBitmapListener detaches it and sets this field to null after use.
    */
   private CallbackFilter maskFilter;
   /**
    * The preview tap and the node it was attached to. Keeping the node lets hiding detach from
    * that same node even if lastFilter has moved since.
    */
   private CallbackFilter previewCallbackFilter;
   private BaseFilter previewCallbackSource;

   /**
    * Time of the last accepted changeFilter call; non-null calls within 100 ms of it are dropped.
    */
   private long lastFilterTime;
   /**
    * Time of the last frame taken by MaskBitmapListener, used to throttle it to one frame per 100
    * ms.
    */
   private long lastRenderTime;

   private RendererBase renderer;
   /**
    * Unfiltered image; each rotation replaces it with a copy rescaled to the new view size.
    */
   private Bitmap sourceBitmap;
   /**
    * Result for bitmap-based effects. While it is non-null the renderer may draw it instead of
    * sourceBitmap, and prepareFilterBitmap(null, 0) goes back to the source.
    */
   private Bitmap filteredBitmap;
   private FastImageProcessingView imageView;

   /**
    * Overlay that is screen-blended with captured frames; null clears the LIGHT_FX layer instead.
    */
   private Bitmap maskBitmap;

   /**
    * Current turn in degrees, one of 0, 90, 180 or 270, changed in steps of 90 by the Rotation
    * branch.
    */
   private int rotationDegrees = 0;

   /**
    * Aspect ratio index from the fragment arguments; the Rotation branch swaps 0 with 4 and 1 with
    * 3.
    */
   private int aspectRatioIndex;

   /**
    * Raw resource stream opened for the most recent curve effect; each curve effect overwrites it.
    */
   private InputStream curveStream;

   /**
    * Flipped by toggleFlip; getFlipMode combines the two flags with the rotation to get the flip
    * filter's mode.
    */
   private boolean horizontallyFlipped;
   private boolean verticallyFlipped;

   /**
    * Stored view sizes per aspect ratio, read when rotating.
    */
   private SharedPreferences sizePrefs;

   /**
    * Created while the fragment is constructed, so it delivers on the looper of the constructing
    * thread; FilterThread posts its result here.
    */
   private Handler resultHandler = new ResultHandler();

   /**
    * Told when the preview image view is shown by UiBitmapUpdater or hidden by setPreviewVisible.
    */
   public interface VisibilityListener {
      void onVisibilityChanged(int visibility);
   }

   // Flip mode for the current flip state, swapped when the image is turned sideways; -1 means no flip.
   private int getFlipMode() {
      // Traced: horizontal only gives 0 unturned and 1 at 90 or 270 degrees; vertical only gives 1
      // unturned and 0 sideways; both flags give 2 at any angle; neither gives -1.
      int turns = (rotationDegrees == 90 || rotationDegrees == 270) ? 1 : 0;
      if (horizontallyFlipped && !verticallyFlipped) {
         return turns == 0 ? 0 : 1;
      }
      if (!horizontallyFlipped && verticallyFlipped) {
         return turns == 0 ? 1 : 0;
      }
      // With horizontal set, only the both-flags case gets here, because horizontal-only already
      // returned above.
      if (horizontallyFlipped) {
         return 2;
      }
      return -1;
   }

   /**
    * The index is stored under "aspectRatio"; onViewCreated reads it back and uses 3 when the key
    * is missing.
    */
   public static ImageFragment newInstance(int aspectRatioIndex) {
      ImageFragment fragment = new ImageFragment();
      Bundle args = new Bundle();
      args.putInt("aspectRatio", aspectRatioIndex);
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      sizePrefs = view.getContext().getSharedPreferences(getString(R.string.size_file_key), Context.MODE_PRIVATE);
      aspectRatioIndex = getArguments().getInt("aspectRatio", 3);

      // The GPU view draws whatever the new pipeline renders; the pipeline must be set on the view
      // before any renderer is added.
      imageView = (FastImageProcessingView) view.findViewById(R.id.image);
      filterPipeline = new FilterPipeline();
      imageView.setPipeline(filterPipeline);

      // The source comes from a static field filled elsewhere. Without it the editor is closed and
      // no renderer or filters are built, so those fields stay null.
      sourceBitmap = AppConfig.sourceBitmap;
      if(sourceBitmap == null) {
         ((EditActivity)getActivity()).finishEditor();
         return;
      }

      // The fragment's root view is sized to the bitmap's pixel size, and imageView is given the
      // same params object.
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.width = sourceBitmap.getWidth();
      params.height = sourceBitmap.getHeight();
      view.setLayoutParams(params);

      ViewGroup.LayoutParams gpuParams = view.getLayoutParams();
      gpuParams.width = sourceBitmap.getWidth();
      gpuParams.height = sourceBitmap.getHeight();
      imageView.setLayoutParams(params);

      // The renderer uploads the bitmap as the chain's root input.
      renderer = new ImageRenderer(imageView, sourceBitmap);

      // Start values map through scaleToRange to neutral settings: brightness 50 gives 0,
      // saturation 50 gives 1, exposure 50 gives 0 and blur 0 gives 0. Contrast 38 gives 38 × 1.6
      // / 100 + 0.4 = 1.008.
      brightnessFilter = (BrightnessFilter) createFilter("Brightness", 50);
      contrastFilter = (ContrastFilter) createFilter("Contrast", 38);
      saturationFilter = (SaturationFilter) createFilter("Saturation", 50);
      blurFilter = (BlurFilter) createFilter("Blur", 0);
      exposureFilter = (ExposureFilter) createFilter("Exposure", 50);

      orientationFilter = new OrientationFilter(filterPipeline);

      // First wiring has no flip or named effect, so exposure feeds orientation directly and
      // becomes lastFilter.
      renderer.addTarget(brightnessFilter);
      brightnessFilter.addTarget(contrastFilter);
      contrastFilter.addTarget(saturationFilter);
      saturationFilter.addTarget(blurFilter);
      blurFilter.addTarget(exposureFilter);
      exposureFilter.addTarget(orientationFilter);

      lastFilter = exposureFilter;
      // Registering the root renderer and starting rendering come last, after every link is in
      // place.
      filterPipeline.addRootRenderer(renderer);
      filterPipeline.startRendering();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_image, container, false);
   }

   /**
    * Attaches a fresh mask tap to the current lastFilter after the chain has changed, or clears
    * the mask layer when there is no mask.
    */
   private void reapplyMask() {
      setMaskBitmap(maskBitmap);
   }

   /**
    * Index 0 flips the horizontal flag and 1 the vertical flag; any other value changes nothing.
    * The Flip branch passes the slider value here.
    */
   private void toggleFlip(int index) {
      if (index == 0) {
         horizontallyFlipped = !horizontallyFlipped ? true : false;
      } else if (index == 1) {
         verticallyFlipped = !verticallyFlipped ? true : false;
      }
   }

   /**
    * Reaches the filter controls through the activity's overlayFragment. Any failure, such as a
    * different overlay type or a detached fragment, is logged and ignored.
    */
   private void setSeekbarVisible(boolean visible) {
      try {
         EditActivity activity = (EditActivity)getActivity();
         FilterFragment fragment = (FilterFragment) activity.overlayFragment;
         fragment.setSeekbarVisible(visible);
      } catch (Exception e) {
         Log.e("ImageFragment", e.getMessage());
      }
   }

   /**
    * Runs on FilterThread while holding the fragment lock. A null name goes back to the source: it
    * recycles filteredBitmap, which callers only do when that field is non-null, and installs a
    * new root renderer on sourceBitmap that feeds brightnessFilter. For a non-null name the result
    * becomes msg.arg1 and decides seekbar visibility; only "Bangle" and "Beery" return true.
    */
   private boolean prepareFilterBitmap(String filterName, int intensity) {
      boolean filtered = false;
      if (filterName == null) {
         this.filteredBitmap.recycle();
         this.filteredBitmap = null;

         // The old root is removed before the new renderer is added, so the pipeline never has two
         // roots feeding brightnessFilter.
         this.filterPipeline.removeRootRenderer(this.renderer);
         this.renderer = new ImageRenderer(this.imageView, this.sourceBitmap);
         this.renderer.addTarget(this.brightnessFilter);

         this.filterPipeline.addRootRenderer(this.renderer);
      } else if (filterName.equals("Glory") || filterName.equals("Nimbus")) {

      } else if (filterName.equals("Bangle")) {
         double radius = this.sourceBitmap.getWidth() / 2 * 95 / 100;
         filtered = true;
      } else if (filterName.equals("Beery")) {
         filtered = true;
      } else if (!(filterName.equals("Gotham") || filterName.equals("Block") || filterName.equals("Rivet")
                   || filterName.equals("Oldish") || filterName.equals("Veiled") || filterName.equals("Taper")
                   || filterName.equals("Pitted") || filterName.equals("TV"))) {
      }
      return filtered;
   }

   /**
    * Maps a 0 to 100 slider value linearly onto newStart..newEnd. For example, 25 onto 0..4 gives
    * 1.0, and 50 onto -1..1 gives 0. Values outside 0 to 100 are not clamped and land outside the
    * range.
    */
   protected float scaleToRange(int intensity, float newStart, float newEnd) {
      return (intensity * (newEnd - newStart) / 100f) + newStart;
   }

   /**
    * With a mask, attaches a new one-shot callback filter to lastFilter while rendering is paused
    * and asks for a frame; MaskBitmapListener then blends that frame. Without a mask, it only
    * empties the LIGHT_FX layer's image.
    */
   public void setMaskBitmap(Bitmap maskBitmap) {
      this.maskBitmap = maskBitmap;
      if (this.maskBitmap != null) {
         this.filterPipeline.pauseRendering();
         this.maskFilter = new CallbackFilter(new MaskBitmapListener());
         this.lastFilter.addTarget(this.maskFilter);
         this.filterPipeline.startRendering();
         this.imageView.requestRender();
         return;
      }
      ((ImageView) ((FrameLayout) getActivity().findViewById(R.id.mask_layers)).getChildAt(EditActivity.MaskCategory.LIGHT_FX.getIndex())).setImageBitmap(null);
   }

   /**
    * Dropped with no effect: a null name, and any call within 100 ms of the last accepted one.
    * Otherwise the graph is edited while rendering is paused. In each adjustment branch the old
    * node is unlinked from its predecessor and handed to addFilterToDestroy instead of being
    * destroyed at once. The new node is then linked to the same successor and finally to the
    * predecessor.
    */
   public void changeFilter(String name, int value) {
      if (name != null && System.currentTimeMillis() - this.lastFilterTime > 100) {
         this.filterPipeline.pauseRendering();
         this.lastFilterTime = System.currentTimeMillis();

         if (name.equals("Brightness")) {
            renderer.removeTarget(brightnessFilter);

            filterPipeline.addFilterToDestroy(brightnessFilter);
            brightnessFilter = (BrightnessFilter) createFilter("Brightness", value);
            brightnessFilter.addTarget(contrastFilter);
            renderer.addTarget(brightnessFilter);

         } else if (name.equals("Contrast")) {
            brightnessFilter.removeTarget(contrastFilter);

            filterPipeline.addFilterToDestroy(contrastFilter);
            contrastFilter = (ContrastFilter) createFilter("Contrast", value);
            contrastFilter.addTarget(saturationFilter);
            brightnessFilter.addTarget(contrastFilter);

         } else if (name.equals("Saturation")) {
            contrastFilter.removeTarget(saturationFilter);

            filterPipeline.addFilterToDestroy(saturationFilter);
            saturationFilter = (SaturationFilter) createFilter("Saturation", value);
            saturationFilter.addTarget(blurFilter);
            contrastFilter.addTarget(saturationFilter);

         } else if (name.equals("Blur")) {
            saturationFilter.removeTarget(blurFilter);

            filterPipeline.addFilterToDestroy(blurFilter);
            blurFilter = (BlurFilter) createFilter("Blur", value);
            blurFilter.addTarget(exposureFilter);
            saturationFilter.addTarget(blurFilter);

         } else if (name.equals("Exposure")) {
            blurFilter.removeTarget(exposureFilter);

            filterPipeline.addFilterToDestroy(exposureFilter);
            exposureFilter = (ExposureFilter) createFilter("Exposure", value);
            // What follows exposure depends on which optional stages exist. Only when both are
            // absent is exposure the last node before orientation, so lastFilter must move to the
            // new object or later taps would attach to the discarded one.
            if (flipFilter != null) {
               exposureFilter.addTarget(flipFilter);
            } else if (currentFilter == null) {
               exposureFilter.addTarget(orientationFilter);
               lastFilter = exposureFilter;
            } else {
               exposureFilter.addTarget(currentFilter);
            }

            blurFilter.addTarget(exposureFilter);

         } else if (name.equals("Flip")) {
            // With no flip stage yet, one is inserted between exposure and its successor, using
            // the slider value as a provisional mode. It is replaced below once toggleFlip has
            // updated the flags.
            if (flipFilter == null) {
               if (currentFilter == null) {
                  exposureFilter.removeTarget(orientationFilter);
               } else {
                  exposureFilter.removeTarget(currentFilter);
               }
               flipFilter = (FlipFilter) createFilter("Flip", value);
               if (currentFilter == null) {
                  flipFilter.addTarget(orientationFilter);
                  lastFilter = flipFilter;
               } else {
                  flipFilter.addTarget(currentFilter);
               }
               exposureFilter.addTarget(flipFilter);
            }

            // Traced: with both flags false and value 0, a provisional stage is inserted,
            // horizontal becomes true, getFlipMode gives 0 when unturned, and the stage is swapped
            // for FlipFilter(0). Calling again with 0 clears the flag, the mode becomes -1 and the
            // flip stage is removed.
            toggleFlip(value);
            if (getFlipMode() == -1) {
               exposureFilter.removeTarget(flipFilter);
               filterPipeline.addFilterToDestroy(flipFilter);
               if (currentFilter == null) {
                  exposureFilter.addTarget(orientationFilter);
                  lastFilter = exposureFilter;
               } else {
                  exposureFilter.addTarget(currentFilter);
               }
               // A null flipFilter tells every other branch that there is no flip stage.
               flipFilter = null;
            } else {
               exposureFilter.removeTarget(flipFilter);
               filterPipeline.addFilterToDestroy(flipFilter);
               flipFilter = (FlipFilter) createFilter("Flip", getFlipMode());
               if (currentFilter == null) {
                  flipFilter.addTarget(orientationFilter);
                  lastFilter = flipFilter;
               } else {
                  flipFilter.addTarget(currentFilter);
               }
               exposureFilter.addTarget(flipFilter);
            }
         } else {
            // Named filters follow the flip filter when there is one, else the exposure filter.
            BaseFilter feed = flipFilter != null ? flipFilter : exposureFilter;
            if (name.equals("Rotation")) {
               ViewGroup.LayoutParams params = getView().getLayoutParams();
               // A size never stored in sizePrefs is the current one turned and scaled, ratio
               // kept, to fit the image area, the frame's parent: 720x450 in 720x450 gives 281x450.
               View imageArea = (View) getView().getParent().getParent();
               float fit = Math.min(imageArea.getWidth() / (float) params.height, imageArea.getHeight() / (float) params.width);
               int width = Math.round(params.height * fit), height = Math.round(params.width * fit);

               // Rotating swaps the aspect ratio: indexes 0 and 4 trade places, as do 1 and 3. Any
               // other index keeps its value and the current size. Sizes come from sizePrefs.
               switch (this.aspectRatioIndex) {
                  case 0:
                     aspectRatioIndex = 4;
                     params.width = sizePrefs.getInt(getString(R.string.ratio_4_5_width), width);
                     params.height = sizePrefs.getInt(getString(R.string.ratio_4_5_height), height);
                     break;
                  case 1:
                     aspectRatioIndex = 3;
                     params.width = sizePrefs.getInt(getString(R.string.ratio_3_4_width), width);
                     params.height = sizePrefs.getInt(getString(R.string.ratio_3_4_height), height);
                     break;
                  case 3:
                     aspectRatioIndex = 1;
                     params.width = sizePrefs.getInt(getString(R.string.ratio_4_3_width), width);
                     params.height = sizePrefs.getInt(getString(R.string.ratio_4_3_height), height);
                     break;
                  case 4:
                     aspectRatioIndex = 0;
                     params.width = sizePrefs.getInt(getString(R.string.ratio_5_4_width), width);
                     params.height = sizePrefs.getInt(getString(R.string.ratio_5_4_height), height);
                     break;
               }
               getView().setLayoutParams(params);
               getView().invalidate();

               // Value 0 turns left and any other value turns right; degrees stay within 0..359.
               // For example, 0 turned left gives 270, and 270 turned right gives 0.
               if (value == 0) {
                  rotationDegrees = (rotationDegrees + 270) % 360;
                  orientationFilter.rotateCounterClockwise(1);
               } else {
                  rotationDegrees = (rotationDegrees + 90) % 360;
                  orientationFilter.rotateClockwise(1);
               }

               // Re-centres the frame in the image area: each margin is half the free space, using
               // integer division. A 281-wide view in a 720-wide area gets leftMargin (720 − 281)
               // / 2 = 219. The frame's layout params must be RelativeLayout params.
               FrameLayout frameLayout = (FrameLayout) getView().getParent();
               RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
               int leftMargin = (((View)frameLayout.getParent()).getWidth() - params.width) / 2;
               int topMargin = (((View)frameLayout.getParent()).getHeight() - params.height) / 2;
               innerParams.leftMargin = leftMargin;
               innerParams.topMargin = topMargin;

               frameLayout.setLayoutParams(innerParams);

               // All of this is skipped while the fragment has no activity, and rotationDegrees is
               // still updated.
               if (getActivity() != null) {
                  // The source, and a bitmap result on show, are rescaled to the new view size,
                  // and the one on show is handed to the renderer. Each rotation rescales the
                  // previous result.
                  sourceBitmap = sourceBitmap.createScaledBitmap(sourceBitmap, params.width, params.height, true);
                  if (filteredBitmap != null) {
                     filteredBitmap = Bitmap.createScaledBitmap(filteredBitmap, params.width, params.height, true);
                  }
                  ((ImageRenderer) renderer).setImage(filteredBitmap != null ? filteredBitmap : sourceBitmap);

                  // The GPU view takes the same on-screen size as the root view.
                  ViewGroup.LayoutParams renderParams = imageView.getLayoutParams();
                  renderParams.width = params.width;
                  renderParams.height = params.height;
                  imageView.setLayoutParams(renderParams);

                  // While the image is turned sideways, the orientation filter gets the size with
                  // width and height swapped.
                  if(rotationDegrees == 90 || rotationDegrees == 270) {
                     orientationFilter.setRenderSize(params.height, params.width);
                  } else {
                     orientationFilter.setRenderSize(params.width, params.height);
                  }
               }
            } else if (FilterCatalog.isPremiumFilter(name)) {
               // Premium effects are not live stages. Any live effect is removed first, so feed
               // goes straight to orientation and becomes lastFilter again.
               if (currentFilter != null) {
                  feed.removeTarget(currentFilter);
                  filterPipeline.addFilterToDestroy(currentFilter);
                  currentFilter = null;
                  feed.addTarget(orientationFilter);
                  lastFilter = feed;
               }
               // Returns before startRendering, so rendering stays paused until ResultHandler
               // restarts it; the mask is also reapplied there.
               new FilterThread(name, value).start();
               return;
            } else if (name.equals("No Filter")) {
               // Undoes whichever effect is active: a bitmap result by going back to the source
               // renderer, otherwise a live stage by linking feed straight to orientation.
               if (this.filteredBitmap != null) {
                  prepareFilterBitmap(null, 0);
               } else if (currentFilter != null) {
                  feed.removeTarget(currentFilter);
                  filterPipeline.addFilterToDestroy(currentFilter);
                  currentFilter = null;
                  feed.addTarget(orientationFilter);
                  lastFilter = feed;
               }

               setSeekbarVisible(false);
            } else {
               // For ordinary effects, any bitmap result is dropped first so the renderer uses the
               // source. The new stage is then placed between feed and orientationFilter and
               // becomes lastFilter. The name must be one that createFilter knows, because it
               // returns null for any other.
               if (currentFilter == null) {
                  if (this.filteredBitmap != null) {
                     prepareFilterBitmap(null, 0);
                  }
                  feed.removeTarget(orientationFilter);
                  currentFilter = createFilter(name, value);
                  currentFilter.addTarget(orientationFilter);
                  lastFilter = currentFilter;
                  feed.addTarget(currentFilter);
               } else {
                  if (this.filteredBitmap != null) {
                     prepareFilterBitmap(null, 0);
                  }
                  // When replacing, the old effect is unlinked and queued for destruction before
                  // the new one takes its place.
                  feed.removeTarget(currentFilter);
                  filterPipeline.addFilterToDestroy(currentFilter);
                  currentFilter = createFilter(name, value);
                  currentFilter.addTarget(orientationFilter);
                  lastFilter = currentFilter;
                  feed.addTarget(currentFilter);
               }
            }
         }

         // Every branch except the premium one ends here. reapplyMask runs after the restart so
         // the new mask tap lands on the current lastFilter.
         this.filterPipeline.startRendering();
         this.imageView.requestRender();

         this.reapplyMask();
      }
   }

   /**
    * Applies a FilterThread result on the handler's thread, holding the same lock as FilterThread.
    */
   class ResultHandler extends Handler {
      @Override
      public void handleMessage(Message msg) {
         // The lock makes this wait until the worker that sent the message has released it. The
         // root renderer is then swapped for one on filteredBitmap that feeds brightnessFilter.
         // Rendering, paused by the premium branch, restarts, the mask tap is reapplied and arg1
         // decides seekbar visibility.
         synchronized (ImageFragment.this) {
            super.handleMessage(msg);
            ImageFragment.this.filterPipeline.removeRootRenderer(ImageFragment.this.renderer);
            ImageFragment.this.renderer = new ImageRenderer(ImageFragment.this.imageView, ImageFragment.this.filteredBitmap);
            ImageFragment.this.renderer.addTarget(ImageFragment.this.brightnessFilter);

            ImageFragment.this.filterPipeline.addRootRenderer(ImageFragment.this.renderer);
            ImageFragment.this.filterPipeline.startRendering();
            ImageFragment.this.imageView.requestRender();

            reapplyMask();
            setSeekbarVisible(msg.arg1 == 1);
         }
      }
   }

   /**
    * Runs on the UI thread: turns the captured frame by rotationDegrees, screen-blends it with
    * maskBitmap and shows the result in the LIGHT_FX child of mask_layers.
    */
   class MaskUpdater implements Runnable {
      final Bitmap bitmap;

      MaskUpdater(Bitmap bitmap) {
         this.bitmap = bitmap;
      }

      @Override
      public void run() {
         ((ImageView) ((FrameLayout) ImageFragment.this.getActivity().findViewById(R.id.mask_layers)).getChildAt(EditActivity.MaskCategory.LIGHT_FX.getIndex()))
            .setImageBitmap(ImageUtils.screenBlend(ImageUtils.rotateBitmap(bitmap, rotationDegrees), ImageFragment.this.maskBitmap));
      }
   }

   /**
    * Takes a frame only while maskFilter is set and only if 100 ms have passed since the last
    * frame it took. Frames that arrive too soon are ignored, and the tap stays attached for a
    * later one.
    */
   class MaskBitmapListener implements CallbackFilter.Listener {
      MaskBitmapListener() {
      }

      @Override
      public void onBitmapReady(Bitmap bitmap) {
         if (System.currentTimeMillis() - ImageFragment.this.lastRenderTime > 100 && ImageFragment.this.maskFilter != null) {
            ImageFragment.this.lastRenderTime = System.currentTimeMillis();
            // Blending is posted to the UI thread. The tap is then unlinked from lastFilter under
            // paused rendering, destroyed and nulled, so one tap normally delivers a single frame.
            ImageFragment.this.getActivity().runOnUiThread(new MaskUpdater(bitmap));

            ImageFragment.this.filterPipeline.pauseRendering();
            lastFilter.removeTarget(ImageFragment.this.maskFilter);
            ImageFragment.this.filterPipeline.startRendering();
            ImageFragment.this.imageView.requestRender();
            if (ImageFragment.this.maskFilter != null) {
               ImageFragment.this.maskFilter.destroy();
               ImageFragment.this.maskFilter = null;
            }
         }
      }
   }

   /**
    * Preview tap listener: each delivered frame is posted to the UI thread, and a failure such as
    * the fragment having no activity is logged.
    */
   class ImageUpdateListener implements CallbackFilter.Listener {
      final ImageView view;
      final VisibilityListener callback;

      ImageUpdateListener(ImageView imageView, VisibilityListener visibilityListener) {
         view = imageView;
         callback = visibilityListener;
      }

      @Override
      public void onBitmapReady(Bitmap bitmap) {
         try {
            ImageFragment.this.getActivity().runOnUiThread(new UiBitmapUpdater(bitmap));
         } catch (Exception e) {
            Log.e("ImageFragment", e.getMessage());
         }
      }

      class UiBitmapUpdater implements Runnable {
         final Bitmap bitmap;

         UiBitmapUpdater(Bitmap bitmap) {
            this.bitmap = bitmap;
         }

         @Override
         public void run() {
            // setRotation turns the drawing without changing the layout box. So for 90 or 270
            // degrees the layout width and height are swapped relative to the processing view. For
            // example, a 281×450 processing view at 90 degrees gives a 450×281 preview that
            // appears 281 wide and 450 tall once turned. FIT_XY stretches the frame to fill the
            // box.
            view.setRotation(rotationDegrees);

            ViewGroup.LayoutParams params = view.getLayoutParams();

            view.setImageBitmap(bitmap);
            view.setVisibility(View.VISIBLE);

            if (callback != null) {
               callback.onVisibilityChanged(View.VISIBLE);
            }

            if(rotationDegrees == 90 || rotationDegrees == 270) {
               params.height = imageView.getLayoutParams().width;
               params.width = imageView.getLayoutParams().height;
            } else {
               params.height = imageView.getLayoutParams().height;
               params.width = imageView.getLayoutParams().width;
            }
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(params);
         }
      }
   }

   /**
    * Builds the filter for a name, scaling the 0 to 100 intensity into that filter's range with
    * scaleToRange. Effect branches also set seekbar visibility, shown exactly when the intensity
    * is used, and return at once. Flip, Blur, Brightness, Exposure, Contrast and Saturation leave
    * the seekbar alone and fall through to the final return. Unknown names give null.
    */
   private BaseFilter createFilter(String filterName, int intensity) {
      BaseFilter filter = null;
      CurveFilter curveFilter;

      if (filterName.equals("Flip")) {
         filter = new FlipFilter(intensity);
      } else if (filterName.equals("Mosaic")) {
         MosaicFilter mosaicFilter = new MosaicFilter(getActivity(), R.drawable.webcircles, new PointF(0.125f, 0.125f), new PointF(0.025f, 0.025f), 64, true);
         setSeekbarVisible(false);

         return mosaicFilter;
      } else if (filterName.equals("ATARI")) {
         filter = new AtariFilter();
         setSeekbarVisible(false);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Kuwahara")) {
         filter = new KuwaharaFilter();
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Vignette")) {
         // The range is inverted: intensity 0 gives 0.75, 100 gives 0 and 40 gives 0.45.
         filter = new VignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.75f - scaleToRange(intensity, 0.0f, 0.75f), 0.75f);
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Tipsy")) {
         filter = new TipsyFilter(new PointF(0.5f, 0.5f));
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Gyre")) {
         filter = new GyreFilter(new PointF(0.5f, 0.5f), 0.5f, scaleToRange(intensity, -1.0f, 1.0f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Adorn")) {
         filter = new AdornFilter(scaleToRange(intensity, 0f, 4));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Hazy")) {
         filter = new HazyFilter(0.25f, scaleToRange(intensity, 0.1f, 0.9f), 32.0f);
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Pelt")) {
         filter = new PeltFilter(scaleToRange(intensity, 0.1f, 0.9f), 10.0f);
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Sharpie")) {
         filter = new SharpieFilter(scaleToRange(intensity, 0.05f, 0.5f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Pencil")) {
         filter = new PencilFilter();
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("80s Printer")) {
         filter = new PrinterFilter(0.005f, 0.0025f);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Dotdotdot")) {
         filter = new DotdotdotFilter(scaleToRange(intensity, 0.005f, 0.03f), 1.0f);
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Swat")) {
         filter = new SwatFilter(scaleToRange(intensity, 0.25f, 0.75f), 0.01f, 1.0f);
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Pixellate")) {
         filter = new PixellateFilter(0.01f, scaleToRange(intensity, 0.25f, 0.99f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Zoom Blur")) {
         filter = new ZoomBlurFilter(scaleToRange(intensity, 0.0f, 4.0f), new PointF(0.5f, 0.5f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Blur")) {
         filter = new BlurFilter(scaleToRange(intensity, 0.0f, 2.3f), 45.0f);
      } else if (filterName.equals("Sombre")) {
         filter = new SombreFilter(3);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Nippy")) {
         filter = new NippyFilter(4);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Djinn")) {
         filter = new DjinnFilter(3);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Mordor")) {
         filter = new MordorFilter(1);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Dilation")) {
         filter = new DilationFilter(2);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Daft")) {
         filter = new DaftFilter(1f, 0.1f, 0.4f);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Daft Strong")) {
         filter = new DaftStrongFilter(scaleToRange(intensity, 0.05f, 0.25f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Dimension")) {
         filter = new DimensionFilter();
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Bileteral Blur")) {
         // The range is inverted: 100 gives 0 and 25 gives 3.0.
         filter = new BilateralBlurFilter(4.0f - scaleToRange(intensity, 0.0f, 4.0f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Unsharpen")) {
         filter = new UnsharpenFilter(2.0f, scaleToRange(intensity, 0.0f, 3.0f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Sharpen")) {
         filter = new SharpenFilter(scaleToRange(intensity, 0.0f, 4.0f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Box Blur")) {
         filter = new BoxBlurFilter();
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Ghost")) {
         filter = new GhostFilter(scaleToRange(intensity, 0.25f, 0.66f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Hazard")) {
         filter = new HazardFilter(scaleToRange(intensity, 0.5f, 1.0f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Sepia")) {
         filter = new SepiaFilter();
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Haze")) {
         filter = new HazeFilter(0.3f, scaleToRange(intensity, -0.3f, 0.3f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Zombie")) {
         filter = new ZombieFilter(new float[]{0.0f, 0.0f, 0.5f}, new float[]{1.0f, 0.0f, 0.0f});
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Chrome")) {
         filter = new ChromeFilter(new float[]{1.0f, 0.8f, 0.8f}, scaleToRange(intensity, 0.0f, 1.0f));
         setSeekbarVisible(true);
         return filter;
      } else if (filterName.equals("Color Invert")) {
         filter = new ColorInvertFilter();
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Dusk")) {
         filter = new DuskFilter(getActivity());
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Berry")) {
         filter = new BerryFilter(getActivity());
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Summer")) {
         filter = new SummerFilter(getActivity());
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Clouded")) {
         filter = new LookupFilter(getActivity(), R.drawable.lookup_soft_elegance_1);
         setSeekbarVisible(false);
         return filter;
      } else if (filterName.equals("Sandy")) {
         filter = new LookupFilter(getActivity(), R.drawable.lookup_soft_elegance_2);
         setSeekbarVisible(false);
         return filter;
      } else {

         if (filterName.equals("Highlights")) {
            // The first argument rises from 0 to 1, while the second falls: intensity 0 gives 0.8
            // and 100 gives 0.25.
            filter = new HighlightsFilter(scaleToRange(intensity, 0.0f, 1.0f), 1.0f - scaleToRange(intensity, 0.2f, 0.75f));
            setSeekbarVisible(true);
            return filter;
         } else if (filterName.equals("Harsh")) {
            // The same point array is passed for all four curve arguments.
            Point[] curve = new Point[]{new Point(128, 128), new Point(64, 0), new Point(192, 255)};
            filter = new HarshFilter(curve, curve, curve, curve);
            setSeekbarVisible(false);
            return filter;
         } else if (filterName.equals("Hue")) {
            // For example, intensity 50 gives 3.14.
            filter = new HueFilter(scaleToRange(intensity, 0.0f, 6.28f));
            setSeekbarVisible(true);
            return filter;
         } else if (filterName.equals("Brightness")) {
            filter = new BrightnessFilter(scaleToRange(intensity, -0.4f, 0.4f));
         } else if (filterName.equals("Twilight")) {
            filter = new TwilightFilter(new float[]{
                                                         0.33f, 0.0f, 0.0f, 0.0f,
                                                         0.0f, 0.67f, 0.0f, 0.0f,
                                                         0.0f, 0.0f, 1.34f, 0.0f,
                                                         0.2f, 0.2f, 0.2f, 1.0f}, scaleToRange(intensity, 0.0f, 1.0f));
            setSeekbarVisible(true);
            return filter;
         } else if (filterName.equals("Sunset")) {
            filter = new ToneFilter(0.94f, 0.66f, 0.0f);
            setSeekbarVisible(false);
            return filter;
         } else if (filterName.equals("Irfan")) {
            filter = new ToneFilter(0.79f, 0.74f, 0.71f);
            setSeekbarVisible(false);
            return filter;
         } else if (filterName.equals("Monroe")) {
            filter = new MonroeFilter();
            setSeekbarVisible(false);
            return filter;
         } else if (filterName.equals("Exposure")) {
            // Exposure runs from -3 to 3, so the start value 50 gives 0; the intensity 0 to 100
            // maps linearly between them.
            filter = new ExposureFilter(scaleToRange(intensity, -3.0f, 3.0f));
         } else if (filterName.equals("Contrast")) {
            filter = new ContrastFilter(scaleToRange(intensity, 0.4f, 2.0f));
         } else if (filterName.equals("Saturation")) {
            filter = new SaturationFilter(scaleToRange(intensity, 0.0f, 2.0f));
         } else if (filterName.equals("Bronzed")) {
            filter = new BronzedFilter(scaleToRange(intensity, 0.33f, 2.66f));
            setSeekbarVisible(true);
            return filter;
         } else if (filterName.equals("Vivid")) {
            filter = new VividFilter(0.2f, 0.8f, 1.0f, 0.0f, 1.0f);
            setSeekbarVisible(false);
            return filter;
         } else if (filterName.equals("Vibrant")) {
            filter = new ContrastFilter(1.75f);
            setSeekbarVisible(false);
            return filter;
         } else if (filterName.equals("Vegas")) {
            // Curve effects read their curve from a raw resource through curveStream, which the
            // next curve effect overwrites.
            this.curveStream = getResources().openRawResource(R.raw.curve_crossprocess);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         } else if (filterName.equals("Renee")) {
            this.curveStream = getResources().openRawResource(R.raw.curve_02);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         } else if (filterName.equals("Nevada")) {
            this.curveStream = getResources().openRawResource(R.raw.curve_17);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         } else if (filterName.equals("Cinema")) {
            this.curveStream = getResources().openRawResource(R.raw.curve_aqua);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         } else if (filterName.equals("Kruger")) {
            this.curveStream = getResources().openRawResource(R.raw.curve_yellow_red);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         } else if (filterName.equals("Danford")) {
            this.curveStream = getResources().openRawResource(R.raw.curve_06);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         } else if (filterName.equals("Saga")) {
            this.curveStream = getResources().openRawResource(R.raw.curve_purple_green);
            curveFilter = new CurveFilter();
            curveFilter.loadCurve(this.curveStream);
            setSeekbarVisible(false);
            return curveFilter;
         }
      }
      return filter;
   }

   /**
    * Background worker for premium effects. It holds the fragment lock for its whole body, so
    * ResultHandler, which takes the same lock, cannot apply a result while a worker is still
    * running.
    */
   class FilterThread extends Thread {
      final String filterName;
      final int intensity;

      FilterThread(String name, int value) {
         filterName = name;
         intensity = value;
      }

      @Override
      public void run() {
         synchronized (ImageFragment.this) {
            super.run();
            // Any earlier bitmap result is recycled before a new one is prepared.
            if (ImageFragment.this.filteredBitmap != null) {
               ImageFragment.this.filteredBitmap.recycle();
               ImageFragment.this.filteredBitmap = null;
            }

            // arg1 is 1 exactly when prepareFilterBitmap returned true, and ResultHandler turns
            // that into seekbar visibility.
            int arg = ImageFragment.this.prepareFilterBitmap(this.filterName, this.intensity) ? 1 : 0;

            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = arg;
            ImageFragment.this.resultHandler.sendMessage(msg);
         }
      }
   }

   /**
    * Showing attaches a callback tap to lastFilter, and each of its frames fills the image_view
    * overlay; the tap and its source node are stored. Hiding relies on an earlier show, because it
    * uses that stored tap and node.
    */
   public void setPreviewVisible(boolean visible, VisibilityListener listener) {
      final ImageView view = (ImageView) getView().findViewById(R.id.image_view);

      if (visible) {
         this.filterPipeline.pauseRendering();
         // A new callback filter is made for each show, carrying the listener that UiBitmapUpdater
         // will tell about visibility.
         this.previewCallbackFilter = new CallbackFilter(new ImageUpdateListener(view, listener));
         this.previewCallbackSource = this.lastFilter;
         this.previewCallbackSource.addTarget(this.previewCallbackFilter);
         this.filterPipeline.startRendering();
         this.imageView.requestRender();
         return;
      }
      // Hiding detaches the callback filter from the node it was attached to, destroys it and
      // then reports GONE to the listener.
      view.setVisibility(View.GONE);
      this.filterPipeline.pauseRendering();
      this.previewCallbackSource.removeTarget(this.previewCallbackFilter);
      this.filterPipeline.addFilterToDestroy(this.previewCallbackFilter);
      this.previewCallbackFilter = null;
      this.filterPipeline.startRendering();
      this.imageView.requestRender();
      if (listener != null) {
         listener.onVisibilityChanged(View.GONE);
      }
   }
}
