/*
 * Square GridLayout that turns a TileShape into one FrameLayout per cell, sizes and spaces them
 * from the view's pixel size, and lets each frame hold one zoomable image. Frames can only be
 * sized once the view has a width, so setCollage defers building to the first global layout when
 * the width is still 0. A frame's Boolean tag records whether it holds an image and picks which
 * pop-up menu it shows; the menu's Integer tag (1 empty, 2 filled) then routes its two buttons to
 * the FrameMenuListener with the frame's child index.
 */
package jsn.viewcam;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AnimationHelper;
import unnamed.ImageUtils;
import unnamed.ScalableImageView;
import unnamed.TileShape;

public class CollageView extends GridLayout {

	/**
	 * Outer margins as fractions of width and height (left, top, right, bottom) from the tile
	 * shape; used only when there are exactly four entries.
	 */
	private float[] frameMargins;
	private TileShape.Cell[] frameSpecs;
	private FrameMenuListener frameMenuListener;
	private LayoutInflater inflater;
	private TextView tapHereView;


	/**
	 * At most one menu exists at a time, found through its id 0: tapping the frame that already
	 * shows it closes it, tapping another frame moves it there.
	 */
	private View.OnClickListener frameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			View menu = findViewById(0);
			boolean isPresent = false;
			if (menu != null) {
				isPresent = menu.getParent().equals(view);
				((FrameLayout) menu.getParent()).removeView(menu);
			}
			if (menu != null && isPresent)  return;
			// An image-holding frame (tag true) gets frame_menu_2 with replace/clear; an empty one
			// gets frame_menu_1 with gallery/camera.
			menu = inflater.inflate(((Boolean) view.getTag()) ?
					R.layout.frame_menu_2 : R.layout.frame_menu_1, null);
			menu.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			menu.setTag((((Boolean) view.getTag()) ? 2 : 1));
			menu.setId(0);
			menu.findViewById(R.id.menu_button_1).setOnClickListener(menuButtonListener);
			menu.findViewById(R.id.menu_button_2).setOnClickListener(menuButtonListener);
			((TextView) menu.findViewById(R.id.menu_text_1))
					.setTypeface(Typeface.createFromAsset(
							getContext().getAssets(), "fonts/free/National.otf"));
			((TextView) menu.findViewById(R.id.menu_text_2))
					.setTypeface(Typeface.createFromAsset(
							getContext().getAssets(), "fonts/free/National.otf"));
			((FrameLayout) view).addView(menu);
		}
	};
	private boolean framesClickable = false;
	private boolean tapHereVisible = false;
	private View.OnClickListener menuButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			tapHereView.setVisibility(GONE);
			// The button sits in the menu's LinearLayout inside the frame; performClick re-enters
			// frameClickListener, which finds the menu in this same frame and closes it.
			FrameLayout frame = (FrameLayout) view.getParent().getParent();
			frame.performClick();
			if (frameMenuListener != null) {
				int framePos = -1;
				// A frame's position is its child index, which matches the order of cells in
				// buildFrames.
				for (int i = 0; i < CollageView.this.getChildCount(); i++)
					if (CollageView.this.getChildAt(i).equals(frame)) {
						framePos = i;
						break;
					}
				if (framePos != -1) {
					switch (view.getId()) {
						case R.id.menu_button_1:
							if ((Integer) ((LinearLayout) view.getParent()).getTag() == 1) {
								setTapHereVisible(false);
								frameMenuListener.onPickFromGallery(framePos);
							} else frameMenuListener.onReplaceFromGallery(framePos);

							break;
						case R.id.menu_button_2:
							if ((Integer) ((LinearLayout) view.getParent()).getTag() == 1) {
								setTapHereVisible(false);
								frameMenuListener.onCaptureFromCamera(framePos);
							} else frameMenuListener.onClearFrame(framePos);
							break;
					}
				}
			}
		}
	};

	public CollageView(Context context) {
		super(context);
		initBackground();
	}

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	private void initBackground() {
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * A single label is kept, added only to the first frame by buildFrames; its visibility follows
	 * the last setTapHereVisible call.
	 */
	private void addTapHereView(FrameLayout frame) {
		tapHereView = new TextView(getContext());
		tapHereView.setText(R.string.tap_here);
		tapHereView.setTextColor(Color.WHITE);
		tapHereView.setTextSize(15);
		tapHereView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
				"fonts/free/National.otf"));
		tapHereView.setBackgroundResource(R.drawable.tap_here_bg);
		tapHereView.setGravity(Gravity.CENTER);
		tapHereView.setPadding(0, 0, 0, ImageUtils.dpToPx(getContext(), 8));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ImageUtils.dpToPx(getContext(), 90),
				ImageUtils.dpToPx(getContext(), 44),
				Gravity.CENTER);
		layoutParams.setMargins(0, 0, 0, ImageUtils.dpToPx(getContext(), 16));
		tapHereView.setVisibility(tapHereVisible ? VISIBLE : GONE);
		frame.addView(tapHereView, layoutParams);
	}

	private void buildFrames(TileShape.Cell[] cells) {
		// A recycled thumbnail gets another shape: its old frames go first.
		removeAllViews();
		for (int i = 0; i < cells.length; i++) {
			TileShape.Cell frameSpec = cells[i];
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
					GridLayout.spec(frameSpec.getPosition().x, frameSpec.getSpanHeight()),
					GridLayout.spec(frameSpec.getPosition().y, frameSpec.getSpanWidth()));
			FrameLayout frame = new FrameLayout(getContext());
			frame.setBackgroundColor(0xFFCECECE);
			// Only frame 0 gets the tap-here label.
			if (i == 0) {
				addTapHereView(frame);
			}
			if (framesClickable)
				frame.setOnClickListener(frameClickListener);
			// Boolean tag false marks the frame as empty; setFrameImage and clearFrame flip it.
			frame.setTag(false);
			addView(frame, lp);
		}
		frameSpecs = cells;
	}

	/**
	 * The border is width/32 times ratio, and each unit cell gets what remains after borders split
	 * evenly; e.g. width 960, ratio 1/3, 3 columns, no outer margins: border 10, unit width
	 * (960-10)/3-10 = 306.67, a two-column span 623.
	 */
	private void setFrameMarginsByRatio(double ratio) {
		double border = getWidth() * 0.03125 * ratio;
		for (int i = 0; i < frameSpecs.length; i++) {
			TileShape.Cell frameSpec = frameSpecs[i];
			GridLayout.LayoutParams lp = (GridLayout.LayoutParams) getChildAt(i).getLayoutParams();
			int borderLeft = 0, borderTop = 0, borderRight = 0, borderBottom = 0;
			if (frameMargins != null && frameMargins.length == 4) {
				borderLeft = Math.round(frameMargins[0] * getWidth());
				borderTop = Math.round(frameMargins[1] * getHeight());
				borderRight = Math.round(frameMargins[2] * getWidth());
				borderBottom = Math.round(frameMargins[3] * getHeight());
			}
			double frameWidth = (getWidth() - borderLeft - borderRight - border) / getColumnCount() - border;
			double frameHeight = (getHeight() - borderTop - borderBottom - border) / getRowCount() - border;
			lp.width = (int) Math.round(frameWidth * frameSpec.getSpanWidth() +
					border * (frameSpec.getSpanWidth() - 1));
			lp.height = (int) Math.round(frameHeight * frameSpec.getSpanHeight() +
					border * (frameSpec.getSpanHeight() - 1));
			// position.y is the column and position.x the row: outer edges get a full border,
			// inner edges half, so neighbours meet with one full border between them (306.67*3 +
			// 10+5+5+5+5+10 = 960).
			int marginLeft = (frameSpec.getPosition().y == 0) ? (int) Math.round(border) : (int) Math.round(border / 2);
			int marginTop = (frameSpec.getPosition().x == 0) ? (int) Math.round(border) : (int) Math.round(border / 2);
			int marginRight = (frameSpec.getPosition().y == getColumnCount() - 1) ?
					(int) Math.round(border) : (int) Math.round(border / 2);
			int marginBottom = (frameSpec.getPosition().x == getRowCount() - 1) ?
					(int) Math.round(border) : (int) Math.round(border / 2);
			// Outer margins are added only on sides touching the grid edge.
			if (frameMargins != null && frameMargins.length == 4) {
				marginLeft = (frameSpec.getPosition().y == 0) ?
						(int) (marginLeft + frameMargins[0] * getWidth()) : marginLeft;
				marginTop = (frameSpec.getPosition().x == 0) ?
						(int) (marginTop + frameMargins[1] * getHeight()) : marginTop;
				marginRight = (frameSpec.getPosition().y == getColumnCount() - 1) ?
						(int) (marginRight + frameMargins[2] * getWidth()) : marginRight;
				marginBottom = (frameSpec.getPosition().x == getRowCount() - 1) ?
						(int) (marginBottom + frameMargins[3] * getHeight()) : marginBottom;
			}
			lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
			getChildAt(i).setLayoutParams(lp);
		}
	}

	/**
	 * Returns 0x0 until the frame has been laid out.
	 */
	public Point getFrameSize(int pos) {
		FrameLayout frame = (FrameLayout) getChildAt(pos);
		return new Point(frame.getWidth(), frame.getHeight());
	}

	public void clearFrame(int pos) {
		FrameLayout frame = (FrameLayout) getChildAt(pos);
		// Finds the image view by its "image" tag; the frame is then marked empty.
		frame.removeView(frame.findViewWithTag("image"));
		frame.setTag(false);
	}

	/**
	 * A null bitmap is ignored and the frame keeps its tag and content.
	 */
	public void setFrameImage(Bitmap bitmap, int pos) {
		if (bitmap != null) {
			final FrameLayout frame = (FrameLayout) getChildAt(pos);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			final ScalableImageView imageView = new ScalableImageView(getContext());
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setRecycle(true);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					frameClickListener.onClick(frame);
				}
			});
			imageView.setLayoutParams(lp);
			imageView.setTag("image");
			frame.setTag(true);
			// Zoom limits need the laid-out view and scaled image sizes, so they are set on the
			// next layout pass and the listener then removes itself.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onGlobalLayout() {
					if ((imageView.getWidth()) == (imageView.getScaledWidth())) {
						imageView.setMinScale(1.0f);
						imageView.setMaxScale(4.0f);
					} else {
						// E.g. a 400x200 frame with a 1000x1000 image gives (200*1000)/(400*1000)
						// = 0.5 as the minimum and 2.0 as the maximum.
						float minScale =
								((imageView.getHeight() * ((float) imageView.getImageWidth())) /
										((imageView.getWidth() * ((float) imageView.getImageHeight()))));
						imageView.setMinScale(minScale);
						imageView.setMaxScale(minScale * 4.0f);
					}
					if (AnimationHelper.isJellyBeanOrHigher()) {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
			frame.addView(imageView);
		}
	}

	public void setTapHereVisible(boolean isVisible) {
		if (tapHereView != null)
			tapHereView.setVisibility(isVisible ? VISIBLE : GONE);
		this.tapHereVisible = isVisible;
	}

	/**
	 * Before drawing, hides the label and removes the first LinearLayout child (the menu) from
	 * each frame, then lays the grid out at its current size so the canvas matches it.
	 */
	public Bitmap getBitmap() {
		setTapHereVisible(false);
		for (int i = 0; i < getChildCount(); i++) {
			FrameLayout frame = ((FrameLayout) getChildAt(i));
			for (int j = 0; j < frame.getChildCount(); j++) {
				if (frame.getChildAt(j) instanceof LinearLayout) {
					frame.removeViewAt(j);
					break;
				}
			}
		}
		// ARGB_8888 uses 4 bytes per pixel: a 1080x1080 collage takes 4,665,600 bytes.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		layout(0, 0, getWidth(), getHeight());

		draw(canvas);
		return bitmap;
	}

	// Measures with the width spec in both directions, keeping the view square
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public void setCollage(final TileShape tileShape) {
		// Row count comes from the shape's width and column count from its height, matching the
		// use of position.x as the row index in buildFrames.
		setRowCount(tileShape.getWidth());
		setColumnCount(tileShape.getHeight());
		frameMargins = tileShape.getWeights();
		if (getWidth() == 0)
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						@Override
						public void onGlobalLayout() {
							buildFrames(tileShape.getCells());
							// The starting border ratio 1/3 gives a border of width/96.
							setFrameMarginsByRatio(1.0 / 3);
							if (AnimationHelper.isJellyBeanOrHigher()) {
								getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					});
		else {
			buildFrames(tileShape.getCells());
			setFrameMarginsByRatio(1.0 / 3);
		}
	}

	/**
	 * The inflater is created here, so this must be called before any frame tap; frames built
	 * later pick up the flag in buildFrames.
	 */
	public void setFramesClickable(boolean isClickable) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(isClickable ? frameClickListener : null);
		}
		inflater = LayoutInflater.from(getContext());
		framesClickable = isClickable;
	}

	/**
	 * value is a 0..1 fraction, passed on as the border ratio.
	 */
	public void setMargin(double value) {
		setFrameMarginsByRatio(value);
	}

	public void setOnFrameMenuListener(FrameMenuListener listener) {
		frameMenuListener = listener;
	}

	public interface FrameMenuListener {
		void onPickFromGallery(int position);

		void onCaptureFromCamera(int position);

		void onReplaceFromGallery(int position);

		void onClearFrame(int position);
	}
}
