/*
 * Holds the Frame an element belongs to; focus items send its name with their requests.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.Frame;

import java.io.Serializable;

public class Displayable implements Serializable {

	protected Frame frame;

	public Displayable() {

	}

	public void setFrame(Frame frame) {
		this.frame = frame;
	}

	public Frame getFrame() {
		return frame;
	}
}
