/*
 * A table row that keeps its cells in insertion order and a link back to its Table. Position and
 * height fields are set by callers. parserTD writes each cell's fixed width into the slot at that
 * cell's position in the row; Table.layout sizes the slot array to the widest row, so every index
 * fits.
 */
package com.belnerel.ui.table;

import java.util.Enumeration;
import java.util.Vector;

public class Table_TR implements java.io.Serializable {
	public Table table;
	
	public int maxheight;
	public int startx;
	public int starty;
	public int height;
	
	public Table_TR(Table table){
		this.table=table;
		tdqueue = new Vector<Table_TD>();
		
	}
	
	public Table getTable(){
		return table;
	}
	
	/**用于存放每行下的所有的td*/
	public Vector<Table_TD>  tdqueue;
	
	/**
	 * 将TD的实例按照顺序添加到改TR里面
	 * @param td TD的实例
	 */
	public void addTD(Table_TD td){
		tdqueue.addElement(td);
	}
	/**
	 * 获取改TD的宽度，由于有些TD的宽度是百分比的，所以得不到确切的宽度，只能得到当前的尺寸，然后再对剩余的部分来进行分配
	 * @param size 类型为int[]的数组，传递过来进行运算，存储当前每个列的宽度
	 */
	public void parserTD(int[] size){
		Enumeration<Table_TD> em = tdqueue.elements();
		int index = 0;
		while(em.hasMoreElements()){
			Table_TD td = em.nextElement();
			int cw = td.getConfirmWidth();
			// -1 leaves the slot at 0, meaning the width is open.
			if(cw > -1){
				size[index] = cw;
			}
			// index counts cells, not colspan, so a cell spanning two columns still fills one
			// slot.
			index++;
		}
	}
	/**
	 * 得到改Table_TR所包含的TD的数目
	 * @return 改TR所包含的TD的数目
	 */
	public int getTDNum(){
		// A null queue counts as zero cells.
		return tdqueue == null?0:tdqueue.size();
	}
	
	public void setMaxHeight(int maxTRSize){
		this.maxheight = maxTRSize;
	}
	
	public int getMaxHeight(){
		return maxheight;
	}

	
}
