/*
 * Serializable record of a frame's source, id, name and size, plus a start value and a count
 * raised by increase().
 */
package com.belnerel.ui;

import android.view.ViewGroup;

import java.io.Serializable;

public class Frame implements Serializable
{
	public int start;
	public int size;
	/**
	 * Transient, so the layout is not serialized and is null after deserialization until setLayout
	 * runs again.
	 */
	public transient ViewGroup layout;

	public void setLayout(ViewGroup layout) {
		this.layout = layout;
	}
	
	public ViewGroup getLayout() {
		return layout;
	}

	public Frame(String src, String id, String name,
			int width, int height)
	{
		this.src = src;
		this.id = id;
		this.name = name;
		this.width = width;
		this.height = height;
	}
	
	public Frame() {
		// Defaults are an empty source and name, id "0", and zero width and height.
		this("","0","",0,0);
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	
	public int getStart() {
		return start;
	}
	
	public void increase()
	{
		++size;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}

	public String src;
	public String id;
	public String name;
	public int width;
	public int height;
}
