package com.quarovia.app.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CropActivity1's cropper: the served edmodo CropImageView under the app's own package.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

	public CropImageView(Context context) {
		super(context);
	}

	/**
	 * This constructor lets layouts inflate the view from XML.
	 */
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
