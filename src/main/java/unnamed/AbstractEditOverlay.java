/*
 * Provides a movable, rotatable and resizable overlay for an editing screen: a centered inner
 * layout carries the content, and delete, rotate and resize buttons are pinned to three of its
 * corners. Drawing is rotated by the current angle around the inner layout's center. Incoming
 * touches are rotated back by the same angle before dispatch, so hits land on the unrotated
 * children. Dragging moves the whole overlay by rewriting its FrameLayout margins, rotation is
 * kept here in degrees, and resizing is only reported as a ratio to the registered
 * GestureListener. The constructor must build the inner layout before the buttons, because their
 * alignment rules refer to its id.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jsn.viewcam.EditActivity;
import jsn.viewcam.R;

public abstract class AbstractEditOverlay extends RelativeLayout implements ColorableOverlay {

  private GestureListener gestureListener;
  private EditActivity activity;
  private DraggingLayout draggingLayout;
  private Button deleteButton;
  private Button rotateButton;
  private Button resizeButton;

  /**
   * Angle in degrees of the vector from the touch to the inner layout's center, recorded when a
   * rotate gesture starts.
   */
  private float startAngle;
  /**
   * Current angle in degrees, applied in dispatchDraw and undone in rotatePoint; baseRotation
   * holds the angle committed at the end of the previous rotate gesture.
   */
  private float rotation;
  private float baseRotation;
  /**
   * Touch distance from the inner layout's center at the previous resize event, used as the
   * denominator of the next scale ratio.
   */
  private float lastDistance;
  
  /**
   * Display width in pixels; every relayout below sizes the overlay as a square twice this wide.
   */
  private int deviceWidth;
  private Object source;
  private int index;
  /**
   * Raw screen position of the previous drag event, so each move applies only the delta since
   * then.
   */
  private final Point lastRawTouch = new Point();
  /**
   * The unrotated event last passed to dispatchTouchEvent; the drag and rotate listeners read it
   * instead of the rotated copy they receive.
   */
  private MotionEvent lastEvent;
  
  private DoubleTapListener doubleTapListener;
  
  public interface DoubleTapListener {
    void onDoubleTapped(AbstractEditOverlay overlay);
  }
  
  /**
   * Rotates the point in place by -rotation degrees around the overlay's center, mapping a drawn
   * position back into the children's unrotated frame. With rotation 90 and center (100, 100), a
   * touch at (100, 150) maps to (150, 100), the child point that was drawn there. The inner layout
   * is centered in its parent, so this center matches the one used in dispatchDraw.
   */
  protected void rotatePoint(float[] point) {
    float x = point[0];
    int centerX = getWidth() / 2;
    int centerY = getHeight() / 2;
    float radians = (float) (-rotation * Math.PI / 180);
    float sin = (float) Math.sin(radians);
    float cos = (float) Math.cos(radians);
    point[0] = centerX + ((x - centerX) * cos - (point[1] - centerY) * sin);
    point[1] = centerY + ((x - centerX) * sin + (point[1] - centerY) * cos);
  }
  
  /**
   * Leaves the resize button visible only when selected, and the delete and rotate buttons visible
   * in either case; the null checks allow calls before the buttons exist.
   */
  protected void refreshButtons(boolean selected) {
    if (resizeButton != null) {
      resizeButton.setVisibility(selected ? INVISIBLE : VISIBLE);
      resizeButton.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
    if (deleteButton != null) {
      deleteButton.setVisibility(INVISIBLE);
      deleteButton.setVisibility(VISIBLE);
    }
    if (rotateButton != null) {
      rotateButton.setVisibility(INVISIBLE);
      rotateButton.setVisibility(VISIBLE);
    }
  }
  
  /**
   * Gives the inner layout id 1 so the buttons' RelativeLayout rules can refer to it, centers it,
   * and attaches a touch listener that both feeds a double-tap detector and drags the overlay.
   */
  protected void setupDraggingLayout() {
    GestureDetector gestureDetector = new GestureDetector(getContext(), new DoubleTapGestureListener());
    draggingLayout = new DraggingLayout(getContext());
    draggingLayout.setId(1);
    LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    param.addRule(RelativeLayout.CENTER_IN_PARENT);
    draggingLayout.setLayoutParams(param);
    draggingLayout.setOnTouchListener(new DragTouchListener(gestureDetector));
  }
  
  public AbstractEditOverlay(Context context, int index) {
    this(context, index, null);
  }
  
  /**
   * Casts the context to EditActivity, so the overlay can only be created with that activity; the
   * display width is read once here.
   */
  public AbstractEditOverlay(Context context, int index, Object source) {
    super(context);
    this.source = source;
    this.index = index;
    this.activity = (EditActivity) context;
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    deviceWidth = size.x;
    // Order matters: the buttons added below align to the inner layout's id, so the inner layout
    // must exist first.
    setupDraggingLayout();
    createView();
    addDeleteButton();
    addRotateButton();
    addResizeButton();
    // Recenters the overlay vertically after the first layout pass, once child heights are known.
    getViewTreeObserver().addOnGlobalLayoutListener(new LayoutCenterListener());
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Rotates all child drawing around the inner layout's center; save and restore keep the
    // rotation from affecting later drawing on the same canvas.
    canvas.save();
    canvas.rotate(rotation, draggingLayout.getLeft() + draggingLayout.getWidth() / 2, draggingLayout.getTop() + draggingLayout.getHeight() / 2);
    super.dispatchDraw(canvas);
    canvas.restore();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Keeps the original event for the listeners, then dispatches a copy whose coordinates are
    // rotated back into the children's frame.
    lastEvent = event;
    float[] point = new float[] {event.getX(), event.getY()};
    rotatePoint(point);
    boolean resp = false;
    try {
      // The copy carries a single pointer only; it comes from the MotionEvent pool, so it is
      // recycled once dispatch returns.
      MotionEvent copy = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), 
          event.getAction(), point[0], point[1], event.getPressure(), event.getSize(), 
          event.getMetaState(), event.getXPrecision(), event.getYPrecision(), 
          event.getDeviceId(), event.getEdgeFlags());
      // If building or dispatching the copy throws IllegalArgumentException, the event is reported
      // as unhandled.
      resp = super.dispatchTouchEvent(copy);
      copy.recycle();
    } catch (IllegalArgumentException e) {
    }
    return resp;
  }

  protected void addDeleteButton() {
    deleteButton = new Button(getContext());
    deleteButton.setBackgroundResource(R.drawable.edit_delete);
    // Sizes the button 33 by 34 dp; margins of minus half that size make it straddle the inner
    // layout's top-right corner.
    LayoutParams params = new LayoutParams(ImageUtils.dpToPx(getContext(), 33), ImageUtils.dpToPx(getContext(), 34));
    params.setMargins(0, -ImageUtils.dpToPx(getContext(), 34) / 2, -ImageUtils.dpToPx(getContext(), 33) / 2, 0);
    params.addRule(ALIGN_RIGHT, draggingLayout.getId());
    params.addRule(ALIGN_TOP, draggingLayout.getId());
    deleteButton.setLayoutParams(params);
    deleteButton.setOnClickListener(new DeleteClickListener());
    addView(deleteButton);
  }
  
  protected void addRotateButton() {
    rotateButton = new Button(getContext());
    rotateButton.setBackgroundResource(R.drawable.edit_rotate);
    LayoutParams params = new LayoutParams(ImageUtils.dpToPx(getContext(), 33), ImageUtils.dpToPx(getContext(), 34));
    // Same sizing as the delete button, with negative margins so it straddles the bottom-left
    // corner.
    params.setMargins(-ImageUtils.dpToPx(getContext(), 33) / 2, 0, 0, -ImageUtils.dpToPx(getContext(), 34) / 2);
    params.addRule(ALIGN_LEFT, draggingLayout.getId());
    params.addRule(ALIGN_BOTTOM, draggingLayout.getId());
    rotateButton.setLayoutParams(params);
    rotateButton.setOnTouchListener(new RotateTouchListener());
    addView(rotateButton);
  }
  
  protected void addResizeButton() {
    resizeButton = new Button(getContext());
    resizeButton.setBackgroundResource(R.drawable.edit_size);
    LayoutParams params = new LayoutParams(ImageUtils.dpToPx(getContext(), 33), ImageUtils.dpToPx(getContext(), 34));
    // Same sizing, straddling the bottom-right corner.
    params.setMargins(0, 0, -ImageUtils.dpToPx(getContext(), 33) / 2, -ImageUtils.dpToPx(getContext(), 34) / 2);
    params.addRule(ALIGN_RIGHT, draggingLayout.getId());
    params.addRule(ALIGN_BOTTOM, draggingLayout.getId());
    resizeButton.setLayoutParams(params);
    resizeButton.setOnTouchListener(new ScaleTouchListener());
    addView(resizeButton);
  }

  protected EditActivity getActivity() {
    return activity;
  }
  
  protected int getDeviceWidth() {
    return deviceWidth;
  }
  
  public DoubleTapListener getDoubleTapListener() {
    return doubleTapListener;
  }
  
  protected DraggingLayout getDraggingLayout() {
    return draggingLayout;
  }

  public int getIndex() {
    return index;
  }

  protected Object getSource() {
    return source;
  }

  public void notifyGestureListener() {
    // Calls the listener without a null check, so setGestureListener must have been called first.
    gestureListener.onDoubleTap();
  }
  
  public void setFocus(boolean focused) {
    // Focused adds a rounded outline to the inside view and shows the buttons; unfocused clears
    // the background with resource 0 and hides them, and that branch needs all three buttons to
    // exist.
    if (focused) {
      getInsideView().setBackgroundResource(R.drawable.rounded_rectangle);
      if (deleteButton != null)
        deleteButton.setVisibility(VISIBLE);
      if (rotateButton != null)
        rotateButton.setVisibility(VISIBLE);
      if (resizeButton != null)
        resizeButton.setVisibility(VISIBLE);
    } else {
      getInsideView().setBackgroundResource(0);
      deleteButton.setVisibility(INVISIBLE);
      rotateButton.setVisibility(INVISIBLE);
      resizeButton.setVisibility(INVISIBLE);
    }
  }
  
  protected void setGestureListener(GestureListener gestureListener) {
    this.gestureListener = gestureListener;
  }

  public void setIndex(int index) {
    this.index = index;
  }
  
  public void setOnDoubleTapListener(DoubleTapListener doubleTapListener) {
    this.doubleTapListener = doubleTapListener;
  }
  
  public interface GestureListener {
    void onScale(float scale);

    void onDoubleTap();
  }

  class DeleteClickListener implements View.OnClickListener {

    public void onClick(View v) {
      // Hides the controls before remove(), then passes -1 to the activity's selectView rather
      // than this overlay's index.
      setFocus(false);
      remove();
      getActivity().selectView(-1);
    }
  }

  class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (gestureListener != null)
        gestureListener.onDoubleTap();
      return true;
    }
  }
  
  class DragTouchListener implements View.OnTouchListener {
    final GestureDetector gestureDetector;
    
    DragTouchListener(GestureDetector gestureDetector) {
      this.gestureDetector = gestureDetector;
    }
    
    public boolean onTouch(View v, MotionEvent event) {
      // Every event goes to the gesture detector first so double taps are seen; the switch then
      // reads lastEvent, the unrotated original, rather than the event passed in.
      gestureDetector.onTouchEvent(event);
      switch (lastEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          lastRawTouch.x = Math.round(lastEvent.getRawX());
          lastRawTouch.y = Math.round(lastEvent.getRawY());
          // A touch down both focuses this overlay and tells the activity to select it by index.
          AbstractEditOverlay.this.setFocus(true);
          getActivity().selectView(index);
          return true;
        case MotionEvent.ACTION_UP:
          // On release the overlay keeps its current bounds as margins inside a top-anchored
          // square twice the display width.
          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(2 * getDeviceWidth(), 2 * getDeviceWidth());
          params.setMargins(getLeft(), getTop(), getRight(), getBottom());
          setLayoutParams(params);
          ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP;
          return true;
        case MotionEvent.ACTION_MOVE:
          params = new FrameLayout.LayoutParams(2 * getDeviceWidth(), 2 * getDeviceWidth());
          // Shifts the left and top margins by the raw finger movement since the previous event; a
          // finger moving from x 200 to 215 moves the left margin 15 pixels right.
          params.setMargins(getLeft() + Math.round(lastEvent.getRawX() - lastRawTouch.x), getTop() + Math.round(lastEvent.getRawY() - lastRawTouch.y), getRight(), getBottom());
          setLayoutParams(params);
          ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP;
          lastRawTouch.x = Math.round(lastEvent.getRawX()); //these 2 lines store the last position so the next move is applied as a delta
          lastRawTouch.y = Math.round(lastEvent.getRawY());
          return true;
        default:
          // Other actions, such as cancel, fall through to the overlay's own touch handling.
          return onTouchEvent(event);
      }
    }
  }
  
  class LayoutCenterListener implements ViewTreeObserver.OnGlobalLayoutListener {
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onGlobalLayout() {
      // Unregisters itself first so the offset below is applied once; the non-deprecated removal
      // method exists only from Jelly Bean on.
      if (AnimationHelper.isJellyBeanOrHigher()) {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
      } else {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
      // Moves the overlay down by half the height difference between the inside view and the inner
      // layout; heights 300 and 200 give an offset of 50 pixels.
      int topOffset = (getInsideView().getHeight() - draggingLayout.getHeight()) / 2;
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(2 * deviceWidth, 2 * deviceWidth);
      params.setMargins(getLeft(), getTop() + topOffset, getRight(), getBottom() + topOffset);
      setLayoutParams(params);
      ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.TOP;
    }
  }
  
  class RotateTouchListener implements View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event) {
      // The deltas point from the touch to the inner layout's center and are measured on the
      // unrotated event, in the overlay's own coordinates.
      float deltaX = draggingLayout.getLeft() + draggingLayout.getWidth() / 2.0f - lastEvent.getX();
      float deltaY = draggingLayout.getTop() + draggingLayout.getHeight() / 2.0f - lastEvent.getY();
      switch (lastEvent.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          startAngle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
          return true;
        case MotionEvent.ACTION_MOVE:
          // Adds the angle the touch has turned since down to the committed angle; with
          // baseRotation 30, a start angle of 45 and a current angle of 90, the overlay is drawn
          // at 75 degrees. invalidate makes dispatchDraw use the new value.
          rotation = baseRotation - startAngle + (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
          invalidate();
          return true;
        case MotionEvent.ACTION_UP:
          // Committing on release lets the next gesture continue from this angle instead of
          // snapping back to the previous one.
          baseRotation = rotation;
          return true;
        default:
          return onTouchEvent(event);
      }
    }
  }
  
  class ScaleTouchListener implements View.OnTouchListener {
    public boolean onTouch(View v, MotionEvent event) {
      boolean consumed = true;
      // Measures from the raw screen touch to the inner layout's center, which is in the overlay's
      // coordinates.
      float deltaX = event.getRawX() - (draggingLayout.getLeft() + draggingLayout.getWidth() / 2.0f);
      float deltaY = event.getRawY() - (draggingLayout.getTop() + draggingLayout.getHeight() / 2.0f);
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          lastDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
          break;
        case MotionEvent.ACTION_MOVE:
          float distance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
          // Reports the ratio of the new distance to the previous one; going from 100 to 120
          // pixels reports 1.2. A previous distance of 0 makes the float ratio infinite or NaN.
          float increase = distance / lastDistance;
          if (gestureListener != null)
            gestureListener.onScale(increase);
          // Storing the new distance makes each report relative to the previous move rather than
          // to the gesture start.
          lastDistance = distance;
          consumed = true;
          break;
        default:
          consumed = onTouchEvent(event);
      }
      return consumed;
    }
  }
  
  /**
   * Intercepts all touches while isEditing() returns false, so its children receive none then.
   */
  public class DraggingLayout extends FrameLayout {
    public DraggingLayout(Context context) {
      super(context);
    }
    
    /**
     * Returning true hands the gesture to this layout's own touch listener, the drag handler,
     * instead of its children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      return !isEditing();
    }
  }
}
