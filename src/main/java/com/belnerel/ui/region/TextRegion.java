/*
 * Holds one text string and breaks it into display rows. setPreferredSize splits the text with
 * CommonTools.splitStr: a first split against lastX supplies only row one, and the remainder is
 * split again against the full display width. The row count then sets width and height. getRows
 * copies those rows out, while getHalfStrWidth and getFontHeight build an android Paint from a
 * style code to measure text. writeObject and readObject move the inherited layout fields in one
 * fixed order and rebuild the transient rowStrs and manage afterwards; recycle empties both until
 * the next layout.
 */
package com.belnerel.ui.region;

import android.graphics.Paint;

import com.belnerel.entry.CommonTools;
import com.belnerel.ui.TextManage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**	文本界面元素 */
public class TextRegion extends RegionItem implements Serializable{
    /** 字符串内容 */
    String value;
    /** 是否需要为text加上s标签 **/
    private boolean isTagS = false;
    /** 样式 */
    public int style;
    /** 显示的多行字符串 */
    private transient Vector<String> rowStrs;
   /** 动画管理器*/
    public transient TextManage manage;
    /** 行间距 */
    final static int rowSpan = 10;
    /**
     * 构造方法
     * @param value 字符串内容
     * @param fontColorNumber 字符串颜色
     * @param font 字体
     */
    public TextRegion(String value, int fontColorNumber,int colorType, Font font) {
        // rowStrs and manage are created here and by no other constructor, since the other two
        // delegate to this one; readObject creates them again.
        this.value = value;
        // textColor and font live in RegionItem; colorType is not stored.
        super.textColor = fontColorNumber;
        super.font = font;
        rowStrs = new Vector<String>();
        manage = new TextManage();
    }

    /**
     * 得到文本界面元素字符串
     * @return 文本界面元素字符串
     */
    public String getValue() {
        return value;
    }
    /**
     * 得到行字符串数组
     * @return 行字符串数组
     */
    public String[] getRows() {
    	// Returns a fresh array, so callers cannot change rowStrs through it; it is empty until
    	// setPreferredSize has run.
    	String[] s = new String[rowStrs.size()];
		for (int i = 0; i < rowStrs.size(); i++) {
			s[i] = rowStrs.elementAt(i);
		}
        return s;
    }
    
    public TextRegion() {
        this("", 0, 0, Font.getDefaultFont());
    }

    public TextRegion(String str, Font font) {
        this(str, 0, 0, font);
    }

    public int getHeight() {
        return height;
    }

    public String getString() {
        return value;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

	/**
	 * 设置文本界面元素的大小
	 * @param displayWidth 显示宽度
	 * @param lastX 上一个文本界面元素结束的横向坐标
	 */
	public void setPreferredSize(int displayWidth,int lastX,int style) {
	  
		// Only the first piece of this split, measured against lastX, becomes row one; the rest is
		// joined back together and split again at displayWidth, so later rows can be longer than
		// the first.
		String[] s = CommonTools.splitStr(lastX, value, font,style);
		
		this.rowStrs.removeAllElements();
		if (s != null && s.length > 0) {
			rowStrs.addElement(s[0]);
			StringBuffer sbf = new StringBuffer();
			// 将余下的部分字符连接到一起来
			for (int i = 1; i < s.length; i++) {
				sbf.append(s[i]);
			}
			if (sbf.length() > 0) {
				s = CommonTools.splitStr(displayWidth, sbf.toString(), font,style);
				 
				if (s != null && s.length > 0) {
					for (int i = 0; i < s.length; i++) {
						rowStrs.addElement(s[i]);
					}
				}
			}
		} else {
			// When the first split yields nothing, an empty first row is kept and the whole value
			// starts on row two.
			rowStrs.addElement("");
    		s = CommonTools.splitStr(displayWidth, value, font,style);
    		if (s != null && s.length > 0) {
    			for (int i = 0; i < s.length; i++) {
    				rowStrs.addElement(s[i]);
    			}
    		}
		}
        // Each branch above adds at least one row, so this test always passes after a layout.
        if (rowStrs.size() > 0) {
        	if(rowStrs.size() > 1){
        		// Any wrap means the text fills the display width; a single row takes the string's
        		// own pixel width.
        		this.width = displayWidth;
        	}else{
        		this.width = font.stringWidth(value);
        	}
            // Rows plus gaps: 3 rows of a 20-pixel font give 3*20 + 2*10 = 80.
            this.height = rowStrs.size()* font.getHeight() + (rowStrs.size() - 1) * rowSpan;
        }
	} 
	
	
	public void setOther(boolean isFocus, boolean isImage) {
		
		// Forwarded only while a manager exists.
		if(manage != null){
			manage.setOther(isFocus, isImage);
		}
	}
	
	 /**
     * 根据样式获取字符串的宽度
     * 
     * @param str
     *            字符串
     * @param style
     *            样式
     * @return 字符串的宽
     */
    public int getHalfStrWidth(String str, int style) {
    	 Paint mPaint = new Paint();
    	 mPaint.setTypeface(font.typeFace);
    	 mPaint.setColor(font.mPaint.getColor());
    	boolean isLine = false;
        // Codes above 4 are the base style plus underline, so 7 measures as underlined style 2
        // (bold).
        if (style > 4) {
            style -= 5;
            isLine = true;
        }
    	// 1 is bold and skewed, 2 bold, 3 skewed, 4 bold at font.size+8, and any other code plain
    	// text at font.size.
    	switch (style) {
		case 1:
			mPaint.setTextSize(font.size);
			mPaint.setFakeBoldText(true);
			mPaint.setTextSkewX(-0.25f);
			mPaint.setUnderlineText(isLine);
			break;
		case 2:
			mPaint.setTextSize(font.size);
			mPaint.setFakeBoldText(true);
			mPaint.setUnderlineText(isLine);
			break;
		case 3:
			mPaint.setTextSize(font.size);
		    mPaint.setTextSkewX(-0.25f);
		    mPaint.setUnderlineText(isLine);
		    break;
		case 4:
			mPaint.setTextSize(font.size+8);
			mPaint.setFakeBoldText(true);
			mPaint.setUnderlineText(isLine);
			break;
		default:
			mPaint.setTextSize(font.size);
			mPaint.setUnderlineText(isLine);
			break;
		}
        // A null string still builds the Paint but returns -1 instead of a width.
        if (str == null) {
			return -1;
		}
        // The test runs after the underline offset is removed, so code 8 also gets the extra
        // trailing space.
        if(style == 3){
        	str = str + " ";
        }
		int width = (int) mPaint.measureText(str);
        return width;
    }
    
    /**
     * 根据样式获取字符串的字体高度
     * 
     * @param style
     *            样式
     * @return 字符串的高度
     */
    public int getFontHeight(int style) {
    	 Paint mPaint = new Paint();
    	 mPaint.setTypeface(font.typeFace);
    	 mPaint.setColor(font.mPaint.getColor());
    	boolean isLine = false;
        if (style > 4) {
            style -= 5;
            isLine = true;
        }
    	// Uses the same style table as getHalfStrWidth, so widths and heights agree for a given
    	// code.
    	switch (style) {
		case 1:
			mPaint.setTextSize(font.size);
			mPaint.setFakeBoldText(true);
			mPaint.setTextSkewX(-0.25f);
			mPaint.setUnderlineText(isLine);
			break;
		case 2:
			mPaint.setTextSize(font.size);
			mPaint.setFakeBoldText(true);
			mPaint.setUnderlineText(isLine);
			break;
		case 3:
			mPaint.setTextSize(font.size);
		    mPaint.setTextSkewX(-0.25f);
		    mPaint.setUnderlineText(isLine);
		    break;
		case 4:
			mPaint.setTextSize(font.size+8);
			mPaint.setFakeBoldText(true);
			mPaint.setUnderlineText(isLine);
			break;
		default:
			mPaint.setTextSize(font.size);
			mPaint.setUnderlineText(isLine);
			break;
		}
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// bottom minus top spans the full glyph box, and the cast truncates, so 23.7 becomes 23.
		float temp = fm.bottom - fm.top;
		int height = (int)temp;
		return height;
    }
    
	public TextManage getManage() {
		return manage;
	}

	public boolean isTagS() {
		return isTagS;
	}

	public void setTagS(boolean isTagS) {
		this.isTagS = isTagS;
	}

	public void setStartY(int starty) {
		this.starty = starty;
	}

	public int getStartY() {
		return starty ;
	}
	
	public void recycle(){
		
		// manage stays non-null after this, but rowStrs is empty until setPreferredSize runs
		// again.
		if(manage != null){
			manage.recycle();
		}
		rowStrs.clear();
	}
	
	/**
	 * readObject reads these values in exactly this order, so any change here must be made there
	 * too.
	 */
	private void writeObject(ObjectOutputStream ous)throws IOException{
		ous.defaultWriteObject();
		ous.writeObject(font);
		ous.writeInt(startx);
		ous.writeInt(starty);
		ous.writeInt(width);
		ous.writeInt(height);
		ous.writeInt(textColor);
		ous.writeInt(backgroundColor);
		ous.writeBoolean(blTable);
		ous.writeObject(value);
		ous.writeBoolean(isTagS);
		ous.writeInt(style);
	}
	
	private void readObject(ObjectInputStream ins) throws IOException, ClassNotFoundException{
		ins.defaultReadObject();
		Object obj = ins.readObject();
		// A null in the stream leaves font as it was instead of overwriting it; value is handled
		// the same way below.
		if(obj != null){
			font = (Font)obj;
		}
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		textColor = ins.readInt();
		backgroundColor = ins.readInt();
		blTable = ins.readBoolean();
		Object o = ins.readObject();
		if(o != null){
			value = (String)o;
		}
		isTagS = ins.readBoolean();
		//先写进来后再读出来
		style = ins.readInt();
		// rowStrs and manage are transient, so they are created again after reading.
		rowStrs = new Vector<String>();
		manage = new TextManage();
	}
}
