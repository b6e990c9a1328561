/*
 * Checks CropActivity1 on an 80x60 blue picture with a red 40x30 block in its top left corner. A
 * vertical flip and a horizontal flip together turn the picture half round, moving the red to the
 * bottom right. Done must then return RESULT_OK, finish the activity and leave the crop in the
 * static CropActivity1.bitmap.
 */
package com.quarovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivity1Test {

	@Test
	public void flipsTurnThePictureAndDoneHandsBackTheCrop() throws Exception {
		Bitmap picture = Fixtures.picture(80, 60, Color.BLUE, Color.RED, 0, 0, 40, 30);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity1.class)
				.putExtra("uri", Fixtures.writePicture(picture, "crop.png").getPath());
		CropActivity1 activity = Robolectric.buildActivity(CropActivity1.class, intent).setup().get();
		// Runs whatever setup left queued on the main looper before any button is pressed.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.verticalflip).performClick();
		activity.findViewById(R.id.horizontalflip).performClick();
		Bitmap flipped = activity.currentBitmap;
		assertEquals(Color.BLUE, flipped.getPixel(2, 2));
		assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 2, flipped.getHeight() - 2));

		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		Bitmap cropped = CropActivity1.bitmap;
		// Blue at the top left and red at the bottom right show that the crop kept the flips and
		// reaches near both corners.
		assertEquals(Color.BLUE, cropped.getPixel(1, 1));
		assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() - 2, cropped.getHeight() - 2));
	}
}
