/*
 * Abstract Android view base for page elements that can take focus; subclasses set their own size,
 * and onDraw rebinds the shared Graphics wrapper g to each new canvas.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.belnerel.ui.focus.FocusItem;

import javax.microedition.lcdui.Graphics;

/**
 *         页面显示的基类.类WEB控件一级的控制类,此类主要用于焦点控制
 * 
 */
public abstract class ViewItem extends View {
	/**
	 * 当前对象是否接收焦点
	 */
	boolean beOnFocus = false;

	Graphics g = new Graphics();
	

	public ViewItem(Context context) {
		super(context);
	}

	/**
	 * 
	 * 设置区域相关参数，需要调用方根据具体类型设置
	 * 
	 * @param fi
	 *            对应的焦点控件
	 */
	public void setControl(FocusItem fi) {

	}

	/** 设置宽度和高度 */
	public abstract void setSize(int width, int height);

	/**
	 * Drawing through g is only valid after this call has bound it to the current canvas.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		g.setCanvas(canvas);
	}
}
