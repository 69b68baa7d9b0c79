package com.belnerel.download;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads or writes a file from a position onwards, moving the position along. Callers never close
 * it, so the file is opened and closed on every call.
 */
public class FileAccessI {

	private final String path;
	private long pos;

	/** Creates the file when it is missing. */
	public FileAccessI(String path, long pos) throws IOException {
		this.path = path;
		this.pos = pos;
		if (!new File(path).exists()) {
			new RandomAccessFile(path, "rw").close();
		}
	}

	/** Writes len bytes at the position and returns len. */
	public synchronized int write(byte[] b, int off, int len) throws FileAccessIOException {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try {
				file.seek(pos);
				file.write(b, off, len);
			} finally {
				file.close();
			}
		} catch (IOException e) {
			throw new FileAccessIOException(e.getMessage());
		}
		pos += len;
		return len;
	}

	/** Reads up to len bytes from the position; the array holds exactly the bytes read. */
	public synchronized byte[] read(int len) throws FileAccessIOException {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				file.seek(pos);
				byte[] b = new byte[len];
				int n = 0;
				while (n < len) {
					int r = file.read(b, n, len - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
				pos += n;
				if (n < len) {
					byte[] t = new byte[n];
					System.arraycopy(b, 0, t, 0, n);
					return t;
				}
				return b;
			} finally {
				file.close();
			}
		} catch (IOException e) {
			throw new FileAccessIOException(e.getMessage());
		}
	}
}
