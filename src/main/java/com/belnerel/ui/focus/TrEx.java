/*
 * Serializable data for one TableEx row: image source and size, title, description and link.
 */
package com.belnerel.ui.focus;

import java.io.Serializable;

public class TrEx implements Serializable{
	public String src;
	public String title;
	public String des;
	public String href;
	public int imgW;
	public int imgH;

}
