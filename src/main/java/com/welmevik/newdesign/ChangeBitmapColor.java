/*
 * Builds a recoloured copy of a bitmap and sets it on an ImageView, leaving the source bitmap
 * untouched.
 */
package com.welmevik.newdesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

/**
 * Paints a bitmap's shape in one colour.
 */
public class ChangeBitmapColor {
	private final int color;

	private ChangeBitmapColor(int color) {
		this.color = color;
	}

	/** colour as "1e90ff" or "#ff1e90ff". */
	public static ChangeBitmapColor getInstance(String colour) {
		// parseColor needs #RRGGBB or #AARRGGBB and throws IllegalArgumentException otherwise, so
		// the # is added when missing.
		return new ChangeBitmapColor(Color.parseColor(colour.startsWith("#") ? colour : "#" + colour));
	}

	public void changeBitmapColor(Bitmap source, ImageView view, Context context) {
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps each source pixel's alpha and replaces its colour, so transparent areas
		// stay clear and the shape takes the colour.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(tinted).drawBitmap(source, 0, 0, paint);
		view.setImageBitmap(tinted);
	}
}
