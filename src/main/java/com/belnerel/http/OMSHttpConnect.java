/*
 * Sends one request to the web server over a chosen access point type. connectNetWork builds the
 * request text from the shared HttpBean and maps the page's access point type to one the
 * connection manager knows. On the first connection recorded in Common, it calls tryConnect to
 * bring up the link and probe the server. It then checks that the access point is active, retrying
 * activation up to two times, opens an HttpURLConnection directly or through a proxy, sets the
 * headers, and writes the plain or encrypted body to the bean's output stream. connectNetWork does
 * not read the reply.
 */
package com.belnerel.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belnerel.exception.OMSException;
import com.belnerel.moa.web.Common;
import com.belnerel.moa.web.Crc;
import com.belnerel.tea.Tea;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Hashtable;

import oms.dataconnection.helper.v15.OMSConnectManager;

/**
 * WEB 接口的通讯类
 */
public class OMSHttpConnect {
	/**
	 * Shared request state: server address and path, connection, output stream, cancel flag and
	 * the page whose settings drive the request.
	 */
	private HttpBean httpBean;
	/**
	 * Passed to OMSConnectManager when activating and checking networks.
	 */
	Context context;

	public OMSHttpConnect(HttpBean httpBean, Context context) {
		this.httpBean = httpBean;
		this.context = context;
	}

	/**
	 * Returns true only if the connect succeeds and the response code is 200; an IOException
	 * during the connect gives false. The probe connection is disconnected before returning either
	 * way.
	 */
	private boolean tryConnect(String apType, String proxy, String port) {
		URL url = null;
		try {
			url = new URL("http://" + httpBean.serverIp + httpBean.model);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		OMSConnectManager connectManager = new OMSConnectManager(context);
		// Asks the helper to bring up the access point type with a 40 second limit; the fixed 10
		// second sleep below gives the link time to come up before probing.
		connectManager.mConnectHelper.connect(apType, 40 * 1000);

		try {
			Thread.sleep(1000 * 10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The proxy is used only when both proxy and port are non-null; port must parse as an
		// integer, e.g. "80" gives 80.
		if (proxy != null && port != null) {
			int mPort = Integer.parseInt(port);
			Proxy mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
					proxy, mPort));

			try {
				httpBean.httpUrlConnection = (HttpURLConnection) url
						.openConnection(mProxy);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			try {
				httpBean.httpUrlConnection = (HttpURLConnection) url
						.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The 30 second connect timeout applies to the probe only.
		httpBean.httpUrlConnection.setConnectTimeout(30 * 1000);
		boolean connectState = false;
		try {
			httpBean.httpUrlConnection.connect();
			// The body stream is opened and closed without being read; only the status matters.
			if (httpBean.httpUrlConnection.getResponseCode() == 200) {
				InputStream is = httpBean.httpUrlConnection.getInputStream();
				is.close();
				connectState = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		httpBean.httpUrlConnection.disconnect();
		return connectState;
	}

	/**
	 * 用HTTP连接WEB服务器并发送请求报文
	 */
	public void connectNetWork() throws Exception {
		// Drops any connection left from an earlier request before building this one.
		httpBean.closeConnection();
		// Built once; its length is added to dataSize after a successful send.
		String reqData = httpBean.createPostData();

		Thread.yield();

		// The cancel flag is checked here, after each retry, before connecting and after writing,
		// so a cancel ends the request without an exception.
		if (httpBean.blnCancel == true) {
			httpBean.closeConnection();
			return;
		}

		// Counts activation retries in the loop below.
		int j = 0;
		ConnectBean conn = new ConnectBean();
		conn.apType = httpBean.webPage.info.apType;
		Log.println(Log.ERROR,"HttpBean connectNetWork","apTitle: "+conn.apType);
		OMSConnectManager connectManager = new OMSConnectManager(context);
		Hashtable<String, String> mAPTypes = connectManager.getAPTypes();
		// A type missing from the manager's table is mapped, and a null or empty mapping falls
		// back to "internet". When the table is null, the page's type is kept as is.
		if(mAPTypes != null && ! mAPTypes.containsKey(conn.apType)){
			conn.apType = connectManager.mapApType(conn.apType);
			if(conn.apType == null || conn.apType.equals("")){
				conn.apType = "internet";
			}
			Log.println(Log.ERROR,"HttpBean connectNetWork","changed apType: "+conn.apType);
		}
		// The "wap" type sends the request through this fixed proxy on port 80, with the real host
		// in the X-Online-Host header.
		if (conn.apType.equals("wap")) {
			conn.proxy = "10.0.0.172";
			conn.port = "80";
			conn.beProxy = true;
		}

		// GPRS 初始化
		if (Common.getInstance().beFirstConnect) {
			// The dialog update is posted to the handler instead of being made from this thread.
			this.httpBean.handler.post(new Runnable() {
				public void run() {
					if (httpBean.webPage.mmWebClient.dialog != null) {
						httpBean.webPage.mmWebClient.dialog
								.setMessage("正在进行网络初始化...");
					}
				}
			});
			// If the probe fails, the dialog is dismissed, a toast is shown and the method returns
			// without throwing. beFirstConnect stays true, so the next call probes again.
			boolean beConnected = tryConnect(conn.apType, conn.proxy, conn.port);
			if (!beConnected) {
				this.httpBean.handler.post(new Runnable() {
					public void run() {
						if (httpBean.webPage.mmWebClient.dialog != null) {
							httpBean.webPage.mmWebClient.dialog.dismiss();
						}
						Toast mToast = Toast.makeText(
								httpBean.webPage.mmWebClient, "网络初始化失败",
								Toast.LENGTH_LONG);
						mToast.show();
					}
				});
				return;
			}
			Common.getInstance().beFirstConnect = false;
		}

		Log.println(Log.ERROR,"HttpBean connectNetWork","apType: "+conn.apType);
		// 请求网络服务, 判断网络
		boolean connectAPN = connectManager.isActive(context, conn.apType);
		for (; connectAPN == false && j < 2; j++) {
			Log.println(Log.DEBUG,"HttpBean connectNetWork","Set network interface failed for: "+conn.apType+"    try again");

			connectManager.mConnectHelper.connect(conn.apType, 180 * 1000);

			try {
				Thread.sleep(5 * 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}

			connectAPN = connectManager.isActive(context, conn.apType);

			tryConnect(conn.apType, conn.proxy, conn.port);

			if (httpBean.blnCancel == true) {
				httpBean.closeConnection();
				return;
			}
		}

		if (connectAPN == true) {
			// Encoded with the platform default charset; these bytes feed both the CRC and the
			// unencrypted body.
			byte[] sendBuf = reqData.getBytes();
			byte[] encryptionBuf = null;

			boolean encry = httpBean.webPage.info.beEncrypt;

			try {
				// Through the proxy, the URL names the proxy host and port followed by the same
				// path as the direct URL.
				if(conn.beProxy){
					URL url = new URL("http://" + conn.proxy + ":"
							+ conn.port + httpBean.model);
					httpBean.httpUrlConnection = (HttpURLConnection) url
							.openConnection();
					httpBean.httpUrlConnection.setRequestProperty("X-Online-Host", httpBean.serverIp);
					httpBean.httpUrlConnection.setRequestProperty("User-Agent", "CMWAP Proxy");
				}else{
					URL url = new URL("http://" + httpBean.serverIp
							+ httpBean.model);
					httpBean.httpUrlConnection = (HttpURLConnection) url
							.openConnection();
				}

				if (httpBean.httpUrlConnection != null) {
					httpBean.httpUrlConnection.setDoOutput(true);
					httpBean.httpUrlConnection.setDoInput(true);
					// The real request waits up to 60 seconds to connect, twice the probe's 30.
					httpBean.httpUrlConnection.setConnectTimeout(60 * 1000);
					httpBean.httpUrlConnection.setRequestMethod("GET");
					// When a session ID is set, it is sent in the "ext" header.
					String ckie = httpBean.webPage.entry.sessionID;
					if (ckie != null) {
						httpBean.httpUrlConnection.setRequestProperty("ext",
								ckie);
					}
					httpBean.httpUrlConnection.setRequestProperty(
							"Content-Type", "text/plain");
					httpBean.httpUrlConnection.setRequestProperty("Accept",
							"application/xml");
					httpBean.httpUrlConnection.setRequestProperty("Connection",
							"close");

					// The key is loaded from stored settings into the static Tea.ENCRYPT_KEY
					// before encryption; keyget is "1" when no key is stored and "0" otherwise.
					if (encry) {
						Tea.ENCRYPT_KEY = Common.getInstance()
								.getRmsTextItem("systemValue", "encryptKey");
						httpBean.httpUrlConnection.setRequestProperty(
								"encrypt", "1");
						if (Tea.ENCRYPT_KEY == null) {
							httpBean.httpUrlConnection.setRequestProperty(
									"keyget", "1");
						} else {
							httpBean.httpUrlConnection.setRequestProperty(
									"keyget", "0");
						}

						// 计算报文的crc校验码
						long checkCode = Crc.calculatePngChecksum(sendBuf, 0,
								sendBuf.length);
						// The crc header covers the plain bytes, computed before encryption.
						httpBean.httpUrlConnection.setRequestProperty("crc",
								String.valueOf(checkCode));

						// 对报文进行加密
						encryptionBuf = Tea.encryptionC(reqData);
						// Content-Length is the encrypted length, which can differ from the plain
						// length.
						int buflen = encryptionBuf.length;
						httpBean.httpUrlConnection.setRequestProperty(
								"Content-Length", String.valueOf(buflen));

					} else {
						httpBean.httpUrlConnection.setRequestProperty(
								"encrypt", "0");
						httpBean.httpUrlConnection.setRequestProperty(
								"Content-Length", String.valueOf(sendBuf.length));
					}
					if (httpBean.blnCancel == true) {
						httpBean.closeConnection();
						return;
					}

					
					// 发送报文
					httpBean.httpUrlConnection.connect();
					Log.println(Log.INFO,"HttpBean connectNetWork","connect successed");
					// Both branches keep the output stream in the bean; only the buffer written
					// differs.
					if (encry) {
						// encry
						httpBean.outputstream = httpBean.httpUrlConnection
								.getOutputStream();
						httpBean.outputstream.write(encryptionBuf);
					} else {
						// not encry
						httpBean.outputstream = httpBean.httpUrlConnection
								.getOutputStream();
						httpBean.outputstream.write(sendBuf);
					}
				}

			} catch (SocketTimeoutException e) {
				// Timeouts and other failures are logged and rethrown unchanged to the caller.
				e.printStackTrace();
				Log.println(Log.INFO,"HttpBean connectNetWork",e.getMessage()+e.toString());
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				Log.println(Log.INFO,"HttpBean connectNetWork1",e.getMessage()+e.toString());
				throw e;
			}

		} else {
			// Reached when the access point is still inactive after both retries.
			Log.println(Log.INFO,"HttpBean connectNetWork","apn connecting failed");
			throw new OMSException("联网失败，请在系统设置选择正确的APN");
		}

		Thread.yield();
		if (httpBean.blnCancel == true) {
			httpBean.closeConnection();
			return;
		}

		// dataSize grows by the request's character count, not by its byte or encrypted length.
		httpBean.dataSize += reqData.length();
		Thread.yield();
		// Clears the bean's stream references without closing the stream.
		httpBean.outputstream = null;
		httpBean.outputstreamwriter = null;

	}

}
