/*
 * Plain holder for CSS-style text and background colors, size and four paddings.
 */
package com.belnerel.ui;

public class CssParams {
	public int textColor;

	public float height;
	public float width;

	public int backgroundColor;

	public float paddingTop;
	public float paddingButtom;
	public float paddingLeft;
	public float paddingRight;
}
