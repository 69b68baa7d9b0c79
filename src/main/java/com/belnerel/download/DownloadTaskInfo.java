/*
 * Holds everything needed to run and resume one download: the source URL, the requested and
 * on-disk file names, the Referer and cookie values, the encrypt and gzip flags, a lifecycle state
 * and the last error text. DownloadTaskManager writes these fields to a record file, rebuilds
 * tasks from those files at start-up, and moves the state between the constants below while a
 * SiteFileFetch does the transfer.
 */
package com.belnerel.download;

public class DownloadTaskInfo {
	/**
	 * Lifecycle states. Every new instance starts at STATE_WAIT, and the manager sets START, PAUSE
	 * and WAIT. setState accepts any int without checking it against these values.
	 */
	public static final int STATE_WAIT = -1;
	public static final int STATE_START = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_FINISH = 3;
	
	private int state;
	
	private String dwURL;
	private String dwFileName;
	private String dwReferer;
	private String dwCookie;
	/**
	 * Name actually used in the download folder; it differs from dwFileName when the manager adds
	 * a (n) prefix to avoid a clash.
	 */
	private String finalFileName;
	
	private boolean beEncrypt;
	private boolean beGZip;
	
	private String errorMessage;
	
	/**
	 * 构造函数
	 * @param dwURL
	 * @param dwFileName
	 * @param dwReferer
	 * @param dwCookie
	 * @param beEncrypt
	 * @param beGZip
	 */
	public DownloadTaskInfo(String dwURL,String dwFileName,String dwReferer,String dwCookie,boolean beEncrypt,boolean beGZip) {
		state = STATE_WAIT;
		this.dwURL = dwURL;
		this.dwFileName = dwFileName;
		this.dwReferer = dwReferer;
		this.dwCookie = dwCookie;
		// Starts equal to the requested name, so getFinalFileName has a value before the manager
		// picks a unique one.
		this.finalFileName = dwFileName;
		
		this.beEncrypt = beEncrypt;
		this.beGZip = beGZip;
	}

	/**
	 * 设置状态
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 获得状态
	 * @return
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * 构造函数
	 * @param dwURL
	 * @param dwFileName
	 * @param dwReferer
	 * @param dwCookie
	 */
	public DownloadTaskInfo(String dwURL,String dwFileName,String dwReferer,String dwCookie) {
		// Delegates to the full constructor with beEncrypt and beGZip both false; the state still
		// starts at STATE_WAIT.
		this(dwURL, dwFileName, dwReferer, dwCookie, false, false);
	}

	/**
	 * 获得下载地址
	 * @return
	 */
	public String getDwURL() {
		return dwURL;
	}
	/**
	 * 设置下载地址
	 * @param dwURL
	 */
	public void setDwURL(String dwURL) {
		this.dwURL = dwURL;
	}
	
	/**
	 * 获得名称
	 * @return
	 */
	public String getDwFileName() {
		return dwFileName;
	}
	/**
	 * 设置名称
	 * @param dwFileName
	 */
	public void setDwFileName(String dwFileName) {
		this.dwFileName = dwFileName;
	}
	
	/**
	 * 获得cookie值
	 * @return
	 */
	public String getDwCookie() {
		return dwCookie;
	}
	/**
	 * 设置cookie值
	 * @param dwCookie
	 */
	public void setDwCookie(String dwCookie) {
		this.dwCookie = dwCookie;
	}
	
	/**
	 * 获得Referer值
	 * @return
	 */
	public String getDwReferer() {
		return dwReferer;
	}
	/**
	 * 设置Referer值
	 * @param dwReferer
	 */
	public void setDwReferer(String dwReferer) {
		this.dwReferer = dwReferer;
	}
	
	/**
	 * 获得最终文件名称
	 * @return
	 */
	public String getFinalFileName() {
		// Falls back to dwFileName when the final name has been set to null.
		return finalFileName != null ? finalFileName : dwFileName;
	}
	/**
	 * 设置最终文件名称
	 * @param finalFileName
	 */
	public void setFinalFileName(String finalFileName) {
		this.finalFileName = finalFileName;
	}
	
	public boolean isEncrypt(){
		return beEncrypt;
	}
	
	public void setEncrypt(boolean beEncrypt){
		this.beEncrypt = beEncrypt;
	}
	
	public boolean isGZip(){
		return beGZip;
	}
	
	public void setGZip(boolean beGZip) {
		this.beGZip = beGZip;
	}
	
	/**
	 * 停止下载
	 * @return
	 */
	public boolean stop(){
		return false;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
