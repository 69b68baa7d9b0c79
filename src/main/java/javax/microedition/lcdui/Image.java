package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * J2ME Image as a holder of an Android Bitmap. Data that cannot be decoded throws
 * IllegalArgumentException, so an Image always starts with a bitmap.
 */
public class Image {
	public Bitmap bitmap;

	private Image(Bitmap bitmap) {
		if (bitmap == null) {
			throw new IllegalArgumentException("image data cannot be decoded");
		}
		this.bitmap = bitmap;
	}

	public static Image createImage(byte[] data, int off, int len) {
		return new Image(BitmapFactory.decodeByteArray(data, off, len));
	}

	public static Image createImage(int resId, Resources res) {
		return new Image(BitmapFactory.decodeResource(res, resId));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
