/*
 * Holds per-page browsing state and persists history entries as separate serialized files. save
 * writes one HistoryEntry per file under HISTORY_TMP_PATH, creating missing folders first, and
 * returns that file's path. getHistory and clear treat historyContainer entries as such paths,
 * reading back or deleting the file at a given index. checkAccesHead compares a stored AccessHead
 * with a new request's URL, method, encoding and form pairs to tell whether both describe the same
 * request.
 */
package com.belnerel.entry;

import com.belnerel.download.FileUtils;
import com.belnerel.moa.web.AccessHead;
import com.belnerel.moa.web.HistoryEntry;
import com.belnerel.moa.web.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PageEntry {

	public static final String TARGET_BLANK = "_blank";
	public static final String TARGET_PARENT = "_parent";
	public static final String TARGET_SELF = "_self";
	public static final String TARGET_TOP = "_top";
	public int cachePages;
	public int curCachePage;
	public int restPages;
	/**
	 * File paths of saved history entries, addressed by index in getHistory and clear; null means
	 * there is no history.
	 */
	public String[] historyContainer;
	public String currentURI;
	public String sessionID;
	public String clientID;
	public String vcardFileName;
	public AccessHead refreshData;
	public String uploadUrl;
	public String uploadServer;
	public String pimBackupUrl;
	public String encoding = null;
	public String urlRef;
	public AccessHead tempAccessData;
	public boolean isUpload; // 是否是文件上传

	/** The history folder in the app's own files folder; WebClient.startApp sets it. */
	public static String HISTORY_TMP_PATH;

	/**
	 * 注意：取历史记录时请务必注意历史记录的栈长度(历史记录容器长度)
	 */
	public HistoryEntry getHistory(int ind) {
		// Only the upper bound is checked, so ind must be non-negative; an out-of-range index or a
		// null slot yields null.
		return (historyContainer != null && ind < historyContainer.length) ? getHisByName(historyContainer[ind])
				: null;
	}

	private HistoryEntry getHisByName(String url) {
		if (url != null) {
			HistoryEntry history = null;
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				// Reads the single HistoryEntry object written by save; any stream, I/O or class
				// error is printed and null is returned.
				fis = new FileInputStream(url);
				ois = new ObjectInputStream(fis);
				history = (HistoryEntry) ois.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {

				try {
					// Closing the ObjectInputStream also closes the file stream beneath it, so fis
					// is closed directly only when the object stream was never built.
					if (null != ois) {
						ois.close();
					} else if (null != fis) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return history;
		}
		return null;
	}

	public boolean checkAccesHead(AccessHead ah, String url, String method,
			String enctype, String charset, NameValuePair[] av, boolean blnCheckJSstr) {
		if (ah == null)
			return false;
		boolean boolStatu = false;
		try {
			String ahurl = ah.url;
			String ahmethod = ah.method;
			String ahcharset = ah.charset;
			String ahenctype = ah.enctype;
			// Nulls on either side become empty strings, so a null on one side matches a null or
			// empty value on the other.
			ahurl = ahurl == null ? "" : ahurl;
			ahmethod = ahmethod == null ? "" : ahmethod;
			ahcharset = ahcharset == null ? "" : ahcharset;
			ahenctype = ahenctype == null ? "" : ahenctype;
			url = url == null ? "" : url;
			method = method == null ? "" : method;
			enctype = enctype == null ? "" : enctype;
			charset = charset == null ? "" : charset;
			if (ah == null) {
			} else if (ahurl.equals(url)
					|| (ahurl + "/").equals(url)
					|| ahurl.equals(url + "/")) {

				// With blnCheckJSstr set, a stored URL that contains a query string or starts with
				// javascript in any letter case never counts as a match.
				if (blnCheckJSstr) {
					if (ahurl.indexOf("?") >= 0) {
						return false;
					}
					// 对javascript连接的检查
					if (ahurl.toLowerCase().startsWith("javascript")) {
						return false;
					}
				}

				if ((ahmethod.equals(method)) && (ahenctype.equals(enctype))
						&& (ahcharset.equals(charset))) {
					// Form pairs must match position by position in both name and value; both
					// arrays null also matches, while one null and one non-null, or different
					// lengths, leaves the result false.
					if ((ah.anamevaluepair != null) && av != null
							&& (av.length == ah.anamevaluepair.length)) {
						boolean tempflag = false;
						for (int i = 0; i < av.length; i++) {
							if (av[i].name.equals(ah.anamevaluepair[i].name)
									&& av[i].value
											.equals(ah.anamevaluepair[i].value)) {
								boolStatu = true;
							} else {
								boolStatu = false;
								tempflag = true;
								break;
							}
						}
						boolStatu = !tempflag;
					} else if (ah.anamevaluepair == null && av == null) {
						boolStatu = true;
					}
				}
			}
			return boolStatu;
		} catch (Exception e) {
			e.printStackTrace();
			return boolStatu;
		}
	}

	/**
	 * 将history保存到文件
	 * 
	 * @return 保存的文件路径，失败时为null
	 */
	public String save(HistoryEntry historyentry) {
		String historyEntryURL = null;
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			long mil = System.currentTimeMillis();
			// The file name is the current time in milliseconds plus .his, e.g. a time of 12345
			// gives 12345.his, so HISTORY_TMP_PATH must be set before the first save.
			historyEntryURL = HISTORY_TMP_PATH + File.separator + mil + ".his";
			if (!FileUtils.isExit(HISTORY_TMP_PATH)) {
				createFolder(HISTORY_TMP_PATH);
			}
			// 以追加方式打开可以写入的FileOutputStream
			fos = new FileOutputStream(historyEntryURL, true);
			out = new ObjectOutputStream(fos);
			out.writeObject(historyentry);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// 最后是关闭对应的Streaming
			try {
				// As in getHisByName, closing the object stream also closes fos; a close failure
				// is printed but the path is still returned.
				if (null != out)
					out.close();
				else if (null != fos)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return historyEntryURL;
	}

	/**
	 * Creates ancestors first by recursing on the part before the last separator, so for a/b/c it
	 * ensures a, then a/b, then a/b/c; an existing folder ends the recursion.
	 */
	private void createFolder(String path) {
		if (!FileUtils.isExit(path)) {
			String parent = path;
			int n = parent.lastIndexOf(File.separator);
			if (n > -1) {
				parent = parent.substring(0, n);
				createFolder(parent);
			}
			FileUtils.newFolder(path);
		}
	}

	/**
	 * 清除历史记录
	 */
	public void clear(int ind) {
		// Only the file is deleted; the path stays in historyContainer, so this slot is not
		// cleared.
		if (historyContainer != null && ind < historyContainer.length) {
			String url = historyContainer[ind];
			FileUtils.delFile(url);
		}
	}

}
