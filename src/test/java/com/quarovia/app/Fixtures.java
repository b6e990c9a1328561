/*
 * Helpers for the Robolectric tests. They write pictures into the app's files directory and return
 * their file Uri, and they draw plain or two-colour pictures. They also build MotionEvents with
 * chosen pointer positions, and poll a condition while running the main looper.
 */
package com.quarovia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Pictures, touches and waits that the tests share. */
public class Fixtures {

	public static Uri writePicture(Bitmap bitmap, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/**
	 * The square covers left <= x < right and top <= y < bottom. Equal bounds such as 0, 0, 0, 0
	 * leave the picture one plain colour.
	 */
	public static Bitmap picture(int width, int height, int background, int square, int left, int top, int right, int bottom) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(background);
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				bitmap.setPixel(x, y, square);
			}
		}
		return bitmap;
	}

	/** A touch event with one pointer for each x, y pair. */
	public static MotionEvent touch(int action, float... xy) {
		// Pointer ids run from 0 to count - 1, and an odd last value is dropped. For
		// ACTION_POINTER_DOWN the caller must pack the pointer index into the action itself.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Runs the main looper until the condition holds, for work that the app hands to threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 10 ms, about 3 seconds in all. The looper runs after each sleep so
		// that work posted back from other threads gets handled.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
