/*
 * Downloads one byte range of a file on its own thread and writes it into the local file through
 * FileAccessI, starting at nStartPos. run opens an HTTP connection, going through an APN proxy on
 * older mobile setups, and reads response headers that can narrow the end position or supply a
 * CRC. It then either streams the data straight to disk or, when encrypted, buffers the whole
 * response, checks its CRC32, decrypts it and writes the result. Progress goes to the parent
 * SiteFileFetch through refresh, completion through nextSplitData and failures through onError;
 * splitterStop ends the transfer early.
 */
package com.belnerel.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.belnerel.http.ConnectBean;
import com.belnerel.tea.Tea;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.CRC32;

import javax.microedition.midlet.MIDlet;

/**
 * 文件抓取
 */
public class FileSplitterFetch extends Thread {
	final String tag = "FileSplitterFetch";
	
	/**
	 * Volatile because splitterStop sets it from another thread while run checks it between reads.
	 */
	private volatile boolean bStop = false;
	private String sURL;					//File URL
	private FileAccessI fileAccessI = null;	//本地文件
	private SiteFileFetch fetchManager;			//父文件

	/**
	 * Advanced by every write, so it holds the next file offset to fill and is the value reported
	 * to the parent.
	 */
	public long nStartPos;		//开始位置
	public long nEndPos;			//结束位置
	
	boolean beEncrypt;
	boolean beGZip;
	String dwReferer;
	String dwCookie;
	
	/**
	 * Expected CRC32 of the encrypted body, taken from the Crccode response header; it stays 0 if
	 * that header is absent.
	 */
	long crcCode;
	long blockSize;
	final Runnable downed = new Runnable(){
		public void run(){
		}
	};
	final Runnable prompt = new Runnable(){
		public void run(){
		}
	};
	// 构造函数
	public FileSplitterFetch(SiteFileFetch fetchManager,String sURL,String sName,long nStart,long nEnd, String dwReferer,
			String dwCookie,
			boolean beEncrypt,
			boolean beGZip)
			 throws IOException{
		this.fetchManager = fetchManager;
		this.sURL = sURL;
		this.nStartPos = nStart;
		this.nEndPos = nEnd;
		fileAccessI = new FileAccessI(FileUtils.downloadPath + File.separator
				+ (sName != null ? new File(sName).getName() : sName),nStartPos);
		
		this.beEncrypt = beEncrypt;
		this.beGZip = beGZip;
		this.dwReferer = dwReferer;
		this.dwCookie = dwCookie;
	}
	public void run() {
		// Gives this worker thread a Looper, which Android requires before a Handler or Toast can
		// be created on the thread.
		Looper.prepare();
		HttpURLConnection httpConnection = null; 
		InputStream input = null;
		try {
			if (!bStop) {
					// 获得连接
					httpConnection = connect();
					if (httpConnection != null) {
						httpConnection.getResponseCode();
						getResponseHeader(httpConnection);
					}
			}
			if (bStop) { // 停止下载
			} else {
				 // If connect returned null, this throws, and the general catch reports a download
				 // error to the parent.
				 input = httpConnection.getInputStream();
				 byte []b = new byte[1024];
				 if(!beEncrypt){
					 int count = 0;
					 Log.e("","fileFetch: true");
					 while(true){
						 // Reads up to 1024 bytes at a time until the stream ends or a stop is
						 // requested; the parent gets progress every 10 reads, which is at most
						 // every 10 KB.
						 int nRead = input.read(b, 0, 1024);
						 if(nRead > 0 && !bStop){
							 nStartPos += fileAccessI.write(b, 0, nRead);
							 count++;
							 if(count%10 == 0){
								 fetchManager.refresh(nStartPos);
							 }
							 if(!bStop){
								 continue;
							 }
							 input.close();
						 }
						 break;
					 }
					 b = null;
					 // A stopped fetch returns without calling nextSplitData, so its progress is
					 // kept only in nStartPos.
					 if(bStop){
						 if(input!=null){
							 input.close();
						 }
						 return;
					 }
					 fetchManager.refresh(nStartPos);
					 fetchManager.nextSplitData(nStartPos);
				 }else{
					 int nRead = 0;
					 int count = 0;
					 // receivedPos only tracks progress for the UI; nStartPos moves just once,
					 // after the whole body has been checked, decrypted and written.
					 long receivedPos = nStartPos;
					 ByteArrayOutputStream bos = new ByteArrayOutputStream();
					 while(true){
						 nRead = input.read(b,0,1024);
						 if(nRead > 0 && !bStop ){
							 bos.write(b,0,nRead);
							 receivedPos += nRead ;
							 if(!bStop){
								 count++;
								 if(count % 10 == 0){
									 fetchManager.refresh(receivedPos);
								 }
								 continue;
							 }
							 input.close();
						 }
						 break;
					 }
					 bos.flush();
					 byte[] bt = bos.toByteArray();
					 
					 if(bStop){
						 return;
					 }
					 // 计算CRC32校验和
					 CRC32 crc32 = new CRC32();
					 crc32.update(bt);
					 long crc = crc32.getValue();
					 Log.e("crc","crc:" + crc);
					 //校验码
					 if(crc == crcCode){
						 byte[] resBt = Tea.decryptionC(bt);
						 nStartPos += fileAccessI.write(resBt, 0, resBt.length);
						 fetchManager.refresh(nStartPos);
						 bt = null;
					 }else{
						 fetchManager.onError("CRC校验错误");
						 return;
					 }
					 if(bStop){
						 return;
					 }
					 fetchManager.nextSplitData(nStartPos);
				 }
			}
		}catch(FileAccessIOException e){
			fetchManager.onError("写入错误，内存不足");
		}catch(Exception e){
			e.printStackTrace();
			fetchManager.onError("下载出错");
		}
		finally{
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	// 连接
	private HttpURLConnection connect(){
		HttpURLConnection httpConnection = null;
		try {
			// 连接
			ConnectBean conn = new ConnectBean();
			try{
				// One retry after a failure. If both attempts throw, conn keeps the values of the
				// newly built ConnectBean.
				conn = connectDailHelper(conn);
			}catch(Exception e){
				e.printStackTrace();
				try{
					conn = connectDailHelper(conn);
				}catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
			String serverIp = getHost(sURL);
			String model = getModel(sURL);

			// Through a proxy, the request goes to proxy:port with the original path, and the real
			// host travels in the X-Online-Host header.
			if (conn.beProxy) {
				URL url = new URL("http://" + conn.proxy + ":" + conn.port
						+ model);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setRequestProperty("X-Online-Host", serverIp);
				httpConnection.setRequestProperty("User-Agent", "CMWAP Proxy");
			} else {
				URL url = new URL(sURL);
				httpConnection = (HttpURLConnection) url.openConnection();
			}
			
			//发送断点信息
			String sProperty = "bytes=" + nStartPos + "-" + nEndPos;
			httpConnection.setRequestProperty("RANG", sProperty);
			
			//gzip
			httpConnection.setRequestProperty("gzip", beGZip ? "1" : "0");
			
			//ecp
			httpConnection.setRequestProperty("ecp", beEncrypt ? "1" : "0");

		} catch (MalformedURLException e) {
			e.printStackTrace();
			httpConnection = null;
		} catch (IOException e) {
			e.printStackTrace();
			httpConnection = null;
		}
		return httpConnection;
	}
	
    private String getHost(String url){ 
        if(url != null){ 
            if(url.startsWith("http://")){ 
            	url = url.substring(7);
            } 
            int i = url.indexOf("/"); 
            if(i >= 0){
                url = url.substring(0,i); 
            }
            return url; 
        }
        return null; 
    }
    
    private String getModel(String url){ 
        if(url != null){ 
        	if(url.startsWith("http://")){ 
        		url = url.substring(7);
            } 
            int i = url.indexOf("/"); 
            if(i >= 0){ 
                url = url.substring(i); 
            }else{
                url = "/";
            }
            return url; 
        }
        return null; 
    }
    
    /**
     * Get the reponse header msg.
     */
	private void getResponseHeader(HttpURLConnection conn) {
		if (conn == null) {
			return;
		}
		// Header keys are read from index 1 until null. Names are compared case-sensitively, so
		// only these exact spellings match.
		for (int i = 1;; i++) {
			String sHeader = conn.getHeaderFieldKey(i);
			if (sHeader == null) {
				break;
			}
			if (sHeader.equals("content-length")) {
				String str = conn.getHeaderField(i);
				Integer.parseInt(str);
			} else if (sHeader.equals("content-range")) {
				// Skips the 6-character unit prefix. For bytes 0-1023/5000 with nStartPos 0 and
				// nEndPos 2047, startPos is 0 and endPos is 1023, so nEndPos shrinks to 1023; a
				// larger end is ignored.
				String sTemp = conn.getHeaderField(i).substring(6);
				int nPos = sTemp.indexOf("-");
				if (nPos > -1) {
					long startPos = Long.parseLong(sTemp.substring(0, nPos));
					sTemp = sTemp.substring(nPos + 1);
					nPos = sTemp.indexOf("/");
					if (nPos > -1) {
						long endPos = Long.parseLong(sTemp.substring(0, nPos));
						if (startPos == nStartPos && endPos < nEndPos) {
							nEndPos = endPos;
						}
					}
				}
			}else if(sHeader.equals("Crccode")){
				//获取校验码
				crcCode = Long.parseLong(conn.getHeaderField(i));
			}else if(sHeader.equals("gzip")){
				
			}else if(sHeader.equals("ecp")){
				
			}
		}
	}
	//处理网络连接信息
	private ConnectBean connectDailHelper(ConnectBean conn) throws Exception {
		// Throws when there is no active network, or when the preferred APN query returns no rows.
		// On mobile networks up to JELLY_BEAN it reads proxy and port from the preferred APN, and
		// turns the proxy on only when both are non-empty.
		int type=0;
		ConnectivityManager connMgr = (ConnectivityManager) MIDlet.getMIDlet().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connMgr.getActiveNetworkInfo();
		if (network != null) {
			//获取网络信息
			type = network.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {//移动网络
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
					Log.i("APN", "need not to parse APN");
				}else{
					Log.i("APN", "parse APN");
					ContentResolver resolver = MIDlet.getMIDlet().getContentResolver();
					
					Cursor c = resolver.query(Uri.parse("content://telephony/carriers/preferapn"),
							new String[] { "_id", "name", "apn", "proxy", "port" }, null, null, null);
					
					Log.println(Log.INFO, "CONNECT", String.valueOf(c));
					
					if (c != null) {
						c.moveToFirst();
						if (c.isAfterLast()) {
							Log.println(Log.INFO, "CONNECT", "the cursor is after last");
							c.close();
							throw new Exception("对不起，无法连接网络");
						}
						int pro = c.getColumnIndex("proxy");
						if (pro > -1) {
							if(c.getString(pro).length() > 0){
								conn.proxy = c.getString(pro);
							}
						}
						pro = c.getColumnIndex("port");
						if(pro > -1){
							if(c.getString(pro).length() > 0){
								conn.port = c.getString(pro);
							}
						}
						if (conn.proxy != null && conn.port != null) {
							conn.beProxy = true;
						}
						c.close();
					}
				}
			}
		}else{
			throw new Exception("对不起，无法连接网络");
		}
		return conn;
	}
	// 停止文件抓取
	public void splitterStop(){
		// Only sets the flag; run notices it at its next check and exits without calling
		// nextSplitData.
		bStop = true;
	}
}
