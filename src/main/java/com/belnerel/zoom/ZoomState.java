package com.belnerel.zoom;

import java.util.Observable;

/**
 * What part of the image ImageZoomView shows. Pan is the image point, as a fraction (0..1) of its
 * width and height, that sits at the centre of the view. Zoom 1 fits the whole image in the view.
 * Setters mark the state changed; notifyObservers() then tells the view.
 */
public class ZoomState extends Observable {

	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * Zoom along x: the view width divided by the shown width of the whole image.
	 */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/**
	 * Zoom along y: the view height divided by the shown height of the whole image.
	 */
	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}
}
