/*
 * Draws a piece of page text held by a TextArear, either as one unbroken string or as lines that
 * were already split. setSize fixes the size that onMeasure reports, ignoring the parent's measure
 * specs. When the text has a link, touches are consumed: a press marks it focused, and a release
 * inside the view plus a 10-pixel margin selects it through textControl.select. Each gesture
 * passes focus and selection back to the model through setOther. doPaint picks the color from
 * these states.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.TextArear;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class StringView extends ViewItem {

	public String text; /* 无换行文本 */
	/**
	 * Used only when text is null; doPaint draws text in preference to these lines.
	 */
	private String[] lineText; /* 可直接绘制在屏幕上的文本 */
	public TextArear textControl;
	WebPage parentPage;

	boolean isSelected;
	/**
	 * Extra pixels between drawn lines, added to the font height.
	 */
	private int pageRowSpan = 5;
	int width;
	int height;

	public StringView(Context context, final WebPage parentPage) {
		super(context);
		this.parentPage = parentPage;

		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The keyboard is hidden on every touch, link or not.
				parentPage.mmWebClient.hideSoftInput(parentPage);

				if (textControl.link != null) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						beOnFocus = true;
						break;
					case MotionEvent.ACTION_OUTSIDE:
						beOnFocus = false;
						break;
					case MotionEvent.ACTION_UP:
						beOnFocus = false;
						// Releases up to 10 pixels outside the view still count, e.g. x = -5
						// selects while x = width + 11 does not.
						if (event.getX() < -10 || event.getY() < -10
								|| event.getX() > width + 10
								|| event.getY() > height + 10) {
							isSelected = false;
						} else {
							textControl.select(parentPage, true);
							isSelected = true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						beOnFocus = false;
						break;
					default:
						break;
					}

					textControl.setOther(beOnFocus, isSelected);
					postInvalidate();
					// Returning true only for links makes them take the whole gesture; plain text
					// passes touches on.
					return true;
				} else {
					return false;
				}

			}
		});

	}

	public void setOnFocus(boolean isOnFocus) {
		this.beOnFocus = isOnFocus;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setPageRowSpan(int pageRowSpan) {
		this.pageRowSpan = pageRowSpan;
	}

	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	public void setLineText(String[] line) {
		this.lineText = line;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		// Lines are joined with no separator, e.g. ["ab", "cd"] gives "abcd".
		if (text == null && lineText != null) {
			StringBuffer sbf = new StringBuffer();
			for (int l = 0; l < lineText.length; l++) {
				sbf.append(lineText[l]);
			}
			return sbf.toString();
		}
		return text;
	}



	public void setControl(FocusItem fi){
		this.textControl = (TextArear)fi;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		doPaint(g);
	}

	private void doPaint(Graphics g) {

		int fontColor = textControl.textColor;

		// A positive color gets full alpha, e.g. 0x336699 becomes 0xff336699; that also makes
		// fontColor negative, so the defaults below apply only when textColor itself is zero or
		// negative.
		if (fontColor > 0) {
			fontColor = fontColor | 0xff000000;
		}
		if (textControl.link != null) {
			if (fontColor <= 0 && textControl.textColor <= 0) {
				fontColor = 0xff5555ff;
			}
			// Focus is checked last, so a focused link is drawn in the focus red even when it is
			// also selected.
			if (isSelected) {
				fontColor = 0xfffe6666;
			}
			if (beOnFocus) {
				fontColor = 0xfffe2222;
			}
		} else {

			if (fontColor <= 0 && textControl.textColor <= 0) {
				fontColor = 0xff555555;
			}

		}
		boolean paintBackGround = false;
		// A background of zero or below is not painted.
		if (textControl.backgroundColor > 0) {
			paintBackGround = true;
		}

		Font font = textControl.font;
		g.setFont(font, textControl.style);
		// A non-null single string wins over lineText.
		if (text != null) {
			/* 绘制, 无换行 */
			if (paintBackGround) {
				g.setColor(textControl.backgroundColor | 0xff000000);
				g.fillRect(0, 0, width, height);
			}
			g.setColor(fontColor);
			g.setFont(font, textControl.style);
			g.drawString(text, 0, 0, 0);

			if (textControl.isTagS()) {
				g.drawLine(0.0F, height / 2, width, height / 2);
			}

		} else if (lineText != null) {
			int y = 0;
			for (int i = 0; i < lineText.length; i++) {
				if (paintBackGround) {
					g.setColor(textControl.backgroundColor | 0xff000000);
					g.fillRect(0, y, width, font.getHeight());
				}
				g.setColor(fontColor);
				g.setFont(font, textControl.style);
				g.drawString(lineText[i], 0, y, 0);
				if (textControl.isTagS()) {
					g.drawLine(0.0F, font.getHeight() / 2 + y, width, font
							.getHeight()
							/ 2 + y);
				}
				// Each line starts font height plus pageRowSpan below the last, e.g. height 20 and
				// the default span 5 put lines at y 0, 25 and 50.
				y += font.getHeight() + pageRowSpan;
			}
		}
	}
	
	public void changeState(boolean onFocus,boolean onSelect){//重绘视图
		// Sets both states and redraws without going through the touch handler or setOther.
		this.beOnFocus=onFocus;
		this.isSelected=onSelect;
		postInvalidate();
	}

}
