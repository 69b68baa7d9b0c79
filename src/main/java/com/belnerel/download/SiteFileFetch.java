/*
 * Downloads one task's file in consecutive byte ranges, with one FileSplitterFetch thread per
 * range. run first probes the total size and checks free storage, then starts the first range from
 * the length already on disk. Each range worker reports back through nextSplitData with the offset
 * it reached, and that call either chains the next range or finishes the task by decompressing or
 * moving the file. Progress, messages and errors go to the DownloadTaskManager singleton, and
 * siteStop sets the volatile bStop flag that the chaining checks. On older Android versions,
 * network setup reads the preferred APN proxy before the size probe.
 */
package com.belnerel.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.belnerel.http.ConnectBean;
import com.belnerel.moa.WebClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import javax.microedition.midlet.MIDlet;

import oms.dataconnection.helper.v15.OMSConnectManager;

public class SiteFileFetch extends Thread {
	final String tag = "SiteFileFetch";
	DownloadTaskInfo task = null;
	public long nFileLength;

	boolean bFirst = true;
	/**
	 * Volatile because siteStop runs on a different thread from nextSplitData, which the range
	 * workers call.
	 */
	public volatile boolean bStop = false;
	public boolean delete = false;

	/**
	 * Start offset of the range being fetched; it is set only when a later range is chained.
	 */
	long curLen;
	/**
	 * Total size from the probe, or a negative code: -1 when no total was found and -2 for an HTTP
	 * error status.
	 */
	long fileLen;
	/**
	 * Bytes per range request; a value of -1 makes each range run to the last byte. Every branch
	 * in the constructor sets 20 KB.
	 */
	long blockSize;

	boolean beEncrypt;
	boolean beGZip;

	File tmpFile;
	DataOutputStream output;
	FileSplitterFetch curThread;

	public SiteFileFetch(DownloadTaskInfo bean) throws IOException {
		task = bean;
		beEncrypt = task.isEncrypt();
		beGZip = task.isGZip();

		if (beEncrypt)
			blockSize = 20 * 1024;
		else if (beGZip)
			blockSize = 20 * 1024;
		else
			blockSize = 20 * 1024;
	}

	public void run() {
		beginGetData();
	}

	public void beginGetData() {
		try {
			String filePathName = FileUtils.downloadPath + File.separator
					+ task.getFinalFileName();
			// Bytes already on disk set where the first range starts, so an interrupted download
			// continues from there.
			long len = FileUtils.fileLen(filePathName);
			fileLen = getFileSize();
			Log.e("", "beginGetData: fileLen: " + fileLen);

			long available = FileUtils.getAvailableStore(FileUtils.downedPath);
			// The check asks for twice the file size because the gzip path keeps the download and
			// its decompressed copy at once; a shortfall only shows a message and the download
			// still proceeds.
			if (available < fileLen * 2) {
				Log.e("", "beginGetData: available: " + available);
				DownloadTaskManager.getInstance().showMessage(
						"内存卡剩余不足，请先删除部分文件再下载");
			}

			// -1 means no Content-Range total or a failed probe, -2 an HTTP status of 400 or more;
			// the task fails without transferring.
			if (fileLen <= 0) {
				onError("下载出错");
			} else if (len >= fileLen) {
				downFinished();
				Log.e("", "beginGetData: len: " + len);
			} else {
				// With blockSize 20480 and 5000 bytes on disk, the inclusive range is 5000 to
				// 25479.
				long end = blockSize == -1 ? fileLen - 1 : len + blockSize - 1;
				Log.e("", "beginGetData: end: " + end);
				curThread = new FileSplitterFetch(this, task.getDwURL(),
						task.getFinalFileName(), len, end, task.getDwReferer(),
						task.getDwCookie(), beEncrypt, beGZip);
				curThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError("下载出错");
		}
	}

	/**
	 * Called with the offset reached after a range; 25480 chains the range 25480 to 45959, and an
	 * offset at or past fileLen finishes the file.
	 */
	public void nextSplitData(long curLen) {
		try {
			Log.println(android.util.Log.ERROR, "nextSplit", "curLen: "
					+ curLen + "  fileLen: " + fileLen);
			if (curLen >= fileLen) {
				downFinished();
			} else if (!bStop) {
				this.curLen = curLen;
				long end = blockSize == -1 ? fileLen - 1 : curLen + blockSize
						- 1;
				curThread = new FileSplitterFetch(this, task.getDwURL(),
						task.getFinalFileName(), curLen, end,
						task.getDwReferer(), task.getDwCookie(), beEncrypt,
						beGZip);
				// bStop is checked on both sides of start because siteStop may run between
				// creating the worker and starting it; a stop that lands just after start still
				// reaches the new worker.
				if (!bStop) {
					curThread.start();
					if (bStop)
						curThread.splitterStop();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			onError("下载出错");
		}
	}

	/**
	 * The gzip case writes the decompressed copy to the finished folder and deletes the downloaded
	 * file; otherwise the file is moved. In both cases the companion file named with
	 * FileUtils.suffix is deleted before the task is marked finished.
	 */
	private void downFinished() throws IOException {
		curThread = null;
		String sName = task.getFinalFileName();
		if (beGZip) {
			DownloadTaskManager.getInstance().onMessage(task, "正在解压缩");
			unZip(FileUtils.downloadPath + File.separator + sName,
					FileUtils.downedPath + File.separator + sName);
			DownloadTaskManager.getInstance().onMessage(task, "正在移动文件");
			FileUtils.delFile(FileUtils.downloadPath + File.separator + sName);
		} else
			FileUtils.moveFile(FileUtils.downloadPath + "/" + sName,
					FileUtils.downedPath + "/" + sName);

		sName += FileUtils.suffix;
		FileUtils.delFile(FileUtils.downloadPath + "/" + sName);

		task.setState(DownloadTaskInfo.STATE_FINISH);
		DownloadTaskManager.getInstance().finish(task);
	}

	public void onMessage(String mess) {
		if (null != task) {
			DownloadTaskManager.getInstance().onMessage(task, mess);
		}
	}

	/**
	 * Decompresses srcPath into finalPath through a 1 KB buffer.
	 */
	private void unZip(String srcPath, String finalPath) throws IOException {
		try {
			GZIPInputStream gzipIn = new GZIPInputStream(new FileInputStream(
					srcPath));
			DataOutputStream fileOut = new DataOutputStream(
					new FileOutputStream(finalPath));
			byte[] buffer = new byte[1024];
			int numRead = gzipIn.read(buffer);
			// read returns -1 at end of stream; a failure goes to the caller, which keeps the source.
			while (numRead > 0) {
				fileOut.write(buffer, 0, numRead);
				numRead = gzipIn.read(buffer);
			}
			gzipIn.close();
			fileOut.flush();
			fileOut.close();
		} catch (IOException ex) {
			System.out.println(" decompress()  " + ex.toString());
			throw ex;
		}
	}

	/**
	 * Sends a ranged request from byte 0 and takes the total from Content-Range; returns -1 when
	 * no total is found or an exception occurs, and -2 for a status of 400 or more.
	 */
	private long getFileSize() {
		long nFileLength = -1;
		try {

			ConnectBean conn = new ConnectBean();
			// A ClassNotFoundException from network setup leads to one retry; any other exception
			// goes to the outer catch and yields -1.
			try {
				connectDailHelper(conn);
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
				try {
					connectDailHelper(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String serverIp = getHost(task.getDwURL());
			String path = getModel(task.getDwURL());

			HttpURLConnection httpConnection = null;
			// Through a proxy, the request goes to the proxy host and port with the original path,
			// and the real host travels in X-Online-Host.
			if (conn.beProxy) {
				URL url = new URL("http://" + conn.proxy + ":" + conn.port
						+ path);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("X-Online-Host", serverIp);
				httpConnection.setRequestProperty("User-Agent", "CMWAP Proxy");
			} else {
				URL url = new URL(task.getDwURL());
				httpConnection = (HttpURLConnection) url.openConnection();
			}

			// With blockSize 20480 the header value is "bytes=0-20480", and with -1 it is
			// "bytes=0-"; the gzip and ecp headers carry the flags as 1 or 0.
			String size = blockSize == -1 ? "" : blockSize + "";
			httpConnection.setRequestProperty("RANG", "bytes=" + 0 + "-" + size);
			httpConnection.setRequestProperty("gzip", (beGZip ? 1 : 0) + "");
			httpConnection.setRequestProperty("ecp", (beEncrypt ? 1 : 0) + "");
			int responseCode = httpConnection.getResponseCode();
			if (responseCode >= 400) {
				Log.i("responseCode", "responseCode=" + responseCode);
				httpConnection.disconnect();
				return -2;
			}
			String sHeader;
			// The loop starts at index 1 and stops at the first null key.
			for (int i = 1;; i++) {
				sHeader = httpConnection.getHeaderFieldKey(i);
				if (sHeader == null)
					break;
				// the total length is taken from Content-Range ("bytes a-b/total")
				if (!sHeader.toLowerCase().equals("content-length")
						&& sHeader.toLowerCase().equals("content-range")) {
					String value = httpConnection.getHeaderField(sHeader);
					if (value != null && value.indexOf("/") > -1) {
						// "bytes 0-20480/1048576" gives 1048576; the total is parsed as a long,
						// and a parse failure ends in the catch below.
						nFileLength = Long.parseLong(value.substring(value.indexOf("/")+1));
					}
				}
			}
			httpConnection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nFileLength;
	}

	private String getHost(String url) {
		String model = null;
		if (url != null) {
			if (url.startsWith("http://"))
				url = url.substring(7);

			int slash = url.indexOf("/");
			model = slash >= 0 ? url.substring(0, slash) : url;
		}
		return model;
	}

	private String getModel(String url) {
		String model = null;
		if (url != null) {
			if (url.startsWith("http://"))
				url = url.substring(7);

			int slash = url.indexOf("/");
			model = slash >= 0 ? url.substring(slash) : "/";
		}

		return model;
	}

	/**
	 * Writes the URL as modified UTF-8, then the encrypt and gzip flags.
	 */
	private void write_nPos() {
		try {
			output = new DataOutputStream(new FileOutputStream(tmpFile));
			output.writeUTF(task.getDwURL());
			output.writeBoolean(beEncrypt);
			output.writeBoolean(beGZip);
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void read_nPos() {
		try {
			DataInputStream input = new DataInputStream(new FileInputStream(
					tmpFile));
			input.readInt();
			beEncrypt = input.readBoolean();
			beGZip = input.readBoolean();
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the flag first so nextSplitData will not chain a new range, then stops the current
	 * worker if there is one.
	 */
	public void siteStop() {
		bStop = true;
		if (curThread != null)
			curThread.splitterStop();
	}

	/**
	 * Forwards a worker's progress offset to the manager together with the probed total.
	 */
	public void refresh(long nStartPos) {
		DownloadTaskManager.getInstance().refresh(task, nStartPos, fileLen);
	}

	/**
	 * Clears the worker reference and marks the task failed before notifying the manager.
	 */
	public void onError(String message) {
		curThread = null;
		task.setState(DownloadTaskInfo.STATE_ERROR);
		DownloadTaskManager.getInstance().onError(task, message);
	}

	/**
	 * The access point type comes from WebClient's page info; an unknown type is mapped through
	 * OMSConnectManager and falls back to "internet", and "wap" sets a fixed proxy. Returns true
	 * only when the first isActive check succeeds; otherwise it requests a connection with a
	 * 180000 ms timeout, sleeps 10 s and returns false.
	 */
	private boolean omsDailConnect(ConnectBean conn) {
		boolean connected = false;
		WebClient midlet = (WebClient) MIDlet.getMIDlet();
		conn.apType = midlet.webPage.info.apType;

		Log.println(android.util.Log.ERROR, tag, "apTitle: " + conn.apType);

		OMSConnectManager connectManager = new OMSConnectManager(midlet);
		Hashtable<String, String> aptypes = connectManager.getAPTypes();

		if (aptypes != null) {
			if (!aptypes.containsKey(conn.apType)) {
				conn.apType = connectManager.mapApType(conn.apType);
				if (conn.apType == null || conn.apType.equals(""))
					conn.apType = "internet";

				Log.println(android.util.Log.ERROR, tag, "changed apType: "
						+ conn.apType);
			}
		}

		if (conn.apType.equals("wap")) {
			conn.proxy = "10.0.0.172";
			conn.port = "80";
			conn.beProxy = true;
		}

		boolean isSuccess = connectManager.isActive(midlet, conn.apType);
		if (!isSuccess) {
			Log.println(android.util.Log.DEBUG, "HttpBean connectNetWork",
					"Set network interface failed for: " + conn.apType
							+ "    try again");
			connectManager.mConnectHelper.connect(conn.apType, 180000L);
			try {
				Thread.sleep(10000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (bStop)
				return connected;
		}

		if (!isSuccess) {
			Log.println(android.util.Log.INFO, tag, "apn connecting failed");
		} else {
			connected = true;
		}

		return connected;
	}

	/**
	 * Throws when there is no active network or the preferred APN cursor is empty. Only on a
	 * mobile network with SDK at or below Jelly Bean does it read proxy and port, and it sets
	 * beProxy once both are non-null.
	 */
	private ConnectBean connectDailHelper(ConnectBean conn) throws Exception {
		ConnectivityManager connMgr = (ConnectivityManager) MIDlet.getMIDlet()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null)
			throw new Exception("对不起，无法连接网络");
		int nType = info.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			Log.i("TAG", "build version is " + android.os.Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				Log.i("TAG", "need not to parse APN");
			} else {
				ContentResolver resolver = MIDlet.getMIDlet()
						.getContentResolver();
				String[] projection = new String[] { "_id", "name", "apn",
						"proxy", "port" };
				Cursor cursor = resolver
						.query(Uri
								.parse("content://telephony/carriers/preferapn"),
								projection, null, null, null);
				Log.println(android.util.Log.INFO, "CONNECT", String.valueOf(cursor));
				if (cursor != null) {
					cursor.moveToFirst();
					if (cursor.isAfterLast()) {
						Log.println(android.util.Log.INFO, "CONNECT",
								"the cursor is after last");
						cursor.close();
						throw new Exception("对不起，无法连接网络");
					}

					int index = cursor.getColumnIndex("proxy");
					// An empty column value leaves the existing proxy or port unchanged.
					if (index > -1 && cursor.getString(index).length() > 0)
						conn.proxy = cursor.getString(index);
					index = cursor.getColumnIndex("port");
					if (index > -1 && cursor.getString(index).length() > 0)
						conn.port = cursor.getString(index);
					if (conn.proxy != null && conn.port != null) {
						conn.beProxy = true;
					}
					cursor.close();
				}
			}
		}

		return conn;
	}
}
