/*
 * Shows the static PhotoEditor.edBitmap, which other screens fill before starting or returning to
 * this one. Its text button opens TextActivity.
 */
package com.quarovia.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/**
 * Holds the picture being edited in edBitmap and shows it each time it comes back to the front.
 */
public class PhotoEditor extends Activity {

	public static Bitmap edBitmap;
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_editor);
		image = (ImageView) findViewById(R.id.image);
		findViewById(R.id.text_button).setOnClickListener(new TextClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set here rather than in onCreate, so a picture stored while this screen was hidden is
		// the one shown on return.
		image.setImageBitmap(edBitmap);
	}

	class TextClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(PhotoEditor.this, TextActivity.class));
		}
	}
}
