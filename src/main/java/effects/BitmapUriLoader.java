/*
 * Opens the uri twice, first for the bounds only to pick a power-of-two sample size, then for the
 * pixels, and scales down any side still over the limit.
 */
package effects;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a content or file uri so that its longest side is at most the given size.
 */
public class BitmapUriLoader {

	/** Returns null when the uri cannot be read. */
	public static Bitmap load(Uri uri, ContentResolver resolver, int maxSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int longest = Math.max(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// Doubles while the doubled sample still reaches maxSide: a 4000 side with maxSide
			// 1000 stops at 4, decoding a 1000 side.
			while (longest / (options.inSampleSize * 2) >= maxSide)
				options.inSampleSize *= 2;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side <= maxSide)
				return bitmap;
			// Keeps the aspect with integer division: 1500x1000 at maxSide 1000 becomes 1000x666.
			return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / side, bitmap.getHeight() * maxSide / side, true);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
