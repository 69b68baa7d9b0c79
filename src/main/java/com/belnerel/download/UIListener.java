/*
 * Callbacks a download UI receives per task id: start, error, message, finished file name, and
 * progress as completed and total bytes.
 */
package com.belnerel.download;

public interface UIListener{
	void onStart(int taskId);

	void onError(int taskId, String message);

	void onMessage(int taskId, String message);

	void finish(int taskId, String fileName);

	void refreshSize(int taskId, long completed, long size);
}
