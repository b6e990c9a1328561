/*
 * Lets the user restyle a text overlay and render it as an image for TextActivity. Fifteen font
 * assets are loaded once, each applied to its own button as a preview, and each button's click
 * switches the preview TextView to that font. The EditText is mirrored into the preview on every
 * edit. Picking a colour writes TextActivity.textcolor at once. Done copies the rendered rt layout
 * into TextActivity.text_image and saves the string and typeface in TextActivity's static fields.
 * State passes between the two activities only through those statics, so TextActivity.onCreate
 * must have run before Done is pressed.
 */
package com.quarovia.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

public class Text extends Activity
{
	/**
	 * Container whose rendered pixels become the overlay bitmap on Done, so everything drawn
	 * inside it ends up in the image.
	 */
	RelativeLayout rt;
	TextView text;
	EditText edtext;
	Button textcolor,done,cancel,tf1,tf2,tf3,tf4,tf5,tf6,tf7,tf8,tf9,tf10,tf11,tf12,tf13,tf14,tf15;

	/**
	 * ttf1 to ttf15 pair by number with buttons tf1 to tf15, and click handlers read them later,
	 * so they must stay fields rather than locals.
	 */
	Typeface ttf,ttf1,ttf2,ttf3,ttf4,ttf5,ttf6,ttf7,ttf8,ttf9,ttf10,ttf11,ttf12,ttf13,ttf14,ttf15;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_textdialog);
		
		getWindow().setBackgroundDrawableResource(R.color.yellow);
		
		 rt = (RelativeLayout)findViewById(R.id.rt);
		 text = (TextView)findViewById(R.id.text);
			edtext = (EditText) findViewById(R.id.edtext);
			textcolor= (Button) findViewById(R.id.textcolor);
			done = (Button)findViewById(R.id.done);
			cancel = (Button)findViewById(R.id.cancel);
			
			tf1 = (Button)findViewById(R.id.tf1);
			tf2 = (Button)findViewById(R.id.tf2);
			tf3 = (Button)findViewById(R.id.tf3);
			tf4 = (Button)findViewById(R.id.tf4);
			tf5 = (Button)findViewById(R.id.tf5);
			tf6 = (Button)findViewById(R.id.tf6);
			tf7 = (Button)findViewById(R.id.tf7);
			tf8 = (Button)findViewById(R.id.tf8);
			tf9 = (Button)findViewById(R.id.tf9);
			tf10 = (Button)findViewById(R.id.tf10);
			tf11 = (Button)findViewById(R.id.tf11);
			tf12 = (Button)findViewById(R.id.tf12);
			tf13 = (Button)findViewById(R.id.tf13);
			tf14 = (Button)findViewById(R.id.tf14);
			tf15 = (Button)findViewById(R.id.tf15);
			
			// Typeface.createFromAsset throws a RuntimeException if a file name does not match an
			// asset, so renaming a font file breaks the whole screen at startup.
			ttf1 = Typeface.createFromAsset(getAssets(), "Austie Bost Happy Holly.ttf");
			ttf2 = Typeface.createFromAsset(getAssets(), "Beyond Wonderland.ttf");
			ttf3 = Typeface.createFromAsset(getAssets(), "Christmas Snow.ttf");
			ttf4 = Typeface.createFromAsset(getAssets(), "christmaseve.ttf");
			ttf5 = Typeface.createFromAsset(getAssets(), "ChristmasLigtness.ttf");
			ttf6 = Typeface.createFromAsset(getAssets(), "DickensianChristmas.ttf");
			ttf7 = Typeface.createFromAsset(getAssets(), "FROSTY__.ttf");
			ttf8 = Typeface.createFromAsset(getAssets(), "Gingerbread House.ttf");
			ttf9 = Typeface.createFromAsset(getAssets(), "Kingthings Christmas 2.2.ttf");
			ttf10 = Typeface.createFromAsset(getAssets(), "Kingthings Eggypeg.ttf");
			ttf11 = Typeface.createFromAsset(getAssets(), "KR Cane Letters.ttf");
			ttf12 = Typeface.createFromAsset(getAssets(), "MountainsofChristmas-Regular.ttf");
			ttf13 = Typeface.createFromAsset(getAssets(), "PWHappyChristmas.ttf");
			ttf14 = Typeface.createFromAsset(getAssets(), "SANTBSB_.ttf");
			ttf15 = Typeface.createFromAsset(getAssets(), "Scars before christmas.ttf");

			
			tf1.setTypeface(ttf1);
			tf2.setTypeface(ttf2);
			tf3.setTypeface(ttf3);
			tf4.setTypeface(ttf4);
			tf5.setTypeface(ttf5);
			tf6.setTypeface(ttf6);
			tf7.setTypeface(ttf7);
			tf8.setTypeface(ttf8);
			tf9.setTypeface(ttf9);
			tf10.setTypeface(ttf10);
			tf11.setTypeface(ttf11);
			tf12.setTypeface(ttf12);
			tf13.setTypeface(ttf13);
			tf14.setTypeface(ttf14);
			tf15.setTypeface(ttf15);

			// Both views start from the text last saved by Done, or from the empty string
			// TextActivity resets on Done or back.
			text.setText(TextActivity.textstring);
		

			// The watcher is attached only further down, so filling the field here does not fire
			// afterTextChanged.
			edtext.setText(TextActivity.textstring);
		
			
			TextView headertext = (TextView)findViewById(R.id.headertext);
			Typeface ttf = Typeface.createFromAsset(getAssets(), "AdamGorry_Inline.ttf");
			headertext.setTypeface(ttf);
		
			// A null typeface means no font has been saved yet, and the layout's default font
			// stays in place.
			if(TextActivity.textttf!=null)
			text.setTypeface(TextActivity.textttf);
			
			// Zero is fully transparent black (0x00000000); the default Color.BLACK is 0xFF000000,
			// which is non-zero, so it is applied.
			if(TextActivity.textcolor!=0)
				text.setTextColor(TextActivity.textcolor);

		edtext.addTextChangedListener(new EditTextWatcher());
		
		textcolor.setOnClickListener(new TextColorClickListener());
		// Fonts 1 to 7 use named listener classes and 8 to 15 use anonymous ones; both only swap
		// the preview typeface.
		tf1.setOnClickListener(new Font1ClickListener());
		
		tf2.setOnClickListener(new Font2ClickListener());
		tf3.setOnClickListener(new Font3ClickListener());
		tf4.setOnClickListener(new Font4ClickListener());
		tf5.setOnClickListener(new Font5ClickListener());
		tf6.setOnClickListener(new Font6ClickListener());
		tf7.setOnClickListener(new Font7ClickListener());
		tf8.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf8);
			}
		});
		tf9.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf9);
			}
		});
		tf10.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf10);
			}
		});
		
		tf11.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf11);
			}
		});
		
		tf12.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf12);
			}
		});
		
		tf13.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf13);
			}
		});
		
		tf14.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf14);
			}
		});
		
		tf15.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				text.setTypeface(ttf15);
			}
		});
		
		// Leaves the saved text and font alone, but a colour chosen with OK has already been
		// written to TextActivity.textcolor and is not rolled back.
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Text.this.finish();
			}
		});
		
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The drawing cache exists only while it is enabled, so the bitmap is created
				// between enabling it and disabling it.
				rt.setDrawingCacheEnabled(true);

				// text_image is a static view owned by the TextActivity that last ran onCreate;
				// the snapshot replaces whatever overlay it showed.
				TextActivity.text_image.setImageBitmap(Bitmap.createBitmap(rt.getDrawingCache()));

				rt.setDrawingCacheEnabled(false);
				// Colour is not saved here because onOk already stored it in
				// TextActivity.textcolor.
				TextActivity.textstring = text.getText().toString();
				TextActivity.textttf = text.getTypeface();
				
				Text.this.finish();
			}
		});
}

	/**
	 * Only afterTextChanged does work: it copies the whole field into the preview after each
	 * change. The other two callbacks are empty.
	 */
	class EditTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s)
		{	
			
			text.setText(edtext.getText().toString());
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	}
	/**
	 * The dialog opens with the last saved colour, so the user starts from the current choice.
	 */
	class TextColorClickListener implements OnClickListener{
        
    	@Override
    	public void onClick(View view) {
    		AmbilWarnaDialog dialog = new AmbilWarnaDialog(Text.this, TextActivity.textcolor, new ColorPickListener());
    		dialog.show();
    	}
    	
    	class ColorPickListener implements OnAmbilWarnaListener{

			/**
			 * Cancelling the dialog leaves both the preview colour and the saved colour unchanged.
			 */
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			
			}

			@Override
			
			public void onOk(AmbilWarnaDialog dialog, int color) 
			{
				// Preview and shared state are updated together, so the colour survives even
				// though Done does not save it.
				text.setTextColor(color);
				TextActivity.textcolor = color;

				
			} 
        	
        }
    }
	
	class Font1ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf1);
		
		}
		
		}
	class Font2ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf2);
		
		}
		
		}
	
	class Font3ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf3);
		
		}
		
		}
	class Font4ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf4);
		
		}
		
		}
	
	class Font5ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf5);
		
		}
		
		}
	
	class Font6ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf6);
		
		}
		
		}
	
	class Font7ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			text.setTypeface(ttf7);
		
		}
		
		}

}
