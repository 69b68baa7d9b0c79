/*
 * Defines short numeric codes for HTML and related markup tags, so that other code can compare or
 * switch on a tag by number instead of by its name.
 */
package com.belnerel.http.parser;

public class Tag {
	public final static short TAG_BR = 0x0001;
	public final static short TAG_TITLE = 0x0002;
	public final static short TAG_FORM = 0x0003;
	public final static short TAG_A = 0x0004;
	public final static short TAG_LI = 0x0005;
	public final static short TAG_IMG = 0x0006;
	public final static short TAG_UL = 0x0007;
	public final static short TAG_B = 0x0008;
	public final static short TAG_OL = 0x0009;
	public final static short TAG_I = 0x000A;
	public final static short TAG_HX = 0x000D;
	public final static short TAG_SELECT = 0x000E;
	public final static short TAG_PRE = 0x000F;
	public final static short TAG_OPTION = 0x0010;

	public final static short TAG_TEXTAREA = 0x0012;
	/**
	 * These codes are not in numeric order and are written partly in hex and partly in decimal;
	 * every value here is distinct, so a new code must be checked against all of them.
	 */
	public final static short TAG_INPUT = 0x000C;
	public final static short TAG_UCF = 0x0013;
	public final static short TAG_P = 0x0017;
	public final static short TAG_HR = 0x001B;
	public final static short TAG_BUTTON = 0x001C;
	public final static short TAG_S = 0x001E;

	public final static short TAG_BLOCKQUOTE = 0x0020;
	public final static short TAG_CARD = 0x0029;
	public final static short TAG_TD = 0x0028;
	public final static short TAG_TABLE = 0x002A;
	public final static short TAG_TR = 0x002B;
	public final static short TAG_BODY = 0x0024;
	public final static short TAG_FONT = 0x0026;
	public final static short TAG_ASPTAB = 0x002C;
	public final static short TAG_PARAM = 0x002D;
	/**
	 * 46 is 0x2E, the code right after TAG_PARAM's 0x2D.
	 */
	public final static short TAG_ASPLISTEXT = 46;

	/**
	 * 26 is 0x1A, which falls between TAG_P (0x17) and TAG_HR (0x1B) in numeric order.
	 */
	public final static short TAG_HTML = 26;
	public final static short TAG_ASPLISTHIDE = 48;	
	public final static short TAG_ASPOLTXT = 49;
	public final static short TAG_FRAME = 50;
	public final static short TAG_SPAN = 73;
	
	

}
