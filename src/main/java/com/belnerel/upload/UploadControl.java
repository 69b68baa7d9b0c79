/*
 * Declares two upload control operations: submit and updateNV.
 */
package com.belnerel.upload;

public interface UploadControl {

	void submit();
	
	void updateNV();
	
}
