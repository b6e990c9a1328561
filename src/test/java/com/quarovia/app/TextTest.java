/*
 * Drives PhotoEditor, TextActivity and Text through Robolectric. Text that is typed and given a
 * typeface and a colour must end up drawn into PhotoEditor's picture. The text overlay must follow
 * one- and two-finger gestures, and a photo far taller than it is wide must be fitted by its
 * height.
 */
package com.quarovia.app;

import static com.quarovia.app.Fixtures.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

	/**
	 * Kept so that the final step of a test can pause and resume the editor.
	 */
	ActivityController<PhotoEditor> editor;

	TextActivity openTextScreen(Bitmap photo) {
		// Set before the editor is built, so its first onResume shows this photo.
		PhotoEditor.edBitmap = photo;
		editor = Robolectric.buildActivity(PhotoEditor.class).setup();
		editor.get().findViewById(R.id.text_button).performClick();
		// TextActivity is built from the Intent that PhotoEditor actually started.
		return Robolectric.buildActivity(TextActivity.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
	}

	@Test
	public void typedFontedColouredTextIsFlattenedIntoThePhotoEditorPicture() {
		// Equal square bounds give a plain blue 100x80 picture, so any red found later came from
		// the text.
		TextActivity textActivity = openTextScreen(Fixtures.picture(100, 80, Color.BLUE, Color.BLUE, 0, 0, 0, 0));
		textActivity.findViewById(R.id.text_button).performClick();
		Text text = Robolectric.buildActivity(Text.class, shadowOf(textActivity).getNextStartedActivity()).setup().get();
		((EditText) text.findViewById(R.id.edtext)).setText("Hi");
		assertEquals("Hi", text.text.getText().toString());
		text.findViewById(R.id.tf3).performClick();
		// assertSame: the very Typeface object, not just an equal one.
		assertSame(text.ttf3, text.text.getTypeface());

		text.findViewById(R.id.textcolor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// The square's top right corner is full saturation and brightness of hue 0: red.
		square.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, square.getWidth(), 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, text.text.getCurrentTextColor());

		text.findViewById(R.id.done).performClick();
		assertTrue(TextActivity.text_image.getDrawable() instanceof BitmapDrawable);
		shadowOf(Looper.getMainLooper()).idle();
		textActivity.findViewById(R.id.done).performClick();
		// Pausing and resuming makes PhotoEditor load edBitmap again, so the view shows whatever
		// edBitmap now holds.
		editor.pause().resume();
		Bitmap shown = ((BitmapDrawable) ((ImageView) editor.get().findViewById(R.id.image)).getDrawable()).getBitmap();
		assertSame(PhotoEditor.edBitmap, shown);
		int red = 0;
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				red += shown.getPixel(x, y) == Color.RED ? 1 : 0;
			}
		}
		assertTrue(red > 0);
	}

	@Test
	public void overlayMovesScalesAndTurnsUnderFingers() {
		openTextScreen(Fixtures.picture(100, 80, Color.BLUE, Color.BLUE, 0, 0, 0, 0));
		ImageView overlay = TextActivity.text_image;
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		// Nothing has moved the view yet, so this move of (20, 15) goes straight into its
		// translation.
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
		// Events come in the view's own coordinates, which moved with it by (20, 15).
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 20));
		// The second move maps (20, 20) through the (20, 15) translation to (40, 35) in the
		// parent. That is 10 further on each axis, giving 30 and 25.
		assertEquals(30, overlay.getTranslationX(), 0.01);
		assertEquals(25, overlay.getTranslationY(), 0.01);

		// Pointer index 1 is packed into the action. In parent terms the fingers sit at (30, 25)
		// and (40, 25), a span of (10, 0).
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0));
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 20));
		// The new span is (0, 20). Its length of 20 over the old 10 doubles the scale, and turning
		// (10, 0) to (0, 20) is 90 degrees.
		assertEquals(2, overlay.getScaleX(), 0.01);
		assertEquals(2, overlay.getScaleY(), 0.01);
		assertEquals(90, overlay.getRotation(), 0.01);
	}

	@Test
	public void tallPhotoWiderThanTheScreenFitsBetweenHeaderAndFooter() {
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Two screen widths wide and ten tall: wider than the screen, with a 1:5 shape.
		TextActivity textActivity = openTextScreen(Fixtures.picture(2 * screen.widthPixels, 10 * screen.widthPixels, Color.BLUE, Color.BLUE, 0, 0, 0, 0));
		ViewGroup.LayoutParams shown = textActivity.findViewById(R.id.rel).getLayoutParams();
		// The fitted height is the screen height less 102 pixels, and the width follows from the
		// 1:5 shape, so the height is the limit here.
		assertEquals(screen.heightPixels - 102, shown.height);
		assertEquals(shown.height / 5, shown.width);
	}
}
