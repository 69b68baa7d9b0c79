/*
 * Application object with one bitmap field used to hand an image between activities.
 */
package com.belnerel.zoom;

import android.app.Application;
import android.graphics.Bitmap;

public class BitmapTranlation extends Application {
    public Bitmap bitmap;
}
