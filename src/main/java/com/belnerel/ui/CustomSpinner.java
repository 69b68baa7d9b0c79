/*
 * A Spinner that passes each pick from its dialog to an optional CustomClickListener.
 */
package com.belnerel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner
{
	CustomClickListener customListener;
	
	public CustomSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void setOnCustomClickListener(CustomClickListener customListener) {
		this.customListener = customListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The listener hears the index before the selection changes and the dialog closes; with no
		// listener the pick still applies.
		if (customListener != null) {
			customListener.onClick(which);
		}
		setSelection(which);		
		dialog.dismiss();
	}
}
