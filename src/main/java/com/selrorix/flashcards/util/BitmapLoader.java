/*
 * Decodes image bytes into a bitmap scaled down to about the screen size divided by a caller-given
 * factor. decodeSampledBitmap reads only the image dimensions first, then passes them with the
 * target size to calculateInSampleSize, which picks a power-of-two subsampling factor, and finally
 * decodes the pixels in 16-bit RGB_565 format.
 */
package com.selrorix.flashcards.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

	public static int calculateInSampleSize(BitmapFactory.Options options, 
			int reqWidth, int reqHeight) {
		
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			
			// Doubles the factor while both halved sides still exceed the target, so the result is
			// never smaller than requested; e.g. 4000x3000 against 1000x800 gives halves
			// 2000x1500, the factor goes 1 to 2, then 750 > 800 fails and 2 is returned.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmap(Context ctx, byte[] data, final int scaleFactor) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels, and its null
		// result is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		
		// Integer division by scaleFactor throws ArithmeticException when it is 0.
		options.inSampleSize = calculateInSampleSize(options, 
				ctx.getResources().getDisplayMetrics().widthPixels / scaleFactor, 
				ctx.getResources().getDisplayMetrics().heightPixels / scaleFactor);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
