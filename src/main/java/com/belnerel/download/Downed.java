package com.belnerel.download;

import android.app.Activity;
import android.os.Bundle;

import com.belnerel.moa.R;

/**
 * Content of the finished-downloads tab. It only shows R.layout.downed.
 */
public class Downed extends Activity  {

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downed);
    }
}
