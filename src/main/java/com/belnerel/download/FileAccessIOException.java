/*
 * IOException that keeps its message in its own field; FileSplitterFetch catches it separately to
 * report a write failure.
 */
package com.belnerel.download;

import java.io.IOException;

/**
 * 文件存取异常
 * 
 */
public class FileAccessIOException extends IOException {
	String message;
	public FileAccessIOException(String message) {
		this.message = message;
	}

	public String getMessage() {
		return this.message;
	}
}
