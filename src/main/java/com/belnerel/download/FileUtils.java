package com.belnerel.download;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers and the download folders, which sit on external storage.
 */
public class FileUtils {

	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/moa";

	/** Partial downloads and their task-info files. */
	public static String downloadPath = ROOT + "/download";

	/** Finished downloads. */
	public static String downedPath = ROOT + "/downed";

	/** Extension of the task-info file kept beside each partial download. */
	public static String suffix = ".dwtask";

	static {
		// Callers create these folders with a single mkdir, so their parent must exist.
		new File(downloadPath).mkdirs();
		new File(downedPath).mkdirs();
	}

	/** Whether the file or folder exists; a null path does not. */
	public static boolean isExit(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	/** Length in bytes; 0 for a missing file. */
	public static long fileLen(String path) {
		return new File(path).length();
	}

	/** Free bytes on the volume holding path. */
	public static long getAvailableStore(String path) {
		return new File(path).getUsableSpace();
	}

	/** Deletes one file; true when it is gone afterwards. */
	public static boolean delFile(String path) {
		File f = new File(path);
		return f.delete() || !f.exists();
	}

	/** Deletes a folder with everything in it. */
	public static boolean delFolder(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return f.delete();
	}

	/** Creates one folder level. */
	public static boolean newFolder(String path) {
		return new File(path).mkdir();
	}

	/** Moves a file, copying it when it cannot be renamed (e.g. to another volume). */
	public static boolean moveFile(String src, String dst) {
		File from = new File(src);
		if (from.renameTo(new File(dst))) {
			return true;
		}
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) > 0) {
					out.write(b, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return from.delete();
	}
}
