/*
 * Callback given the index of the entry picked in a CustomSpinner dialog.
 */
package com.belnerel.ui;

public interface CustomClickListener {
	void onClick(int which);
}
