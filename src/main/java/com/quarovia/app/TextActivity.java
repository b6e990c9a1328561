/*
 * Shows PhotoEditor.edBitmap scaled to the screen, with a draggable text overlay on top. The text
 * button opens the Text activity, which writes its result into this class's static text_image,
 * textstring, textttf and textcolor. Done captures the rel container, photo plus overlay, back
 * into PhotoEditor.edBitmap. Done and back both reset the statics so the next session starts
 * blank.
 */
package com.quarovia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextActivity extends Activity
{
	Button done,text_button;
	ImageView image;
    /**
     * Static so the Text activity can put the rendered overlay into it; it always refers to the
     * view of the most recent instance.
     */
    static ImageView text_image;
	Bitmap bitmap;
	RelativeLayout rel,header,footer;
	
	Animation bottomUp,bottomDown;
	/**
	 * Defaults shared with Text; Color.BLACK is non-zero, so Text's != 0 check applies it to the
	 * preview.
	 */
	static int textcolor = Color.BLACK;
	static String textstring = "";
	static Typeface textttf = null;
	Typeface ttf,ttf1;
	TextView headertext;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_text);
		
		header = (RelativeLayout)findViewById(R.id.header);
		rel = (RelativeLayout)findViewById(R.id.rel);
		footer = (RelativeLayout)findViewById(R.id.footer);
		
		footer.setVisibility(View.INVISIBLE);
		
		image = (ImageView)findViewById(R.id.image);
		text_image = (ImageView)findViewById(R.id.text_image);
		
		done = (Button)findViewById(R.id.done);
		
		text_button = (Button)findViewById(R.id.text_button);
		
		headertext = (TextView)findViewById(R.id.headertext);
		
		bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
		bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
		
		footer.setVisibility(View.VISIBLE);
		footer.startAnimation(bottomUp);
		
		bitmap = PhotoEditor.edBitmap;
		// Pixels reserved for header and footer, subtracted from the screen height when fitting;
		// 102 is used if the caller sends no "forcal" extra.
		int reservedHeight = getIntent().getIntExtra("forcal", 102);
		bitmap = resizeBitmap(bitmap, reservedHeight);
		
		image.setImageBitmap(bitmap);
		

		// Sizing rel to the scaled bitmap makes Done's snapshot cover exactly the photo area, with
		// no extra border.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)rel.getLayoutParams(); 
        layoutParams.width = bitmap.getWidth(); 
        layoutParams.height = bitmap.getHeight(); 
        rel.setLayoutParams(layoutParams);
        
        // The overlay can be moved by touch, and its final position is what the snapshot in Done
        // records.
        text_image.setOnTouchListener(new MultiTouchListener() );
		
		ttf = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
		ttf1 = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
		headertext.setTypeface(ttf1);
		text_button.setTypeface(ttf,Typeface.BOLD);
		
		TextView txt_bkgnd = (TextView)findViewById(R.id.txt_bkgnd);
		txt_bkgnd.setTypeface(ttf,Typeface.BOLD);
		
		findViewById(R.id.btn_bck).setOnClickListener(new BackClickListener());
		text_button.setOnClickListener(new OpenTextEditorListener());
		done.setOnClickListener(new DoneClickListener());
		
	}
		
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and the statics are cleared so a later
		// session does not inherit old text, font or colour.
		super.onBackPressed();
		textstring = "";
		 textttf = null;
		 textcolor = Color.BLACK;
	}

	
	// Scales the bitmap to fit the screen width, or the screen height minus the given offset
	Bitmap resizeBitmap(Bitmap fetchedBitmap,int reservedHeight) {

		// Limits are the screen width and height minus reservedHeight. Example on 1080x1920 with
		// 102 reserved: limits 1080x1818. A 2000x1500 bitmap is too wide, so it becomes 1080x810.
		// An 800x600 bitmap fits; ratioWH 1.33 > 0.75, so it is enlarged to 1080x810. A 400x900
		// bitmap has ratioHW 2.25 > 1.5, so it becomes height 1818 and width 808.
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float widthLimit = 0, heightLimit = 0;

		widthLimit = metrics.widthPixels;
		heightLimit = metrics.heightPixels - reservedHeight;

		float forScaleBitmapWidth = fetchedBitmap.getWidth();
		float forScaleBitmapHeight = fetchedBitmap.getHeight();

		float ratioWH = forScaleBitmapWidth / forScaleBitmapHeight;
		float ratioHW = forScaleBitmapHeight / forScaleBitmapWidth;

		if (forScaleBitmapWidth > widthLimit) {
			forScaleBitmapWidth = widthLimit;
			forScaleBitmapHeight = forScaleBitmapWidth * ratioHW;
			if (forScaleBitmapHeight > heightLimit) {
				forScaleBitmapHeight = heightLimit;
				forScaleBitmapWidth = forScaleBitmapHeight * ratioWH;
			}
		} else if (forScaleBitmapHeight > heightLimit) {
			forScaleBitmapHeight = heightLimit;
			forScaleBitmapWidth = forScaleBitmapHeight * ratioWH;
		} else {

			if (ratioWH >  0.75f) {
				forScaleBitmapWidth = widthLimit;
				forScaleBitmapHeight = forScaleBitmapWidth * ratioHW;
			} else if (ratioHW > 1.5f) {
				forScaleBitmapHeight = heightLimit;
				forScaleBitmapWidth = forScaleBitmapHeight * ratioWH;
			} else {
				forScaleBitmapWidth = widthLimit;
				forScaleBitmapHeight = forScaleBitmapWidth * ratioHW;
			}
		}

		// The (int) casts truncate, so a computed 807.9 becomes 807 pixels. The false flag turns
		// off bilinear filtering.
		fetchedBitmap = Bitmap.createScaledBitmap(fetchedBitmap,
				(int) forScaleBitmapWidth, (int) forScaleBitmapHeight, false);

		return fetchedBitmap;

	}

	

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	private boolean isNetworkAvailable() 
	{
		   ConnectivityManager connectivityManager = 
		         (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		   return(activeNetworkInfo != null) && activeNetworkInfo.isConnected();
	}

	/**
	 * Clears the statics first, then captures rel, which holds the photo and the overlay at its
	 * dragged position, as the new edited bitmap.
	 */
	class DoneClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			
			textstring = "";
			 textttf = null;
			 textcolor = Color.BLACK;
			rel.setDrawingCacheEnabled(true);


			PhotoEditor.edBitmap = Bitmap.createBitmap(rel.getDrawingCache());

			rel.setDrawingCacheEnabled(false);
			
			finish();
		}
	}
	class BackClickListener implements OnClickListener 
	{
		@Override
		public void onClick(View view) 
		{
			onBackPressed();
		}
	}
	
	class OpenTextEditorListener implements OnClickListener 
	{
		@Override
		public void onClick(View view) 
		{
		
			startActivity(new Intent(TextActivity.this, Text.class));
		}
	}

	
}
