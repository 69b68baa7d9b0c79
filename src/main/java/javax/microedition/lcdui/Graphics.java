package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * J2ME Graphics drawing on an Android Canvas. Colour (full ARGB) and font are kept between calls
 * and between canvases. Every position is the top-left corner (anchor TOP|LEFT), and drawRect
 * outlines w+1 by h+1 pixels as in J2ME.
 */
public class Graphics {
	public static final int SOLID = 0;

	private Canvas canvas;
	private final Paint paint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public void setColor(int color) {
		paint.setColor(color);
		textPaint.setColor(color);
	}

	/** The text style codes of Font.apply; the font itself is left unchanged. */
	public void setFont(Font font, int style) {
		font.apply(textPaint, style);
	}

	public void setClip(int x, int y, int w, int h) {
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	public void fillRoundRect(int x, int y, int w, int h, float rx, float ry) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), rx, ry, paint);
	}

	/** Fills with a gradient through colors, top to bottom for dir 1, else left to right. */
	public void fillRoundRectGradiently(int x, int y, int w, int h, int arcW, int arcH, int[] colors, int dir) {
		Paint p = new Paint();
		p.setShader(new LinearGradient(x, y, dir == 1 ? x : x + w, dir == 1 ? y + h : y, colors, null,
				Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcW / 2F, arcH / 2F, p);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public void drawString(String str, int x, int y, int anchor) {
		canvas.drawText(str, x, y - textPaint.getFontMetrics().top, textPaint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawBitmap(img.bitmap, x, y);
	}

	public void drawBitmap(Bitmap bitmap, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, null);
	}
}
