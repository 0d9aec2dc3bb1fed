/*
 * Shows styled, editable text as a sticker that starts locked behind a placeholder. createView
 * must run first, since most methods use editText; it parks the key listener in the tag and
 * detaches it. A double tap restores the listener and, 200 ms later, simulates a tap that puts the
 * cursor at the end. setFocus(false) locks the text again. The first edit after the placeholder or
 * hint is shown keeps only the last character. Shadow radius, color, opacity and a distance ratio
 * tied to text size live in fields and are reapplied as one shadow layer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import jsn.viewcam.R;

public class TextSticker extends AbstractEditOverlay {

  private InnerEditText editText;
  /**
   * The blur radius handed to setShadowLayer.
   */
  private float shadowRadius = 12.5f;
  /**
   * This is not a pixel distance: getShadowDistance scales it by the text size.
   */
  private float shadowDistanceRatio = 50f;
  private boolean shadowEnabled = false;
  private int shadowColor = Color.BLACK;
  private String fontPath;
  // Set once the first user edit has cleared the placeholder text.
  private boolean ignoreTextChange = false;

  public TextSticker(Context context, int index) {
    super(context, index);
    setGestureListener(new TextGestureHandler());
  }

  private int getShadowDistance() {
    // Gives the vertical shadow offset in pixels, truncated. A 60 px text size with the default
    // ratio of 50 gives 60 × 0.2 = 12.
    return (int) (getTextSize() * (shadowDistanceRatio / 250f));
  }

  @Override
  public void createView() {
    editText = new InnerEditText(getContext());
    editText.setText(getResources().getString(R.string.begin_typing));
    editText.setMinWidth(ImageUtils.dpToPx(getContext(), 33));
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    // The text size is the display width divided by 16 with integer division, so 1080 gives 67 px.
    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, display.getWidth() / 16);
    setDynamicTextAlignment(6);
    editText.setSingleLine(false);
    editText.setTextColor(Color.WHITE);
    // Adds the no-suggestions flag and the visible-password variation on top of the current input
    // type rather than replacing it.
    editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    // Returning true consumes every long press, so the EditText's own long-press handling never
    // runs.
    editText.setOnLongClickListener(new ConsumeLongClickListener());
    editText.setLayoutParams(new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // The key listener is parked in the tag before being removed. onDoubleTap restores it from
    // there, so the tag must not be reused.
    editText.setTag(editText.getKeyListener());
    editText.setKeyListener(null);
    editText.setCursorVisible(false);
    editText.clearComposingText();
    // The font must exist as an asset under fonts/, because setDynamicTextFontType prefixes that
    // folder.
    setDynamicTextFontType("free/National.otf");
    // The watcher is added after the placeholder is set, so setting the placeholder does not
    // itself trigger the clearing.
    editText.addTextChangedListener(new ClearOnChangeWatcher());
    getDraggingLayout().addView(editText);
    addView(getDraggingLayout());
    setFocus(true);
  }

  public void setShadowEnabled(boolean shadowEnabled) {
    this.shadowEnabled = shadowEnabled;
    // A radius of 0 switches the shadow off, while the offset is still recomputed from the current
    // text size.
    editText.setShadowLayer((shadowEnabled) ? getShadowRadius() : 0f, 0,
        getShadowDistance(), getShadowColor());
  }

  @Override
  public boolean isEditing() {
    // False while the key listener is detached, which is the locked state that createView and
    // setFocus(false) leave it in.
    return editText.getKeyListener() != null;
  }

  @Override
  public void remove() {
    ((FrameLayout) getParent()).removeView(this);
    getActivity().updateViewIndices();
  }

  public boolean isShadowEnabled() {
    return shadowEnabled;
  }

  public void showDoubleTapHint() {
    // The flag is raised around setText so the hint itself is not trimmed. It is then lowered, so
    // the next edit clears the hint even if the placeholder was cleared earlier.
    ignoreTextChange = true;
    editText.setText(getContext().getString(R.string.double_tap));
    ignoreTextChange = false;
  }

  public boolean isEmpty() {
    // True for empty or whitespace-only text.
    return editText.getText().toString().trim().matches("");
  }

  @Override
  public int getColor() {
    // Reads the default color of the text color state list, alpha included.
    return editText.getTextColors().getDefaultColor();
  }

  public int getDynamicTextAlpha() {
    return Color.alpha(editText.getCurrentTextColor());
  }

  public String getDynamicTextFontType() {
    return fontPath;
  }

  @Override
  public View getInsideView() {
    return editText;
  }

  public int getShadowAlpha() {
    return Color.alpha(shadowColor);
  }

  public int getShadowColor() {
    return shadowColor;
  }

  public float getShadowDistanceProgress() {
    return shadowDistanceRatio;
  }

  public float getShadowRadius() {
    return shadowRadius;
  }

  public float getTextSize() {
    return editText.getTextSize();
  }

  @Override
  public void setColor(int color) {
    // Keeps the previous alpha. At alpha 128, setting opaque red ends as 0x80FF0000.
    int alpha = getDynamicTextAlpha();
    editText.setTextColor(color);
    setDynamicTextAlpha(alpha);
  }

  public void setDynamicTextAlignment(int gravity) {
    editText.setGravity(gravity);
  }

  public void setDynamicTextAlpha(int alpha) {
    // Changes only the alpha of every color in the state list. This goes through
    // setTextColor(ColorStateList), which InnerEditText does not override, so refreshButtons is
    // not called.
    editText.setTextColor(editText.getTextColors().withAlpha(alpha));
    postInvalidate();
  }

  public void setDynamicTextFontType(String fontType) {
    fontPath = fontType;
    editText.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontType));
  }

  @Override
  public void setFocus(boolean enable) {
    super.setFocus(enable);
    // Only losing focus is handled here. Detaching the key listener makes isEditing false until
    // the next double tap restores it from the tag.
    if (!enable) {
      editText.setKeyListener(null);
      editText.setCursorVisible(false);
      editText.clearComposingText();
      AnimationHelper.onFocusLost(this);
    }
  }

  public void setShadowColor(int newColor) {
    int alpha = Color.alpha(shadowColor);
    // Keeps the current shadow alpha and takes only red, green and blue from newColor, so alpha
    // 255 combined with 0x40336699 gives 0xFF336699.
    shadowColor = Color.argb(alpha,
        Color.red(newColor), Color.green(newColor), Color.blue(newColor));
    // This setter and the three below apply the layer with the stored radius without checking
    // shadowEnabled.
    editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(), getShadowColor());
  }

  public void setShadowDistanceProgress(float distance) {
    shadowDistanceRatio = distance;
    editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(), getShadowColor());
  }

  public void setShadowOpacity(int newOpacity) {
    // Replaces only the alpha and keeps the color channels.
    shadowColor = Color.argb(newOpacity, Color.red(shadowColor),
        Color.green(shadowColor), Color.blue(shadowColor));
    editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(),
        getShadowColor());
  }

  public void setShadowRadius(float radius) {
    shadowRadius = radius;
    editText.setShadowLayer(getShadowRadius(), 0, getShadowDistance(),
        getShadowColor());
  }

  public void setText(String text) {
    editText.setText(text);
  }

  class TextGestureHandler implements GestureListener {

    @Override
    public void onDoubleTap() {
      if (editText != null) {
        if (getDoubleTapListener() != null) {
          getDoubleTapListener().onDoubleTapped(TextSticker.this);
        }
        // Restores the key listener that createView parked in the tag, so typing works again and
        // isEditing turns true.
        editText.setKeyListener((KeyListener) editText.getTag());
        editText.clearComposingText();
        editText.setCursorVisible(true);
        // Handler() binds to the calling thread's looper, so SelectionRunnable runs there 200 ms
        // later.
        new Handler().postDelayed(new SelectionRunnable(), 200);
      }
    }

    @Override
    public void onScale(float scale) {
      if (editText != null) {
        // Multiplies the current size, so scale factors compound. There is no minimum size here.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            editText.getTextSize() * scale);
        if (isShadowEnabled()) {
          // Setting the same ratio again recomputes the shadow offset for the new text size.
          setShadowDistanceProgress(shadowDistanceRatio);
        }
      }
    }

    class SelectionRunnable implements Runnable {
      @Override
      public void run() {
        // A synthetic down and up at the view's top-left corner make the EditText handle a tap.
        // The cursor then moves after the last character.
        editText.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0f, 0f, 0));
        editText.dispatchTouchEvent(
            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0f, 0f, 0));
        editText.setSelection(editText.getText().length());
      }
    }
  }

  class ClearOnChangeWatcher implements TextWatcher {

    @Override
    public void afterTextChanged(Editable s) {
      if (!ignoreTextChange) {
        // The flag is raised before the delete, so the nested afterTextChanged call caused by the
        // delete does nothing. The delete keeps only the last character, so typing x after the
        // placeholder leaves x.
        ignoreTextChange = true;
        s.delete(0, s.length() - 1);
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
  }

  class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
      return true;
    }
  }

  class InnerEditText extends EditText {

    public InnerEditText(Context context) {
      super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // refreshButtons receives whether a background drawable is set. It also runs from
      // setTextColor(int) below.
      refreshButtons(getBackground() != null);
    }

    @Override
    public void setTextColor(int color) {
      super.setTextColor(color);
      refreshButtons(getBackground() != null);
    }
  }

}
