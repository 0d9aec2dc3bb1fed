/*
 * Shows a bitmap as a square sticker inside the dragging layout supplied by AbstractEditOverlay,
 * which it can tint and resize. createView must run before the color, inside-view or scale calls,
 * because it creates imageView and size. The gesture handler registered in the constructor
 * forwards double taps to the listener and resizes the view in place.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageSticker extends AbstractEditOverlay {

  private ImageView imageView;
  /**
   * Holds the current width and height in pixels. onScale multiplies from these values, so
   * successive scale factors compound.
   */
  private Point size;
  private AbstractEditOverlay.GestureListener gestureHandler = new ImageGestureHandler();

  public ImageSticker(Context context, Bitmap bitmap, int index) {
    super(context, index, bitmap);
    setGestureListener(gestureHandler);
  }

  private String getPath() {
    return (String) getSource();
  }

  @Override
  public void createView() {
    imageView = new ImageView(getContext());
    imageView.setImageBitmap((Bitmap) getSource());
    size = new Point();
    // The sticker starts as a square half the device width, so a 1080 px screen gives 540 × 540.
    size.x = getDeviceWidth() / 2;
    size.y = size.x;
    imageView.setLayoutParams(new ViewGroup.LayoutParams(size.x, size.y));
    getDraggingLayout().addView(imageView);
    addView(getDraggingLayout());
    setFocus(true);
  }

  @Override
  public boolean isEditing() {
    return false;
  }

  @Override
  public void remove() {
    ((FrameLayout) getParent()).removeView(this);
    // The parent must be a FrameLayout for the cast above. The activity update runs only after
    // this view has been detached.
    getActivity().updateViewIndices();
  }

  @Override
  public int getColor() {
    return (Integer) imageView.getTag();
  }

  @Override
  public View getInsideView() {
    return imageView;
  }

  @Override
  public void setColor(int color) {
    imageView.setColorFilter(color);
    // getColor reads the color back from this tag.
    imageView.setTag(color);

  }

  class ImageGestureHandler implements GestureListener {

    @Override
    public void onDoubleTap() {
      if (getDoubleTapListener() != null) {
        getDoubleTapListener().onDoubleTapped(ImageSticker.this);
      }
    }

    @Override
    public void onScale(float scale) {
      // Scaling is ignored until createView has built imageView.
      if (imageView != null) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // At 540 px with a scale of 1.1, both sides become 594.
        int width = Math.round(size.x * scale);
        int height = Math.round(size.y * scale);
        // Both sides must reach the minimum, 68 dp wide and 66 dp high, or the view keeps its
        // current size, and so does size.
        if (width >= ImageUtils.dpToPx(getContext(), 68)
            && height >= ImageUtils.dpToPx(getContext(), 66)) {
          size.x = params.width = width;
          size.y = params.height = height;
          imageView.setLayoutParams(params);
        }
      }
    }
  }

}
