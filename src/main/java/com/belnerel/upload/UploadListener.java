/*
 * Callbacks for errors, finish, progress, name-value pairs and messages.
 */
package com.belnerel.upload;

public interface UploadListener{
	void onError(String error);
	void onFinish();
	
	void updateProgress(int current);
	
	void onNext(String name, String value);
	
    void onMessage(String message);
}
