/*
 * Makes a new bitmap of the same size as the tab icon and draws the icon into it through a tint
 * filter. There are two entry points, one using the enabled color and one using the selected
 * color; the source bitmap is left unchanged.
 */
package com.mobile.cbiepassbook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Tinted copies of a tab icon for its normal and its selected state.
 */
public class ImageTints {

	public static Bitmap createEnabledBitmap(Resources resources, Bitmap source) {
		return tinted(source, resources.getColor(R.color.tab_icon_enabled));
	}

	public static Bitmap createSelectedBitmap(Resources resources, Bitmap source) {
		return tinted(source, resources.getColor(R.color.tab_icon_selected));
	}

	private static Bitmap tinted(Bitmap source, int color) {
		// The new ARGB_8888 bitmap starts fully transparent, so only the pixels drawn below show.
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps each source pixel's alpha and replaces its color, so the icon keeps its
		// shape and every visible pixel takes the tint.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}
}
