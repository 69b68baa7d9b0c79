/*
 * Lays out a table by giving each column a width. layout finds the widest row, lets each Table_TR
 * write its cells' fixed widths into a slot array, and keeps the largest fixed width for each
 * column. Columns with no fixed width then share what is left of displayWidth equally. getTDSize
 * returns the result, which is null before the first layout.
 */
package com.belnerel.ui.table;

import com.belnerel.ui.focus.Block;

import java.util.Vector;

/**
 * 表格对象。
 * 	
 */
public class Table extends Block
{
 
    /** 
     * 父对象。
     * 界面元素，只可能是Form或Table。
     */
    private Block parentBlock;
    /**
     * 属于该Table的TR*列表。
     */
    private Vector<Table_TR> trList = new Vector<Table_TR>();
    /**
	 * 存放td的最大的宽度,tdMaxS中为普通td的宽度，百分比的td不需要处理-1
	 */
	private int[] tdMaxS;
   
    public Block getParentBlock()
    {
        return parentBlock;
    }
    
    public int[] getTDSize(){
		
		return tdMaxS;
	}

    public void layout(int displayWidth)
    {
       
		 if ( trList != null) {
			// 先得到改Table中列的最大值
			int tdsize = 0;
			for (int i = 0; i < trList.size(); i++) {
                Table_TR tr = trList.elementAt(i);
                int s = tr.getTDNum();
                if (tdsize <= s) {
                    tdsize = s;
                }
            }
			// Rows with fewer cells leave their trailing slots at 0.
			int[][] size = new int[trList.size()][tdsize];
			for (int i = 0; i < trList.size(); i++) {
				Table_TR tr = trList.elementAt(i);
				// 解析列的宽度
				tr.parserTD(size[i]);
			}

			tdMaxS = new int[tdsize];
			for (int i = 0; i < tdsize; i++) {
				int value = 0;
				for (int j = 0; j < trList.size(); j++) {
					// A zero slot means that cell had no fixed width and does not count toward the
					// column maximum.
					if (size[j][i] > 0) {
						if (value <= size[j][i]) {
							value = size[j][i];
						}
					}
				}
				tdMaxS[i] = value;
			}

			// 某些td未指定宽度，需要对其进行环绕处理
			int N = 0;
			int maxWidth = 0;
			for (int i = 0; i < tdsize; i++) {
				if (tdMaxS[i] != 0) {
					maxWidth += tdMaxS[i];
				} else {
					N++;
				}
			}

			if (N > 0) {
				// Example: displayWidth 320 with fixed columns 100 and 60 and two open columns
				// gives (320-160)/2 = 80 each. Any remainder of the division is dropped.
				int width = (displayWidth - maxWidth) / N;
				// If the fixed columns already exceed the display width, the open columns get 0
				// rather than a negative width.
				if (width < 0) {
					width = 0;
				}

				for (int i = 0; i < tdsize; i++) {
					if (tdMaxS[i] == 0) {
						tdMaxS[i] = width;
					}
				}
			}
		 }
    }    
    
    public void addTR(Table_TR tr){
    	trList.addElement(tr);
    } 
    
    public Vector<Table_TR> getTRlist(){
    	return trList;
    }
   
    
    public void setParentBlock(Block parentBlock)
    {
        this.parentBlock = parentBlock;
    }
    

    
    
}
