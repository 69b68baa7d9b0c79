/*
 * A table cell that holds displayable controls along with colspan, rowspan and a background
 * colour. getConfirmWidth reports a fixed pixel width only when the first control is an image item
 * that has a region; Table_TR.parserTD reads it during Table.layout. Serialization writes rowspan,
 * colspan, backColor and controls in that order; tr is transient and is null after reading.
 */
package com.belnerel.ui.table;

import com.belnerel.ui.focus.Block;
import com.belnerel.ui.focus.Displayable;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.ImageControlItem;
import com.belnerel.ui.region.RegionItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Table_TD extends Block implements Serializable{
	public transient Table_TR tr;
	
	/**列的跨度属性,指的是占多少列*/
	public int colspan;
    /**行的跨度属性*/
	public int rowspan;
	
	private Vector<Displayable> controls;
	public int backColor;
	public Table_TD(Table_TR tr,int colspan,int rowspan){
		this.tr=tr;
		controls = new Vector<Displayable>();
	    this.colspan = colspan;
	    this.rowspan = rowspan;
	}
	
	public void addItems(Displayable fi){
		controls.addElement(fi);
	}
	
	public void setBackColor(int backcolor){
		backColor = backcolor;
	}
	
	/**
	 * Empty; cell widths come from Table.layout instead.
	 */
	public void layout(int displayWidth) {
	}
	
	public Vector<Displayable> getItems(){
		return controls;
	}
	
	/**
	 * 得到每个td里面的确定宽度的，
	 * @return 若存在确定宽度的返回该值，不存在则返回-1
	 */
	public int getConfirmWidth(){
		//获取每个元素中TextItem中最长的值和图片的尺寸
		int i = -1;
		// Only the first control is read; one that is no FocusItem (a nested table) leaves -1.
		Enumeration<Displayable> em =  controls.elements();
		if(em.hasMoreElements()){//这里有待讨论，因为同一个td中可能存在多个确定长度的文本和图片，所以在次可能统计不准
		    Displayable first = em.nextElement();
		    FocusItem p = first instanceof FocusItem ? (FocusItem)first : null;
			
			RegionItem rg = p != null ? p.getRegion() : null;
			if(rg != null){
				rg.getWidth();
			}
			// instanceof is false for null, so text and other focus items leave -1 and let the
			// column share the open space.
			if(p instanceof ImageControlItem && rg != null){
				
				i= p.getRegion().getWidth();
			}				
			
		}
		
		return i;
	}
	
	/**
	 * No defaultWriteObject call, so only these four values are saved, and readObject must read
	 * them in the same order.
	 */
	private void writeObject(ObjectOutputStream ous) throws IOException{
		ous.writeInt(rowspan);
		ous.writeInt(colspan);
		ous.writeInt(backColor);
		ous.writeObject(controls);
		
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ins) throws IOException, ClassNotFoundException{
		rowspan = ins.readInt();
		colspan = ins.readInt();
		backColor = ins.readInt();
		Object o = ins.readObject();
		// If the stream holds null, controls is never assigned after reading.
		if(o != null){
			controls = (Vector<Displayable>)o;			
		}
	}
	

}
