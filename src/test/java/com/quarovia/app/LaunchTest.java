/*
 * Walks the start of the app without a real picker or cropper. It finds the launcher activity
 * through the package manager, clicks Open, and feeds a picked photo back as an activity result.
 * It checks the crop request, then feeds back a crop result and checks that the eraser starts on a
 * file that decodes.
 */
package com.quarovia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;


import com.quarovia.app.eraser.EraserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/** The start: the launcher entry, Open, a picked photo, crop and on to the eraser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherOpensPickedPhotoInCropThenEraser() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.quarovia.app");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// Resolving the launcher Intent checks which activity the manifest makes the entry point,
		// rather than naming MainActivity.
		Activity main = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
		View open = main.findViewById(R.id.open);
		assertTrue(open.isShown());

		open.performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// Delivered for the pick Intent, so the result arrives with the pick's request code.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Fixtures.writePicture(photo, "photo.png")));

		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(CropActivity1.class.getName(), crop.getComponent().getClassName());
		Bitmap cropped = BitmapFactory.decodeFile(crop.getStringExtra("uri"));
		// A 60x40 photo is smaller than the screen, so it is not sampled down and keeps its width.
		assertEquals(60, cropped.getWidth());
		assertEquals(Color.RED, cropped.getPixel(30, 20));

		// MainActivity takes the crop from this static field, not from the result Intent, so the
		// test sets the field itself.
		CropActivity1.bitmap = cropped;
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Intent eraser = shadowOf(main).getNextStartedActivity();
		assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
		// The eraser's data is a file Uri whose path must hold a readable image.
		assertNotNull(BitmapFactory.decodeFile(eraser.getData().getPath()));
	}
}
