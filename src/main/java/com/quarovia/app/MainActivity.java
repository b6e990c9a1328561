/*
 * Runs the start of the app's flow. A picked photo is sampled down, saved as a PNG in the cache
 * directory and handed to CropActivity1 by path. When the crop comes back, CropActivity1.bitmap is
 * saved and opened in EraserActivity by file Uri. In superimpose mode the picked photo gets the
 * static EraserActivity.bitmap drawn over it instead, and goes to PhotoEditor through
 * PhotoEditor.edBitmap. Bitmaps pass between screens through these static fields, so each must be
 * set before the step that reads it.
 */
package com.quarovia.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.quarovia.app.eraser.EraserActivity;
import com.quarovia.app.eraser.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start screen: a picked photo goes to CropActivity1, and the cropped one to EraserActivity.
 * Started with the extra "main" = "no", it picks a photo to superimpose the cut-out on instead.
 */
public class MainActivity extends Activity {

	static final int PICK_PHOTO = 1, CROP_PHOTO = 2;
	boolean superimpose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.open).setOnClickListener(new OpenClickListener());
		// Read from the starting Intent on each create; any other value, or no extra, keeps the
		// normal pick-and-crop flow.
		superimpose = "no".equals(getIntent().getStringExtra("main"));
		if (superimpose) {
			pickPhoto();
		}
	}

	class OpenClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			pickPhoto();
		}
	}

	void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop changes nothing, and data is never read in that case, so a null
		// data Intent is not a problem here.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			if (requestCode == CROP_PHOTO) {
				Intent intent = new Intent(this, EraserActivity.class);
				intent.setData(Uri.fromFile(writeToCache(CropActivity1.bitmap, "cropped.png")));
				startActivity(intent);
				return;
			}
			// Any request code other than CROP_PHOTO is handled as a picked photo.
			Bitmap photo = ImageUtils.getResampleImageBitmap(data.getData(), this);
			if (superimpose) {
				PhotoEditor.edBitmap = drawCutOutOver(photo);
				startActivity(new Intent(this, PhotoEditor.class));
			} else {
				Intent intent = new Intent(this, CropActivity1.class);
				intent.putExtra("uri", writeToCache(photo, "picked.png").getPath());
				startActivityForResult(intent, CROP_PHOTO);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Draws the cut-out over the photo, centred and fitted inside it.
	Bitmap drawCutOutOver(Bitmap photo) {
		// Example: a 100x80 photo and a 50x50 cut-out give a scale of min(2, 1.6) = 1.6, an 80x80
		// cut-out, and offsets of 10 and 0.
		Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap cutOut = ImageUtils.resizeBitmap(EraserActivity.bitmap, result.getWidth(), result.getHeight());
		new Canvas(result).drawBitmap(cutOut, (result.getWidth() - cutOut.getWidth()) / 2f,
				(result.getHeight() - cutOut.getHeight()) / 2f, null);
		return result;
	}

	File writeToCache(Bitmap bitmap, String name) throws IOException {
		// The names are fixed, so each pick or crop replaces the previous file.
		File file = new File(getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
