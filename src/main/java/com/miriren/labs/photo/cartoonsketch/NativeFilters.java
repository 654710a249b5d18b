/*
 * Runs native image effects on Android bitmaps. Each effect method reads the source pixels into an
 * int array. It then passes the width, the height, that array, an equally sized result array and
 * its two int arguments, unchanged, to a NativeClass routine. Finally it copies the result into a
 * new bitmap of the same size and config, and the source bitmap is not modified. loadTexture
 * decodes a drawable resource and hands its pixels to NativeClass.SetTexture without returning
 * anything.
 */
package com.miriren.labs.photo.cartoonsketch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NativeFilters {

	public static Bitmap oilPaint(Bitmap image, int val1, int val2){
		Bitmap oilPaint = null;
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		// Two arrays of w*h ARGB ints are held at the same time; a 1000x800 image needs 800,000
		// ints in each, about 3.2 MB per array.
		int[] pix = new int[w*h];
		int[] result = new int[w*h];
		
		// Offset 0 and stride w pack the rows back to back, so pixel (x, y) lands at index y*w +
		// x, which is the layout both the native call and setPixels use.
		image.getPixels(pix, 0, w, 0, 0, w, h);
		
		// use the oil paint effect here
		NativeClass.SuperOilPaint(w, h, pix, result, val1, val2);
		
		// createBitmap with a width, a height and a config returns a mutable bitmap, which
		// setPixels requires.
		oilPaint = Bitmap.createBitmap(w, h, image.getConfig());
		oilPaint.setPixels(result, 0, w, 0, 0, w, h);
		
		return oilPaint;
	}

	
	public static Bitmap cartoon(Bitmap image, int val1, int val2){
		Bitmap cartoon = null;
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		int[] pix = new int[w*h];
		int[] result = new int[w*h];
		
		image.getPixels(pix, 0, w, 0, 0, w, h);
		
		NativeClass.SuperCartoon(w, h, pix, result, val1, val2);
		
		cartoon = Bitmap.createBitmap(w, h, image.getConfig());
		cartoon.setPixels(result, 0, w, 0, 0, w, h);
		
		return cartoon;
	}

	public static Bitmap grayCartoon(Bitmap image, int val1, int val2){
		Bitmap cartoon = null;
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		int[] pix = new int[w*h];
		int[] result = new int[w*h];
		
		image.getPixels(pix, 0, w, 0, 0, w, h);
		
		NativeClass.SuperGrayCartoon(w, h, pix, result, val1, val2);
		
		cartoon = Bitmap.createBitmap(w, h, image.getConfig());
		cartoon.setPixels(result, 0, w, 0, 0, w, h);
		
		return cartoon;
	}
	
	public static void loadTexture(Resources res, int tex){
		Bitmap texture = BitmapFactory.decodeResource(res, tex);
		
		int w = texture.getWidth();
		int h = texture.getHeight();
		
		int[] pix = new int[w*h];
		
		texture.getPixels(pix, 0, w, 0, 0, w, h);
		
		// Only the width, the height and the packed pixel array cross into native code; the
		// decoded Bitmap itself is not kept here.
		NativeClass.SetTexture(w, h, pix);
	}
	
	public static Bitmap pencilSketch(Bitmap image, int val1, int val2){
		Bitmap cartoon = null;
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		int[] pix = new int[w*h];
		int[] result = new int[w*h];
		
		image.getPixels(pix, 0, w, 0, 0, w, h);
		
		NativeClass.SuperPencilSketch(w, h, pix, result, val1, val2);
		
		cartoon = Bitmap.createBitmap(w, h, image.getConfig());
		
		cartoon.setPixels(result, 0, w, 0, 0, w, h);
		
		return cartoon;
	}
	
	public static Bitmap pencilSketch2(Bitmap image, int val1, int val2){
		Bitmap cartoon = null;
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		int[] pix = new int[w*h];
		int[] result = new int[w*h];
		
		image.getPixels(pix, 0, w, 0, 0, w, h);
		
		NativeClass.SuperPencilSketch2(w, h, pix, result, val1, val2);
		
		cartoon = Bitmap.createBitmap(w, h, image.getConfig());
		
		cartoon.setPixels(result, 0, w, 0, 0, w, h);
		
		return cartoon;
	}
	
	public static Bitmap colorSketch(Bitmap image, int val1, int val2){
		Bitmap cartoon = null;
		
		int w = image.getWidth();
		int h = image.getHeight();
		
		int[] pix = new int[w*h];
		int[] result = new int[w*h];
		
		image.getPixels(pix, 0, w, 0, 0, w, h);
		
		NativeClass.SuperColorSketch(w, h, pix, result, val1, val2);
		
		cartoon = Bitmap.createBitmap(w, h, image.getConfig());
		
		cartoon.setPixels(result, 0, w, 0, 0, w, h);
		
		return cartoon;
	}
}
