/*
 * Holds a table's rows as TrEx data along with the icon size and the description and flag display
 * switches. Its focus-item methods are empty and getRegion returns null.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;
import java.util.ArrayList;

public class TableEx extends FocusItem implements Serializable{
	public boolean showFlag;
	public boolean showDes;
	//图片的宽和高
	public int iconW;
	public int iconH;
	
	public int id;
	//所有的行
	public ArrayList<TrEx> trs = new ArrayList<TrEx>();
	
	public TableEx(int id){
		this.id = id;
	}
	
	@Override
	public void recycle() {
		
	}

	@Override
	public void addRegion(RegionItem r) {
		
	}

	@Override
	public void select(WebPage webPage, boolean arg1) {
		
	}

	@Override
	public RegionItem getRegion() {
		return null;
	}
	
	/**
	 * The arguments come in the order width, height, showDes, showFlag, while the field order
	 * differs.
	 */
	public void setValue(int imgWidth,int imgHeight,boolean showDes,boolean showFlag){
		this.iconW = imgWidth;
		this.iconH = imgHeight;
		this.showDes = showDes;
		this.showFlag = showFlag;
		
	}
	
	
	
}
