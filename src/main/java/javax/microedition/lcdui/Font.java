package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * J2ME Font on an Android Paint. size is the text size in pixels; face and style keep the J2ME
 * codes (face 32 monospace, 64 proportional, otherwise system; style bit 1 bold, 2 italic,
 * 4 underlined). Typeface and Paint cannot be serialized, so they are rebuilt on reading.
 */
public class Font implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final int DEFAULT_SIZE = 16;

	public int size;
	public int face;
	public int style;
	public transient Typeface typeFace;
	public transient Paint mPaint;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
		init();
	}

	private void init() {
		Typeface family = face == 32 ? Typeface.MONOSPACE : face == 64 ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		typeFace = Typeface.create(family, style & Typeface.BOLD_ITALIC);
		mPaint = new Paint();
		mPaint.setTypeface(typeFace);
		mPaint.setTextSize(size);
		mPaint.setUnderlineText((style & 4) != 0);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		init();
	}

	public static Font getFont(int size) {
		return new Font(0, 0, size);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		return getFont(DEFAULT_SIZE);
	}

	/**
	 * Sets paint to this font in a text style code of TextArear.getFontHeight: 0 plain, 1 bold
	 * skewed, 2 bold, 3 skewed, 4 bold at size+8; 5 to 9 the same with underline. Colour stays.
	 */
	public void apply(Paint paint, int style) {
		paint.setTypeface(typeFace);
		paint.setUnderlineText(style > 4);
		if (style > 4) {
			style -= 5;
		}
		paint.setTextSize(style == 4 ? size + 8 : size);
		paint.setFakeBoldText(style == 1 || style == 2 || style == 4);
		paint.setTextSkewX(style == 1 || style == 3 ? -0.25F : 0);
	}

	public int stringWidth(String str) {
		return (int) mPaint.measureText(str);
	}

	/** Full line height, top to bottom, as TextArear.getFontHeight measures it. */
	public int getHeight() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		return (int) (fm.bottom - fm.top);
	}

	public int getSize() {
		return size;
	}
}
