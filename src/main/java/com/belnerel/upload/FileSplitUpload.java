/*
 * Uploads one slice of a file as a single HTTP POST on its own thread, then tells the manager
 * whether to continue. upload builds the body from the slice, adds a CRC and an encryption flag to
 * the URL, picks a direct or proxied route, posts the body and reads the "upload_rst" response
 * header. A result of 0 calls updateProgress then nextBlock on the manager, which presumably
 * starts the next slice; other results report an error through onError. setStop only raises a flag
 * that upload checks between steps.
 */
package com.belnerel.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.belnerel.download.FileAccessI;
import com.belnerel.download.FileAccessIOException;
import com.belnerel.http.ConnectBean;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.Crc;
import com.belnerel.tea.Tea;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import oms.dataconnection.helper.v15.OMSConnectManager;

public class FileSplitUpload extends Thread {
	
	/**
	 * Opened at startPos by the constructor; createPost reads len bytes from it.
	 */
	FileAccessI fileAccessI;
	String filePath;
	UploadManager manager;
	boolean beEncrypt;
	/**
	 * Written before the name header of the first slice and after the data of the final slice.
	 */
	String boundary = "2uijlkfqoi187dflk";
	

	int len;
	final String tag = "FileSplitUpload";
	String url;
	String session;
	String sn;
	boolean beGZip;
	String fileName;
	
	/**
	 * 1 marks the final slice, whose body ends with the boundary.
	 */
	int end;
	/**
	 * 0 marks the first slice, which alone carries the filename header.
	 */
	long startPos;
	/**
	 * Set by setStop; checked between steps here and after the connection wait in omsDailConnect.
	 */
	boolean isStopped;
	
	/**
	 * The reader is opened here, so an IOException is thrown before the thread can start.
	 */
	public FileSplitUpload(UploadManager manager, String url, String fileName,
			String filePath, long startPos, int len,int end, boolean beGZip, boolean beEncrypt)
			throws IOException
	{
		this.manager = manager;
		
		this.url = url;
		this.fileName = fileName;
		this.beGZip = beGZip;
		this.beEncrypt = beEncrypt;
		this.startPos = startPos;
		this.end = end;
		this.len = len;
		fileAccessI = new FileAccessI(filePath,startPos);
	}
	
	public void run() {
		upload();
	}

	private void upload() {

		int resp = -1;
		HttpURLConnection httpConnection = null;
		
		try {
			if(isStopped)
				return;
			OutputStream os;
			
			byte[] b = createPost();
			
			if(isStopped)
				return;
			
			// The CRC covers the finished body after any encryption, so it matches the bytes
			// actually sent.
			long crc = Crc.calculatePngChecksum(b, 0, b.length);

			url = url.concat("&ecp=").concat(String.valueOf(beEncrypt?1:0))
				.concat("&crccode=").concat(String.valueOf(crc));
			Log.println(Log.ERROR, "FileSplit", "url:"+url);
			if(isStopped)
				return;
			
			ConnectBean conn = new ConnectBean();
			// On the OMS platform dial through its connection manager, otherwise read the preferred APN
			try
			{
				// OMS dialing is tried only if this class loads and passes the check; if it is
				// absent, the preferred APN is read instead, and a failure there is printed and
				// the default ConnectBean is kept.
				@SuppressWarnings("rawtypes")
				Class c = Class.forName("oms.dcm.DataConnectivityConstants");
				Object th = new Object();
				if(th.getClass().isAssignableFrom(c))
				{
					boolean re = this.omsDailConnect(conn);
					if (false == re) {
						if(isStopped)
							return;
						resp = -2;
						manager.onError("网络异常");
						return;
					}
				}
			}catch(ClassNotFoundException ce)
			{
				ce.printStackTrace();
				
				try {
					conn = this.connectDailHelper(conn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			String serverIp = getHost(url);
			String model = getModel(url);
			URL uri;
			if (conn.beProxy) {
				uri = new URL("http://" + conn.proxy + ":" + conn.port
						+ model);
				httpConnection = (HttpURLConnection) uri.openConnection();
				httpConnection.setRequestProperty("X-Online-Host", serverIp);
				httpConnection.setRequestProperty("User-Agent", "CMWAP Proxy");
			}
			else {
				uri = new URL(url);
				httpConnection = (HttpURLConnection) uri.openConnection();
			}
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			
			httpConnection.connect();

			os = httpConnection.getOutputStream();

			os.write(b, 0, b.length);
						
			if(isStopped)
				return;
			
			// Headers are scanned only for statuses 200 to 399.
			int code = httpConnection.getResponseCode();
			if (code < 200 || code >= 400) {
			} else {
				int i = 1;
				// The scan starts at index 1 and stops at the first null key; the match is
				// case-insensitive, and a later "upload_rst" overwrites an earlier one.
				while (true) {
					String sHeader = httpConnection.getHeaderFieldKey(i);
										
					if (sHeader == null)
						break;
					if(sHeader.toLowerCase().equals("upload_rst"))
					{
						String s = httpConnection.getHeaderField(i);
						resp = Integer.parseInt(s);
					}
					i++;
				}
			}

		}catch(MalformedURLException e)
		{
			e.printStackTrace();
			resp = -2;
			manager.onError("url异常："+e.getMessage());
		}
		catch (FileAccessIOException e) {
			e.printStackTrace();
			resp = -2;
			manager.onError("文件" + fileName + "读取失败");
		}catch (IOException e) {
			e.printStackTrace();
			resp = -2;
			manager.onError("网络异常");
		}finally {
			if (httpConnection != null)
				httpConnection.disconnect();
			
			// resp stays -1 on an early stop, a status outside 200–399 or a missing header, so
			// these report failure as a refusal does; -2 marks an error already reported above.
			if (0 == resp) {
				manager.updateProgress();
				manager.nextBlock();
			}
			else if (-2 != resp)
			{
				manager.onError(fileName+"上传失败");
			}
		}
	}
	
	private String getHost(String url) {
		if (url == null)
			return null;

		if (url.startsWith("http://"))
			url = url.substring(7);
		int index = url.indexOf("/");
		if (index < 0)
			return url;
		return url.substring(0, index);
	}
	
	/**
	 * Returns the path and query from the first "/" on, or the whole remainder when no "/" follows
	 * the host.
	 */
	private String getModel(String url) {
		if (url == null)
			return null;

		if (url.startsWith("http://"))
			url = url.substring(7);
		int index = url.indexOf("/");
		if (index < 0)
			return url;

		return url.substring(index);
	}
	
	/**
	 * Body layout: on the first slice the boundary and a name header, then the slice data,
	 * encrypted if requested, then on the final slice a closing boundary.
	 */
	@SuppressWarnings("deprecation")
	private byte[] createPost() throws FileAccessIOException, IOException {


		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The first block carries a boundary and a length-prefixed "filename" header
		if(startPos == 0)
		{
			byte[] h = ("\r\n" + this.boundary + "\r\n").getBytes();
			bos.write(h);
    		byte[] fn = fileName.getBytes();
    		byte[] key = "filename".getBytes(); 
    		// Example: for "a.txt" the header is 8 + 7 + 5 = 20 bytes: 0, 20, 1, then 0 and 8,
    		// "filename", then 0 and 5, "a.txt". Each length takes one byte, so only its low 8
    		// bits are kept.
    		byte[] nameHeader = new byte[key.length+ 7+fn.length];
    		nameHeader[0] = 0;
    		nameHeader[1] = (byte) nameHeader.length;
    		nameHeader[2] = 1;
    		nameHeader[3] = 0x00;
    		nameHeader[4] = (byte) key.length;
    		System.arraycopy(key, 0, nameHeader, 5, key.length);
    		nameHeader[5+key.length] = 0x00;
    		nameHeader[5+key.length+1] = (byte) fn.length;
    		System.arraycopy(fn, 0, nameHeader, 5+key.length+2, fn.length);
		    bos.write(nameHeader);
		    fn = null;
		    nameHeader = null;
		    key = null;
		}

		// Only the file data goes through Tea.encryptionC; the boundary and name header stay as
		// they are.
		byte[] b = fileAccessI.read(len);
		if(this.beEncrypt)
			b = Tea.encryptionC(b);
		bos.write(b);
		b = null;
		if(this.end == 1)
		{
			byte[] h = ("\r\n" + this.boundary + "\r\n").getBytes();
			bos.write(h);
		}

		return bos.toByteArray();
	}

		/**
		 * Takes the access point type from the running WebClient, maps an unknown type through the
		 * helper and falls back to "internet" when nothing maps. "wap" adds a fixed proxy on port
		 * 80. An inactive access point gets one connect request, a 10-second wait and one recheck;
		 * returns true only if it is then active.
		 */
		private boolean omsDailConnect(ConnectBean conn) {
			boolean re = false;
			WebClient wc = (WebClient) MIDlet.getMIDlet();
			conn.apType = wc.webPage.info.apType;
			Log.println(Log.ERROR, tag, "apTitle: " + conn.apType);
			OMSConnectManager helper = new OMSConnectManager(wc);
			@SuppressWarnings("unchecked")
			Hashtable hash = helper.getAPTypes();
			if (hash != null) 
			{
				if ( !hash.containsKey(conn.apType) )
				{
					conn.apType = helper.mapApType( conn.apType );
					if (conn.apType == null || conn.apType.equals("")) {
						conn.apType = "internet";
					}
					Log.println(Log.ERROR, tag, "changed apType: " + conn.apType);
				}
			}
			if (conn.apType.equals("wap")) {
				conn.proxy = "10.0.0.172";
				conn.port = "80";
				conn.beProxy = true;
			}
			
			boolean apValid = helper.isActive(wc, conn.apType);
			if ( apValid == false )
			{
				Log.println(Log.DEBUG, "HttpBean connectNetWork", "Set network interface failed for: " + conn.apType + "    try again");
				helper.mConnectHelper.connect( conn.apType, 180000 );
				try {
					Thread.sleep(1000*10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(isStopped)
					return re;
				apValid = helper.isActive(wc, conn.apType);
			} 
			
			if (apValid == false) {
				Log.println(Log.INFO, "FileSplitUpload", "apn connecting failed");
			}
			else
				re = true;
			return re;
		}
		
		/**
		 * Throws when no network is active or when the preferred-APN cursor is empty. Only a
		 * mobile network reads the proxy and port from the preferred APN; any other type returns
		 * conn unchanged. beProxy is set when both proxy and port are non-null.
		 */
		private ConnectBean connectDailHelper(ConnectBean conn) throws Exception {
			ConnectivityManager mConnMgr = (ConnectivityManager) MIDlet
					.getMIDlet().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnMgr.getActiveNetworkInfo();
			if (info == null) {
				throw new Exception("对不起，无法连接网络");
			}
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_MOBILE) {
				ContentResolver resolver = MIDlet.getMIDlet()
						.getContentResolver();
				Cursor c = resolver.query(Uri
						.parse("content://telephony/carriers/preferapn"),
						new String[] { "_id", "name", "apn", "proxy", "port" },
						null, null, null);
				Log.println(Log.INFO, "CONNECT", String.valueOf(c));
				if (c != null) {
					c.moveToFirst();
					if (c.isAfterLast()) {
						Log.println(Log.INFO, "CONNECT",
								"the cursor is after last");
						c.close();
						throw new Exception("对不起，无法连接网络");
					}
					int pro = c.getColumnIndex("proxy");

					if (pro > -1 && c.getString(pro).length() > 0) {
						conn.proxy = c.getString(pro);
					}
					pro = c.getColumnIndex("port");
					if (pro > -1 && c.getString(pro).length() > 0) {
						conn.port = c.getString(pro);
					}
					if (conn.proxy != null && conn.port != null) {
						conn.beProxy = true;
					}
					c.close();
				}

			}
			return conn;
		}
			

	/**
	 * An in-flight write or response wait is not interrupted; the flag takes effect at the next
	 * check.
	 */
	public void setStop()
	{
		isStopped = true;
	}
}
