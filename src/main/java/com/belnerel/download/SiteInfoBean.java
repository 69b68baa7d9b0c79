/*
 * Holds a download site's URL, file name, split count, Handler and position. The four-argument
 * constructor stores the Handler, URL and name, does not keep the DownLoading argument, and sets
 * the split count to 1.
 */
package com.belnerel.download;

import android.os.Handler;

public class SiteInfoBean {

	private int position;
	private Handler handler;
	private String sSiteURL;// 下载路径
	private String sFileName;// 文件名
	private int nSplitter;// 分割数

	/**
	 * Leaves the Handler null and the URL and name empty.
	 */
	public SiteInfoBean() {
		this(null, null, "", "");
	}

	public SiteInfoBean(Handler _handler, DownLoading downLoad, String sURL,
			String sName) {
		handler = _handler;
		sSiteURL = sURL;
		sFileName = sName;
		nSplitter = 1;
	}

	public String getSSiteURL() {
		return sSiteURL;
	}

	public void setSSiteURL(String value) {
		sSiteURL = value;
	}

	public String getSFileName() {
		return sFileName;
	}

	public void setSFileName(String value) {
		sFileName = value;
	}

	public int getNSplitter() {
		return nSplitter;
	}

	public void setNSplitter(int nCount) {
		nSplitter = nCount;
	}

	public int getPosition() {
		return position;
	}

	public Handler getHandler() {
		return handler;
	}
}
