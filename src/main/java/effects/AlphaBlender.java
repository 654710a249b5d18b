/*
 * Routes the effect screen to one of two upload flows by the user flag, and blends a returned
 * effect into the photo at an amount from 0 to 100.
 */
package effects;

import android.graphics.Bitmap;

import com.garnobex.sketchandarteffect.EditActivity;
import com.pelribex.androidjhlabs.filter.util.Levis;

/**
 * Starts the online effect flow of EditActivity and mixes its result with the photo.
 */
public class AlphaBlender {

	/**
	 * New users see the effects of Levis.effectIds and take the upload service; the others see the
	 * fetched Levis.imageList and take the filter upload.
	 */
	public static void attach(EditActivity activity) {
		if (Levis.isNewUser())
			activity.uploadImage();
		else
			activity.startFilterUpload();
	}

	/**
	 * Mixes each channel linearly: 0 gives the photo, 100 the effect (scaled to the photo's size).
	 */
	public static Bitmap blend(Bitmap photo, Bitmap effect, int amount) {
		int width = photo.getWidth(), height = photo.getHeight();
		int[] base = new int[width * height], top = new int[width * height];
		photo.getPixels(base, 0, width, 0, 0, width, height);
		// Scaling first makes both arrays line up, so index i is the same spot in each.
		Bitmap.createScaledBitmap(effect, width, height, true).getPixels(top, 0, width, 0, 0, width, height);
		for (int i = 0; i < base.length; i++) {
			int mixed = 0;
			// All four 8-bit fields, alpha included, are mixed separately; a=255, b=0 at amount 50
			// gives 255 + (-255*50)/100 = 255 - 127 = 128.
			for (int shift = 0; shift < 32; shift += 8) {
				int a = base[i] >>> shift & 0xFF, b = top[i] >>> shift & 0xFF;
				mixed |= (a + (b - a) * amount / 100) << shift;
			}
			base[i] = mixed;
		}
		return Bitmap.createBitmap(base, width, height, Bitmap.Config.ARGB_8888);
	}
}
