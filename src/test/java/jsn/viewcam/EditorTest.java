/*
 * Robolectric tests exercise the photo editor end to end: text and image stickers, freehand
 * drawing, filter categories, adjustments and rotation. Gesture helpers build MotionEvents aimed
 * at an AbstractEditOverlay's children and keep one down time per gesture, so moves, turns and
 * resizes pass through the overlays' own touch handling. Key events from the virtual keyboard type
 * into text stickers. Each step is followed by idling so queued UI work runs before the checks,
 * and frameAfter clears the shown image first, so every frame check sees a frame the action
 * produced.
 */
package jsn.viewcam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;

import unnamed.AbstractEditOverlay;
import unnamed.ImageSticker;
import unnamed.TextSticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class EditorTest extends AppTest {
	/**
	 * Down time of the gesture in progress. It is set on each ACTION_DOWN and reused by the moves
	 * and the up that follow, so they all belong to the same gesture.
	 */
	private long downTime;

	private void touch(View view, int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		// The event time is the current uptime, so successive events move forward; the final 0 is
		// the meta state.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		idle(50);
	}

	/** Centre of the overlay's child i (0 the dragging layout, 1 delete, 2 rotate, 3 resize). */
	private float[] centre(AbstractEditOverlay overlay, int i) {
		View v = overlay.getChildAt(i);
		// The centre is in the overlay's coordinates, taken from the child's layout bounds, so
		// touches sent to the overlay land on that child.
		return new float[] {v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f};
	}

	/**
	 * Sends a down, one move and an up. drag(x, 0, 0, 0) is a plain tap that chooses the sticker
	 * without moving it.
	 */
	private void drag(AbstractEditOverlay overlay, int child, float dx, float dy) {
		float[] c = centre(overlay, child);
		touch(overlay, MotionEvent.ACTION_DOWN, c[0], c[1]);
		touch(overlay, MotionEvent.ACTION_MOVE, c[0] + dx, c[1] + dy);
		touch(overlay, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy);
	}

	/** Drags the resize button away from the centre to the given times its distance. */
	private void resize(AbstractEditOverlay overlay, float times) {
		// Example: with the centre at (100, 100), the handle at (160, 100) and times 1.5, the drag
		// is (30, 0), which leaves the handle 90 px out, 1.5 times its distance.
		float[] c = centre(overlay, 0), r = centre(overlay, 3);
		drag(overlay, 3, (r[0] - c[0]) * (times - 1), (r[1] - c[1]) * (times - 1));
	}

	private void doubleTap(AbstractEditOverlay overlay) {
		float[] c = centre(overlay, 0);
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++)
			overlay.dispatchTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i * 50, actions[i], c[0], c[1], 0));
		idle(300);
	}

	private void type(View view, String text) {
		// getEvents turns the text into down and up key events as typed on a virtual keyboard, and
		// each event is sent straight to the view.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
			view.dispatchKeyEvent(key);
		idle(50);
	}

	private void bar(EditActivity edit, int i) {
		((ViewGroup) edit.findViewById(R.id.buttons_layout)).getChildAt(i).performClick();
		idle(500);
	}

	private void pickColor(EditActivity edit, int color) {
		ColorPicker picker = (ColorPicker) edit.findViewById(R.id.picker);
		picker.setColor(color);
		// The listener is also called by hand, so the editor gets the colour whether or not
		// setColor notifies it.
		picker.getOnColorChangedListener().onColorChanged(color);
	}

	private static Bitmap draw(View view) {
		// Renders the view at its laid-out size into a fresh ARGB bitmap, so pixels that nothing
		// drew read 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Width over height of the drawn part of the view. */
	private static float drawnShape(View view) {
		Bitmap b = draw(view);
		// l and t start at the far edges and r and btm at 0, so the first non-transparent pixel
		// sets all four. Only every second pixel is sampled. Example: text drawn 200 wide and 50
		// tall gives 4.
		int l = b.getWidth(), t = b.getHeight(), r = 0, btm = 0;
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				if (Color.alpha(b.getPixel(x, y)) > 0) {
					l = Math.min(l, x); r = Math.max(r, x); t = Math.min(t, y); btm = Math.max(btm, y);
				}
		return (r - l) / (float) (btm - t);
	}

	@Test
	public void textIsAddedTypedStyledMovedTurnedResizedAndDeleted() throws Exception {
		EditActivity edit = openEditor();
		FrameLayout stickers = (FrameLayout) edit.findViewById(R.id.dynamic_view_layout);
		click(edit, R.id.image_fragment);
		click(edit, R.id.font_button);
		// The editor starts with one placeholder text; font_button adds a second, which becomes
		// child 1.
		assertEquals(2, stickers.getChildCount());
		TextSticker text = (TextSticker) stickers.getChildAt(1);
		EditText field = (EditText) text.getInsideView();
		doubleTap(text);
		type(field, "Hello world");
		assertEquals("Hello world", field.getText().toString());
		// The first text, emptied, is dropped when this one is chosen, and this one stays chosen.
		TextSticker first = (TextSticker) stickers.getChildAt(0);
		doubleTap(first);
		type(first.getInsideView(), "a");
		first.getInsideView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// Tapping the new text un-chooses the first one, which is empty after its one letter was
		// deleted.
		drag(text, 0, 0, 0);
		assertEquals(1, stickers.getChildCount());

		click(edit, R.id.font_button);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.font_layout).getVisibility());
		ListView fonts = (ListView) edit.findViewById(R.id.font_list_view);
		fonts.performItemClick(fonts.getChildAt(0), 0, 0);
		// Row 0 of the font list sets this font path on the sticker.
		assertEquals("free/DejaVu Bold.ttf", text.getDynamicTextFontType());
		idle(50);
		// After idling, the chosen row's background differs from the other rows', which marks the
		// choice.
		assertEquals(0xFF0C0F12, ((ColorDrawable) fonts.getChildAt(0).getBackground()).getColor());
		assertEquals(0xFF1F252A, ((ColorDrawable) fonts.getChildAt(1).getBackground()).getColor());
		click(edit, R.id.color_picker_font_button);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.color_picker_layout).getVisibility());
		pickColor(edit, Color.RED);
		((SeekBar) edit.findViewById(R.id.font_fill_seek_bar)).setProgress(128);
		// The fill bar sets the alpha: 128 over red gives argb(128, 255, 0, 0), just as 100 over
		// blue gives argb(100, 0, 0, 255) in a later test.
		assertEquals(Color.argb(128, 255, 0, 0), field.getCurrentTextColor());

		click(edit, R.id.shadow_button);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.shadow_layout).getVisibility());
		// Opening the shadow panel turns a shadow on straight away.
		assertTrue(field.getShadowRadius() > 0);
		((SeekBar) edit.findViewById(R.id.distance_seek_bar)).setProgress(100);
		((SeekBar) edit.findViewById(R.id.intensity_seek_bar)).setProgress(40);
		((SeekBar) edit.findViewById(R.id.opacity_seek_bar)).setProgress(200);
		((ViewGroup) edit.findViewById(R.id.colors_linear_layout)).getChildAt(2).performClick();
		assertEquals(10f, field.getShadowRadius(), 0.01);
		// The shadow's dy scales with text size: at progress 100 it is the text size times 100 /
		// 250, so 50 px text gets 20 px.
		assertEquals(field.getTextSize() * 100 / 250, field.getShadowDy(), 1);
		// Opacity becomes the alpha of the shadow colour, and the third colour chip supplies its
		// RGB.
		assertEquals(Color.argb(200, 0xE5, 0x39, 0x35), field.getShadowColor());
		// Turning the shadow off zeroes the radius; turning it back on restores the radius set by
		// the bars.
		edit.findViewById(R.id.shadow_toggle).performClick();
		assertEquals(0f, field.getShadowRadius(), 0.01);
		edit.findViewById(R.id.shadow_toggle).performClick();
		assertEquals(10f, field.getShadowRadius(), 0.01);

		click(edit, R.id.right_alignment_button);
		assertEquals(Gravity.RIGHT, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		click(edit, R.id.left_alignment_button);
		assertEquals(Gravity.LEFT, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		click(edit, R.id.center_alignment_button);
		assertEquals(Gravity.CENTER_HORIZONTAL, field.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		click(edit, R.id.back_shadow);
		click(edit, R.id.back_color_picker);
		click(edit, R.id.back_font_button);

		click(edit, R.id.image_fragment);
		int left = text.getLeft(), top = text.getTop();
		// After tapping the picture, dragging the body (child 0) by (40, 30) moves the sticker's
		// layout position by the same amount.
		drag(text, 0, 40, 30);
		assertEquals(left + 40, text.getLeft());
		assertEquals(top + 30, text.getTop());
		float size = field.getTextSize();
		resize(text, 1.5f);
		// Resizing scales the text size itself, and the drawn text stays wider than 1.5 times its
		// height.
		assertEquals(size * 1.5f, field.getTextSize(), 1);
		assertTrue(drawnShape(text) > 1.5f);
		// The turn handle moves from offset (dx, dy) about the centre to (-dy, dx), a quarter
		// turn; for example, a handle at (+60, 0) ends at (0, +60). The wide text then draws
		// taller than wide, so the ratio falls below 0.67.
		float[] c = centre(text, 0), r = centre(text, 2);
		touch(text, MotionEvent.ACTION_DOWN, r[0], r[1]);
		touch(text, MotionEvent.ACTION_MOVE, c[0] - (r[1] - c[1]), c[1] + (r[0] - c[0]));
		touch(text, MotionEvent.ACTION_UP, c[0] - (r[1] - c[1]), c[1] + (r[0] - c[0]));
		assertTrue(drawnShape(text) < 0.67f);
		// Child 1 is the delete button. The first text was already dropped, so no sticker remains.
		text.getChildAt(1).performClick();
		assertEquals(0, stickers.getChildCount());
	}

	@Test
	public void stickerIsAddedRecolouredResizedAndDeleted() throws Exception {
		EditActivity edit = openEditor();
		FrameLayout stickers = (FrameLayout) edit.findViewById(R.id.dynamic_view_layout);
		// Bar button 4 shows the sticker strip; picking a sticker hides the strip and adds an
		// ImageSticker after the placeholder text.
		bar(edit, 4);
		Gallery strip = (Gallery) edit.findViewById(R.id.gl_sticker);
		assertEquals(View.VISIBLE, strip.getVisibility());
		// performItemClick takes an adapter position, so the first visible position is passed with
		// the first child.
		strip.performItemClick(strip.getChildAt(0), strip.getFirstVisiblePosition(), 0);
		idle(300);
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(2, stickers.getChildCount());
		ImageSticker sticker = (ImageSticker) stickers.getChildAt(1);
		ImageView image = (ImageView) sticker.getInsideView();
		// A double tap on an image sticker opens the colour picker, and the chosen colour is
		// applied to its image as a colour filter.
		doubleTap(sticker);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.color_picker_layout).getVisibility());
		pickColor(edit, Color.MAGENTA);
		assertEquals(Color.MAGENTA, sticker.getColor());
		assertNotNull(image.getColorFilter());
		int width = image.getWidth();
		resize(sticker, 1.5f);
		// The width follows the resize factor to within 2 px.
		assertEquals(width * 1.5f, image.getWidth(), 2);
		sticker.getChildAt(1).performClick();
		assertEquals(1, stickers.getChildCount());
	}

	@Test
	public void pencilDrawsInPaletteColourAndUndoes() throws Exception {
		EditActivity edit = openEditor();
		click(edit, R.id.pencil_button);
		View palette = edit.findViewById(R.id.color_palette);
		assertEquals(View.VISIBLE, palette.getVisibility());
		// A touch at the middle of the palette picks the pencil colour, which must be opaque and
		// not green.
		touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() / 2f, palette.getHeight() / 2f);
		DrawingView drawing = (DrawingView) edit.findViewById(R.id.drawing);
		int colour = drawing.getColor();
		assertNotEquals(Color.GREEN, colour);
		assertEquals(255, Color.alpha(colour));
		// A stroke from (100, 100) to (200, 100) passes (150, 100), which then holds the colour.
		// Undo clears that pixel to 0 and hides the undo button again.
		touch(drawing, MotionEvent.ACTION_DOWN, 100, 100);
		touch(drawing, MotionEvent.ACTION_MOVE, 200, 100);
		touch(drawing, MotionEvent.ACTION_UP, 200, 100);
		View undo = edit.findViewById(R.id.undo_button);
		assertEquals(View.VISIBLE, undo.getVisibility());
		assertEquals(colour, draw(drawing).getPixel(150, 100));
		click(edit, R.id.undo_button);
		assertEquals(View.GONE, undo.getVisibility());
		assertEquals(0, draw(drawing).getPixel(150, 100));
	}

	/** Runs the action after the filter throttle's 100 ms and returns the frame it makes shown. */
	private Bitmap frameAfter(EditActivity edit, Runnable action) throws Exception {
		Thread.sleep(110);
		ImageView image = (ImageView) edit.findViewById(R.id.image);
		// Clearing the drawable first means the non-null check proves the action set a new frame.
		image.setImageDrawable(null);
		action.run();
		idle(100);
		assertNotNull("no frame shown", image.getDrawable());
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private Runnable clickOn(final View view) {
		return new Runnable() {
			public void run() {
				view.performClick();
			}
		};
	}

	@Test
	public void filterFromACategoryWithStrengthThenNoFilter() throws Exception {
		EditActivity edit = openEditor();
		bar(edit, 1);
		View panel = edit.overlayFragment.getView();
		RecyclerView categories = (RecyclerView) panel.findViewById(R.id.recycler_view_categories);
		// There are six categories. Child 3 is titled "Artist"; it hides the category list and
		// shows its filters.
		assertEquals(6, categories.getAdapter().getItemCount());
		categories.getChildAt(3).performClick();
		idle(300);
		assertEquals("Artist", ((TextView) panel.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, categories.getVisibility());
		RecyclerView filters = (RecyclerView) panel.findViewById(R.id.recycler_view_filters);
		View sharpie = filters.getChildAt(1);
		assertEquals("Sharpie", ((TextView) sharpie.findViewById(R.id.filter_name)).getText().toString());
		View strength = panel.findViewById(R.id.seekbar_layout);
		// The strength bar stays invisible until a real filter is chosen, and filter 0, the
		// no-filter entry, hides it again.
		assertEquals(View.INVISIBLE, strength.getVisibility());
		frameAfter(edit, clickOn(sharpie));
		assertEquals(View.VISIBLE, strength.getVisibility());
		final SeekBar seek = (SeekBar) panel.findViewById(R.id.seek_bar);
		frameAfter(edit, new Runnable() {
			public void run() {
				seek.setProgress(80);
			}
		});
		frameAfter(edit, clickOn(filters.getChildAt(0)));
		assertEquals(View.INVISIBLE, strength.getVisibility());
		// Back inside the panel returns from the filters to the category list.
		panel.findViewById(R.id.back).performClick();
		idle(100);
		assertEquals(View.VISIBLE, categories.getVisibility());
	}

	@Test
	public void adjustmentsThenRotateAndFlip() throws Exception {
		EditActivity edit = openEditor(R.id.buttonFitImage);
		bar(edit, 0);
		View panel = edit.overlayFragment.getView();
		final SeekBar seek = (SeekBar) panel.findViewById(R.id.seek_bar);
		int[] tabs = {R.id.brightness, R.id.contrast, R.id.blur, R.id.saturation, R.id.exposure};
		for (int tab : tabs) {
			// Sleeping first keeps the tab click clear of the throttle window left by the previous
			// frame.
			Thread.sleep(110);
			panel.findViewById(tab).performClick();
			frameAfter(edit, new Runnable() {
				public void run() {
					// (p + 20) % 100 always changes the value, for example 50 becomes 70 and 90
					// becomes 10, so every tab yields a new frame.
					seek.setProgress((seek.getProgress() + 20) % 100);
				}
			});
		}
		panel.findViewById(R.id.rotate_flip).performClick();
		assertEquals(View.VISIBLE, panel.findViewById(R.id.rotate_flip_buttons).getVisibility());
		// The 720x480 picture turned is scaled to fit the 720x480 area whole, and turns back.
		Bitmap frame = frameAfter(edit, clickOn(panel.findViewById(R.id.rotate_right)));
		View shown = edit.findViewById(R.id.image_fragment);
		// Turned, the 720x480 picture is 480x720. Scaled to the 480 px height it becomes 320x480,
		// centred at (720 - 320) / 2 = 200 px from the left.
		assertEquals(320, frame.getWidth());
		assertEquals(480, frame.getHeight());
		assertEquals(200, shown.getLeft());
		assertEquals(0, shown.getTop());
		// Blue appears in the lower half and not the upper, which fixes the direction of the turn;
		// turning left restores 720x480 with blue on the right.
		assertEquals(Color.BLUE, frame.getPixel(160, 360));
		assertNotEquals(Color.BLUE, frame.getPixel(160, 120));
		frame = frameAfter(edit, clickOn(panel.findViewById(R.id.rotate_left)));
		assertEquals(720, frame.getWidth());
		assertEquals(480, frame.getHeight());
		assertEquals(0, shown.getTop());
		assertEquals(Color.BLUE, frame.getPixel(540, 240));
		assertNotEquals(Color.BLUE, frame.getPixel(180, 240));
		// The flips only need to produce a frame.
		frameAfter(edit, clickOn(panel.findViewById(R.id.flip_horizontal)));
		frameAfter(edit, clickOn(panel.findViewById(R.id.flip_vertical)));
	}

	@Test
	public void placeholderGivesHintOnFocusLossAndEmptiedTextIsDropped() throws Exception {
		EditActivity edit = openEditor();
		FrameLayout stickers = (FrameLayout) edit.findViewById(R.id.dynamic_view_layout);
		TextSticker text = (TextSticker) stickers.getChildAt(0);
		EditText field = (EditText) text.getInsideView();
		// A new text shows begin_typing, and losing focus swaps in double_tap. Typed text is kept
		// across a focus loss.
		assertEquals(edit.getString(R.string.begin_typing), field.getText().toString());
		click(edit, R.id.image_fragment);
		assertEquals(edit.getString(R.string.double_tap), field.getText().toString());
		doubleTap(text);
		type(field, "ab");
		assertEquals("ab", field.getText().toString());
		click(edit, R.id.image_fragment);
		assertEquals("ab", field.getText().toString());

		drag(text, 0, 0, 0);
		click(edit, R.id.font_button);
		((SeekBar) edit.findViewById(R.id.font_fill_seek_bar)).setProgress(100);
		click(edit, R.id.color_picker_font_button);
		pickColor(edit, Color.BLUE);
		assertEquals(Color.argb(100, 0, 0, 255), field.getCurrentTextColor());
		click(edit, R.id.back_color_picker);
		click(edit, R.id.back_font_button);

		doubleTap(text);
		// Two deletes empty "ab"; losing focus then drops the emptied sticker, leaving none.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("", field.getText().toString());
		click(edit, R.id.image_fragment);
		assertEquals(0, stickers.getChildCount());
	}

	@Test
	public void stickerRefusesAShrinkBelowTheMinimumAndGrowsFromItsShownSize() throws Exception {
		EditActivity edit = openEditor();
		bar(edit, 4);
		Gallery strip = (Gallery) edit.findViewById(R.id.gl_sticker);
		strip.performItemClick(strip.getChildAt(0), strip.getFirstVisiblePosition(), 0);
		idle(300);
		ImageSticker sticker = (ImageSticker) ((FrameLayout) edit.findViewById(R.id.dynamic_view_layout)).getChildAt(1);
		View image = sticker.getInsideView();
		// The sticker starts 360 px wide. A 0.3 resize would make it 108 px, which is refused, so
		// it stays 360; a 1.5 resize then gives 540, measured from the shown 360.
		assertEquals(360, image.getWidth());
		resize(sticker, 0.3f);
		assertEquals(360, image.getWidth());
		resize(sticker, 1.5f);
		assertEquals(540, image.getWidth(), 1);
	}

	@Test
	public void strokesKeepTheirColoursAndUndoGoesBackOneAtATime() throws Exception {
		EditActivity edit = openEditor();
		click(edit, R.id.pencil_button);
		View palette = edit.findViewById(R.id.color_palette);
		DrawingView drawing = (DrawingView) edit.findViewById(R.id.drawing);
		// Touching the palette at height / 16 gives red, and sliding to 11/16 gives a different
		// colour, called blue. A touch 10 px below the palette leaves the colour unchanged.
		touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() / 2f, palette.getHeight() / 16f);
		int red = drawing.getColor();
		touch(drawing, MotionEvent.ACTION_DOWN, 100, 100);
		// A down and an up at one point leave a dot, which is checked later at (100, 100).
		touch(drawing, MotionEvent.ACTION_UP, 100, 100);
		touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() / 2f, palette.getHeight() / 16f);
		touch(palette, MotionEvent.ACTION_MOVE, palette.getWidth() / 2f, palette.getHeight() * 11 / 16f);
		int blue = drawing.getColor();
		assertNotEquals(red, blue);
		touch(palette, MotionEvent.ACTION_DOWN, palette.getWidth() / 2f, palette.getHeight() + 10);
		assertEquals(blue, drawing.getColor());
		touch(drawing, MotionEvent.ACTION_DOWN, 100, 200);
		touch(drawing, MotionEvent.ACTION_MOVE, 200, 200);
		touch(drawing, MotionEvent.ACTION_UP, 200, 200);
		Bitmap drawn = draw(drawing);
		assertEquals(red, drawn.getPixel(100, 100));
		assertEquals(blue, drawn.getPixel(150, 200));
		ImageButton undo = (ImageButton) edit.findViewById(R.id.undo_button);
		// Undo removes only the latest stroke, the blue one. Red stays, the undo button stays
		// visible, and its background takes the colour of the remaining stroke.
		click(edit, R.id.undo_button);
		drawn = draw(drawing);
		assertEquals(red, drawn.getPixel(100, 100));
		assertEquals(0, drawn.getPixel(150, 200));
		assertEquals(View.VISIBLE, undo.getVisibility());
		assertEquals(red, ((GradientDrawable) undo.getBackground()).getColor().getDefaultColor());
		// Turning the pencil off hides undo and the palette and stops drawing, so a tap leaves
		// (100, 300) at 0; turning it on shows undo again.
		click(edit, R.id.pencil_button);
		assertEquals(View.GONE, undo.getVisibility());
		assertEquals(View.GONE, palette.getVisibility());
		touch(drawing, MotionEvent.ACTION_DOWN, 100, 300);
		touch(drawing, MotionEvent.ACTION_UP, 100, 300);
		assertEquals(0, draw(drawing).getPixel(100, 300));
		click(edit, R.id.pencil_button);
		assertEquals(View.VISIBLE, undo.getVisibility());
	}

	@Test
	public void backLeavesTheFiltersOfACategoryFirstAndStrengthStays() throws Exception {
		EditActivity edit = openEditor();
		bar(edit, 1);
		View panel = edit.overlayFragment.getView();
		RecyclerView categories = (RecyclerView) panel.findViewById(R.id.recycler_view_categories);
		categories.getChildAt(3).performClick();
		idle(300);
		RecyclerView filters = (RecyclerView) panel.findViewById(R.id.recycler_view_filters);
		filters.getChildAt(1).performClick();
		Thread.sleep(110);
		((SeekBar) panel.findViewById(R.id.seek_bar)).setProgress(80);
		// The first back leaves the filter list for the categories while the panel stays open, and
		// the second closes the panel. Reopening keeps strength 80 and shows the categories.
		edit.onBackPressed();
		idle(300);
		assertTrue(edit.overlayFragment.isVisible());
		assertEquals(View.VISIBLE, categories.getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.filter_layout).getVisibility());
		edit.onBackPressed();
		idle(500);
		assertFalse(edit.overlayFragment.isVisible());
		bar(edit, 1);
		panel = edit.overlayFragment.getView();
		assertEquals(80, ((SeekBar) panel.findViewById(R.id.seek_bar)).getProgress());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.recycler_view_categories).getVisibility());
	}

	@Test
	public void adjustmentTabsKeepTheirValuesAcrossTabsAndPanels() throws Exception {
		EditActivity edit = openEditor();
		bar(edit, 0);
		View panel = edit.overlayFragment.getView();
		SeekBar seek = (SeekBar) panel.findViewById(R.id.seek_bar);
		// Each tab keeps its own value: contrast 71 and blur 12 come back after switching tabs and
		// after closing and reopening the panel.
		panel.findViewById(R.id.contrast).performClick();
		seek.setProgress(71);
		panel.findViewById(R.id.blur).performClick();
		seek.setProgress(12);
		panel.findViewById(R.id.contrast).performClick();
		assertEquals(71, seek.getProgress());
		assertEquals("Contrast", ((TextView) panel.findViewById(R.id.adjustment_label)).getText().toString());
		panel.findViewById(R.id.back).performClick();
		idle(500);
		bar(edit, 0);
		panel = edit.overlayFragment.getView();
		panel.findViewById(R.id.blur).performClick();
		assertEquals(12, ((SeekBar) panel.findViewById(R.id.seek_bar)).getProgress());
	}

	@Test
	public void rotationTakesTheStoredSizeOfTheTurnedRatio() throws Exception {
		// Sizes are stored per ratio in size_prefs. Each quarter turn takes the stored width and
		// height of the turned ratio, 720x540 and then 540x720, and the image view's layout params
		// get the latter.
		app.getSharedPreferences("size_prefs", 0).edit().putInt("ratio_4_3_width", 720)
				.putInt("ratio_4_3_height", 540).putInt("ratio_3_4_width", 540).putInt("ratio_3_4_height", 720).commit();
		EditActivity edit = openEditor();
		bar(edit, 0);
		View panel = edit.overlayFragment.getView();
		panel.findViewById(R.id.rotate_flip).performClick();
		Bitmap frame = frameAfter(edit, clickOn(panel.findViewById(R.id.rotate_right)));
		assertEquals(720, frame.getWidth());
		assertEquals(540, frame.getHeight());
		assertEquals(Color.BLUE, frame.getPixel(360, 400));
		frame = frameAfter(edit, clickOn(panel.findViewById(R.id.rotate_right)));
		assertEquals(540, frame.getWidth());
		assertEquals(720, frame.getHeight());
		assertEquals(Color.BLUE, frame.getPixel(100, 360));
		assertEquals(540, edit.findViewById(R.id.image).getLayoutParams().width);
		assertEquals(720, edit.findViewById(R.id.image).getLayoutParams().height);
	}
}
