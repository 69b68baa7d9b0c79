package com.belnerel.zoom;

import java.util.Observable;

/**
 * The aspect ratio of the image divided by that of the view. Above 1 the image is relatively
 * wider than the view and fills its width at zoom 1; below 1 it fills the height.
 */
public class AspectQuotient extends Observable {

	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	/**
	 * Recomputes the quotient from the view and image sizes and notifies observers if it changed.
	 * Empty sizes leave it as it is.
	 */
	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth,
			float contentHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (aspectQuotient != mAspectQuotient) {
			mAspectQuotient = aspectQuotient;
			setChanged();
		}
		notifyObservers();
	}
}
