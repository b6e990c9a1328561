/*
 * Loads the image file named by the "uri" intent extra, scales it to the screen and shows it in a
 * crop view with a free aspect ratio. Each flip button replaces currentBitmap with a mirrored copy
 * and shows it again, so flips add up. The done button stores the cropped image in the static
 * bitmap field, sets RESULT_OK on this activity or its parent, and finishes. The result intent
 * carries no extras, so the crop is held only in that static field.
 */
package com.quarovia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quarovia.app.crop.CropImageView;

public class CropActivity1 extends Activity {
	
	/**
	 * Static, so the crop set by DoneClickListener outlives this activity instance.
	 */
	static Bitmap bitmap;
	CropImageView cropimage;
	Bitmap currentBitmap;
	Button verticalflip,horizontalflip,done;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_crop1);
		
		String path= getIntent().getStringExtra("uri");
		currentBitmap=BitmapFactory.decodeFile(path);
		// Scaling happens before the crop view gets the bitmap, so flips and crops work at screen
		// size.
		currentBitmap= resizeBitmap(currentBitmap);
		cropimage=(CropImageView) findViewById(R.id.cropimage);
		
		cropimage.setFixedAspectRatio(false);
		cropimage.setImageBitmap(currentBitmap);
		
		verticalflip=(Button)findViewById(R.id.verticalflip);
		horizontalflip=(Button)findViewById(R.id.horizontalflip);
		done=(Button) findViewById(R.id.done);
		
		verticalflip.setOnClickListener(new VerticalFlipClickListener());
		horizontalflip.setOnClickListener(new HorizontalFlipClickListener());
		done.setOnClickListener(new DoneClickListener());
	}

	class VerticalFlipClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Matrix matrix=new Matrix();
			// A y scale of -1 mirrors rows top to bottom; createBitmap applies the matrix to the
			// whole bitmap.
			matrix.preScale(1f, -1f);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
			cropimage.setImageBitmap(currentBitmap);
		}
	}
	
	class HorizontalFlipClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Matrix matrix=new Matrix();
			matrix.preScale(-1f, 1f);
			currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
			cropimage.setImageBitmap(currentBitmap);
		}
		
	}
	
	class DoneClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			bitmap=cropimage.getCroppedImage();
			Intent i = new Intent();
			// getParent is non-null only when this activity is embedded in another, and then the
			// parent carries the result.
			if(getParent() == null){
				setResult(RESULT_OK, i);
			}
			else{
				getParent().setResult(RESULT_OK, i);
			}			
			finish();
		}
	}
	
	// Scales the bitmap to the screen size, keeping its aspect ratio
	Bitmap resizeBitmap (Bitmap bitmap){
		DisplayMetrics dm = new DisplayMetrics();
		
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screen_width=dm.widthPixels;
		float screen_height=dm.heightPixels;
		
		float bitmap_height,bitmap_width,bitmap_ratio,ratio,finalHeight,finalWidth;
		bitmap_height=bitmap.getHeight();
		bitmap_width=bitmap.getWidth();
		// Both ratios are kept: bitmap_ratio turns a height into a width, and ratio turns a width
		// into a height.
		bitmap_ratio=bitmap_width/bitmap_height;
		ratio=bitmap_height/bitmap_width;
		
		if(bitmap_width>screen_width){
			finalWidth=screen_width;
			finalHeight = finalWidth*ratio;
		}
		else{
			if(bitmap_height>screen_height){
				finalHeight=screen_height;
				finalWidth=finalHeight*bitmap_ratio;
			}
			else{
				// For an image that fits the screen, one side is stretched to the screen. For
				// example, a 1080x1920 screen and an 800x600 image give bitmap_ratio 1.33, so the
				// image becomes 1080x810. A 400x900 image has ratio 2.25, above 1.5, so it becomes
				// 853x1920.
				if(bitmap_ratio>0.75){
					finalWidth=screen_width;
					finalHeight = finalWidth*ratio;
				}else{
					if(ratio>1.5){
						finalHeight=screen_height;
						finalWidth=finalHeight*bitmap_ratio;
					} else{
						finalWidth=screen_width;
						finalHeight = finalWidth*ratio;
					}
				}
			}
		}
		
		// The false flag turns filtering off, so scaling picks nearest pixels without smoothing.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)finalWidth, (int)finalHeight, false);
	  	return bitmap;
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Returns true only when there is an active network and it reports connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
}
