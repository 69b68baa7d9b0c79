/*
 * Runs one page request on a worker thread. It builds an XML-like request body from the page state
 * and any form data, and POSTs it to serverIp plus model, either directly or through a proxy, with
 * the body optionally encrypted. The reply is read in a fixed order: first a counted block of
 * name/value headers, then a list of typed header records, then a body that HttpReParser turns
 * into a layout. run() repeats requestContext() and closeConnection() to follow redirects and
 * multi-part replies, then posts the UI work and error dialogs through the shared Handler. The
 * connection, the streams, remain/reqid and the cancel flag are fields shared by every step, and
 * each step reads from where the previous one stopped. Replies may be saved to private files,
 * indexed in SharedPreferences by URL, and parsed later in place of the network stream.
 */
package com.belnerel.http;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.belnerel.entry.CommonTools;
import com.belnerel.exception.OMSException;
import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.Base64;
import com.belnerel.moa.web.Common;
import com.belnerel.moa.web.Crc;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.tea.Tea;
import com.belnerel.ui.ButtonView;
import com.belnerel.ui.LayoutManager;
import com.belnerel.ui.StringView;
import com.belnerel.ui.WebPage;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class HttpBean implements Runnable {

	private static final String	TAG	= HttpBean.class.getName();
	public WebPage				webPage;										// 得到Midlet中的webPage对象
	public String				subUrl;										// 某根框的URL
	private String				method;										// 请求方式
	private String				enctype;
	private NameValuePair[]		formData;										// 表单提交
	private String				charset;
	private String				urlRef;
	private boolean				blVar;
	/**
	 * Written by stop() from another thread and polled between steps, so it is volatile; every
	 * step returns early once it turns true.
	 */
	public volatile boolean		blnCancel;
	public boolean				blnRefresh;
	public String				serverIp;										// 服务器地址
	public String				model;											// 请求路径

	/**
	 * Replaced by each connectNetWork() call and set to null by closeConnection().
	 */
	public HttpURLConnection	httpUrlConnection;								//得到http连接对象

	/**
	 * Running total of the data exchanged. Read sizes are estimated as two per UTF character, four
	 * for the header count and one per record type byte; for sent data the character count of the
	 * request body is added.
	 */
	public int					dataSize				= 0;					//获取到的数据的大小
	/**
	 * Taken from the "remain" reply header. When it is 1 and a reqid was received, run() issues
	 * another request that carries that reqid.
	 */
	private int					remain					= 0;
	public OutputStreamWriter	outputstreamwriter		= null;
	public OutputStream			outputstream			= null;
	public DataInputStream		datainputstream			= null;
	public Object				streamObj				= null;

	/**
	 * Set by a "redirect" header. It makes requestContext() return before parsing and makes run()
	 * loop again with the original URL.
	 */
	private boolean				blRedirect;									//是否有重定向
	private boolean				blStartPage;
	/**
	 * Continuation id from the "reqid" header. createPostData() sends it back only when
	 * blnSecondConnect is on.
	 */
	private String				reqid;

	private String				userAgent;
	private Exception			exception				= null;

	public LayoutManager		layout;
	HttpReParser				parser;
	private String				insideLinkStr;
	Handler						layoutHandler;
	Runnable					mReLayout;

	Font						displayFont;

	public Handler				handler;
	private boolean				blDisplayProgress;
	private boolean				blUpdateCurrentURL;
	/**
	 * Posted to the UI thread after the cached page has been processed. It redraws the target
	 * frame and, once logged in and not refreshing, enables home/back and disables forward.
	 */
	final Runnable				mResetPage				= new Runnable() {

																public void run() {
																	// 重绘页面
																	webPage.resetPage(target,
																			frameName);
																	if (webPage.logined
																			&& !webPage.blRefreshPage) {
																		Log.d(TAG,
																				webPage.mmWebClient
																						.toString());
																		webPage.mmWebClient.homeMenu
																				.setBackgroundResource(R.drawable.home_button);
																		webPage.mmWebClient.homeMenu
																				.setClickable(true);
																		webPage.mmWebClient.backMenu
																				.setBackgroundResource(R.drawable.back_btton);
																		webPage.mmWebClient.backMenu
																				.setClickable(true);
																		webPage.mmWebClient.forwardMenu
																				.setBackgroundResource(R.drawable.forwardoff);
																		webPage.mmWebClient.forwardMenu
																				.setClickable(false);
																	}
																}
															};

	String						target;
	String						frameName;

	/**
	 * Entry point for the worker thread. It follows redirects and continuation parts, then reports
	 * the outcome on the UI thread and resets the shared page flags for the next request.
	 */
	public void run() {
		// Gives this thread a Looper. Calling run() a second time on the same thread would throw,
		// because a thread can hold only one Looper.
		Looper.prepare();
		blStartPage = false;
		reqid = null;
		// Each loop pass restores this URL, because handleRequestHead() strips the '#' part from
		// subUrl in place.
		String tempUrl = subUrl;
		blnCancel = false;
		int count = 0;
		exception = null;
		System.gc();
		try {
			count = 0;
			// Runs at most 11 times, since count reaches 11 on the last pass. It repeats while a
			// redirect is pending, or while the server reports remain == 1 with a reqid and no
			// cancel.
			do {
				count++;
				blRedirect = false;
				subUrl = tempUrl;
				requestContext(); //请求url的上下文
				closeConnection(); //关闭数据流
			} while (count <= 10 && (blRedirect || (remain == 1 && reqid != null && !blnCancel)));

			// Runs once after all parts are in, so images without a size are measured against the
			// final layout.
			reDrawNosizeImage(); //重写绘图

			//判断是否为软键盘
			String cur = webPage.entry.currentURI;
			// A page whose URI starts with this prefix is laid out as a centered dialog of text
			// lines above a row of buttons.
			if (cur != null && cur.startsWith("http://INTERNAL/CONFIRM/")) {
				__dialog2Center();
			}
		} catch (Exception e) {
			// Any failure closes the streams first. The exception is kept so the finally block can
			// choose which dialog to show.
			closeConnection();
			exception = e;
		} finally { //finally 在try,catch 块之后执行
			webPage.blnConnectioning = false; //http连接结束
			// The progress dialog and the title fallback are handled only for requests that were
			// not cancelled; a cancelled request skips both.
			if (!blnCancel) { //请求没有被cancle
				if (MIDlet.getMIDlet().dialog != null) {
					MIDlet.getMIDlet().dialog.dismiss();
					MIDlet.getMIDlet().removeDialog(1);
				}
				// If the parsed page has no title, or only whitespace, the application name is
				// shown instead.
				if (parser != null && (parser.title == null || (parser.title != null && "".equals(parser.title.trim())))) {
					webPage.setTitle(webPage.context.getResources().getString(R.string.app_name));
				}
			}

			// Timeouts show the timeout alarm, OMSException opens the APN chooser, and any other
			// error shows a generic alarm. All three are posted to the UI thread.
			if (exception != null) {
				exception.printStackTrace();
				//超时弹出提示框
				if (exception instanceof SocketTimeoutException) {
					handler.post(new Runnable() {

						public void run() {
							webPage.mmWebClient.createAlarmDialog(R.string.connection_timeout).show();
						}
					});
				} else if (exception instanceof OMSException) {
					handler.post(new Runnable() {

						public void run() {
							webPage.mmWebClient.chooseAPN();
						}
					});
				} else {
					handler.post(new Runnable() {

						public void run() {
							webPage.mmWebClient.createAlarmDialog("访问出错").show();
						}
					});
				}
			}

			// The lock is released unless the parser switched into download mode.
			if (parser == null || (!parser.goDownload)) {
				//超时后解锁
				webPage.mmWebClient.timeoutLock();
			}
		}
		
		// The per-request fields are cleared so that a finished bean holds no parser, layout or
		// URL. The page is then set back to fetch from the server without saving.
		subUrl = null;
		charset = null;
		method = null;
		layout = null;
		parser = null;
		System.gc();
		webPage.isNeedSaveHP = false;
		webPage.getDataFromServer = true;
		webPage.updatetime = null;
	}

	/**
	 * 调整软键盘到屏幕中心位置
	 */
	private void __dialog2Center() {
		// Posted to the UI thread because it reads and moves the views of the current window.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// 调整位置
				View child;
				// First pass: StringView heights are summed, one per text line, and ButtonView
				// widths are summed for a single row of buttons. Only the tallest button adds to
				// the total height.
				int count = webPage.currentWindow.getChildCount();
				int totalH = 0, totalW = 0;
				int maxBH = 0;
				int textCount = 0, buttonCount = 0;
				for (int i = 0; i < count; i++) {
					child = webPage.currentWindow.getChildAt(i);
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
					int w = layoutParams.width, h = layoutParams.height;
					if (child instanceof StringView) {
						totalH += h;
						textCount++;
					} else if (child instanceof ButtonView) {
						if (h > maxBH)
							maxBH = h;
						totalW += w;
						buttonCount++;
					}
				}
				if (maxBH > 0)
					totalH += maxBH;

				// The page height is reset to the screen height minus the title and menu bars
				// before the parent size is read.
				__restorePageHeight();

				int parentW = webPage.currentWindow.getW();
				int parentH = webPage.currentWindow.getH();

				int lineGapH, butGapW, startH;
				// 小尺寸：260
				lineGapH = 5;
				butGapW = 10;
				startH = 20;

				// Spacing grows with the screen. Example: for a parent width of 720 with two
				// 200-wide buttons, butGapW is 60, totalW is 400 + 60 = 460, and the buttons start
				// at x = (720 - 460) / 2 = 130.
				if (parentH > 1000) {
					// 大尺寸
					startH = 40;
				}

				if (parentW >= 720) {
					// 超大尺寸
					butGapW = 60;
				}

				if (parentW >= 1080) {
					// 超大尺寸
					butGapW = 110;
				}

				// n text lines get n-1 gaps, and startH adds the space between the text block and
				// the button row.
				if (textCount > 0)
					totalH += (textCount - 1) * lineGapH;
				totalH += startH;

				if (buttonCount > 0)
					totalW += (buttonCount - 1) * butGapW;

				int bX = (parentW - totalW) / 2;
				int bY = (parentH - totalH) / 2;

				int startY = bY;
				int startX = bX;
				int marginLeft = 0;

				// Second pass: the texts are stacked down from bY, and each text uses the left
				// margin centered on the first text's width. The buttons run left to right, startH
				// below the last text.
				for (int i = 0; i < count; i++) {
					child = webPage.currentWindow.getChildAt(i);
					AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
					int w = layoutParams.width, h = layoutParams.height;
					if (child instanceof StringView) {
						if (marginLeft == 0)
							marginLeft = (parentW - w) / 2;
						layoutParams.x = marginLeft;
						layoutParams.y = startY;
						startY += h + lineGapH;
					} else if (child instanceof ButtonView) {
						layoutParams.x = startX;
						layoutParams.y = startY + startH;
						startX += (w + butGapW);
					}
				}

				// The window is made visible again here, after requestContext() hid it while
				// parsing.
				webPage.currentWindow.requestLayout();
				webPage.currentWindow.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Measures and paints images that arrived without a size, then posts a relayout. Whether or
	 * not that works, the pending-image lists are dropped afterwards.
	 */
	private void reDrawNosizeImage() {
		if (layout != null) {
			// 重绘未指定尺寸的图片
			try {
				// Memory and IO errors while painting are only logged, so the page still finishes
				// loading without those images.
				if (layout.noResizeImageList != null && !layout.noResizeImageList.isEmpty()) {
					try {
						int[] imgIds = layout.getImageIDList();
						Log.e(TAG, "" + imgIds.length);
						if (imgIds != null && imgIds.length > 0) {
							try {
								layout.putImageToPaint();
							} catch (OutOfMemoryError e) { // TODO:这块处理不是太完善，极有可能在此抛异常，所以暂时catch住
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							handler.post(mReLayout = new Runnable() {

								public void run() {
									webPage.reLayout();
								}
							});
						}
					} catch (OutOfMemoryError e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The lists are cleared even after a failure, so the next request starts with no stale
			// image entries.
			if (layout.noResizeImageEntry != null) {
				layout.noResizeImageEntry.clear();
			}
			layout.noResizeImageEntry = null;
			layout.noResizeImageList = null;
		}
	}

	/**
	 * 获取页面
	 * @throws Exception
	 */
	public void requestContext() throws Exception {
		try {
			// Used only to time-stamp the log lines for the connect, read and parse phases.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

			// Splits subUrl at '#'. The part after it is kept in insideLinkStr and appended again
			// when parseHead() reads the page URL.
			handleRequestHead(); // 处理subUrl
			handler.post(new Runnable() {

				public void run() {
					if (webPage.mmWebClient.dialog != null) {
						webPage.mmWebClient.dialog.setMessage("联网,向服务器发请求...");
					}
				}
			});
			Log.i(TAG, "开始联网===" + sDateFormat.format(new Date()));
			connect(); //建立连接

			Log.i(TAG, "联网结束===" + sDateFormat.format(new Date()));
			// A cancel after connecting clears remain and reqid, so run() will not ask for a
			// continuation.
			if (blnCancel) { //请求被取消
				remain = 0;
				reqid = null;
				return;
			}
			handler.post(new Runnable() {

				public void run() {
					if (webPage.mmWebClient.dialog != null) {
						webPage.mmWebClient.dialog.setMessage("等待服务器返回数据...");
					}
				}
			});

			Log.i(TAG, "开始从服务器取数据===" + sDateFormat.format(new Date()));
			// Only obtains the response stream. The header reads below consume it in order.
			getDataStream(); //获取连接流

			Log.i(TAG, "从服务器取数据结束===" + sDateFormat.format(new Date()));
			Thread.yield();
			if (blnCancel) {
				return;
			}
			handler.post(new Runnable() {

				public void run() {
					if (webPage.mmWebClient.dialog != null) {
						webPage.mmWebClient.dialog.setMessage("解析数据...");
					}
				}
			});
			// True when the previous pass left no reqid and no remain, meaning this reply is not a
			// continuation. Only then are the typed header records parsed.
			boolean blSecondConnect = false;
			//remain=1表示有下个页面需要获取
			if (reqid == null && remain == 0) {
				blSecondConnect = true;
			}
			Thread.yield();
			if (blnCancel)
				return;
			//根据头信息判断是否继续获取
			String pageInforId = webPage.extpageinfo;
			// Reads the counted name/value block. It returns true when key headers arrived, which
			// means the request must be sent again.
			boolean reConn = getHeadInfo();
			if (blRedirect) {
				//重定向：继续从服务器取连接流
				return;
			}
			// Each key exchange triggers a full resend and a new header read, until a reply
			// carries no key headers or a redirect appears.
			while (reConn) {
				connect();
				if (blnCancel) {
					remain = 0;
					reqid = null;
					return;
				}
				Thread.yield();
				if (blnCancel)
					return;
				getDataStream();
				Thread.yield();
				if (blnCancel)
					return;
				pageInforId = webPage.extpageinfo;
				reConn = getHeadInfo();
				if (blRedirect) {
					break;
				}
			}

			//客户端需要升级
			if (!blRedirect) {
				// An update status of 1 or 2 opens the update dialog in that mode. Any other
				// value, or a missing update URL, shows nothing.
				if (webPage.info.needUpdate > 0) {
					final String url = Common.getInstance().UPDATEURL;
					final String describe = Common.getInstance().UPDATEDESCRIBE;
					if (url != null) {
						switch (webPage.info.needUpdate) {
							case 1:
								handler.post(new Runnable() {

									public void run() {
										webPage.mmWebClient.showUpdateDialog(url, describe, 1);
									}
								});
								break;
							case 2:
								handler.post(new Runnable() {

									public void run() {
										webPage.mmWebClient.showUpdateDialog(url, describe, 2);
									}
								});
								break;
						}
					}
				}
				Thread.yield();
				if (blnCancel)
					return;
				String preURL = webPage.entry.currentURI;
				// parseHead() may overwrite currentURI and blNoCache. Both are saved first and
				// restored, so the cached copy of the previous page is processed under the old
				// values.
				if (blSecondConnect) {
					boolean noCache = webPage.info.blNoCache;
					parseHead();
					String pageExtInforId = webPage.extpageinfo;
					String newURL = webPage.entry.currentURI;
					boolean newNoCache = webPage.info.blNoCache;
					webPage.entry.currentURI = preURL;
					webPage.info.blNoCache = noCache;
					// A new URL starting with the startpage command marks this reply as the start
					// page, which affects parsing and the whole-page display.
					if (newURL != null) {
						blStartPage = newURL.startsWith("http://command/command=startpage");
					}

					//开发版或已登录时清除页面
					if ("true".equals(webPage.context.getString(R.string.is_dev))
							|| webPage.logined) {
						// Only in the dev build or after login is the view cleared and the new URI
						// and no-cache flag applied; otherwise the previous URI stays in place.
						webPage.clearView();

						// Shows the cached page under the old pageinfo id as interim content,
						// except for the start page and the sym_dl command. It then restores the
						// new id.
						if (blDisplayProgress && (!blStartPage)
								&& (!subUrl.startsWith("nemo://command/?command=sym_dl"))) {
							webPage.extpageinfo = pageInforId;
							webPage.processCache();

							handler.post(mResetPage);

							webPage.extpageinfo = pageExtInforId;

						}
						webPage.entry.currentURI = newURL;
						webPage.info.blNoCache = newNoCache;

						if (blStartPage) {
							webPage.showWholePage();
						}
					}
				}
				// Short pause before parsing the body on this worker thread.
				Thread.sleep(100);

				Log.i(TAG, "开始解析数据===" + sDateFormat.format(new Date()));

				String cur = webPage.entry.currentURI;
				// Hides the dialog window while its new content is assembled. __dialog2Center()
				// shows it again after the layout.
				if (cur != null && cur.startsWith("http://INTERNAL/CONFIRM/")) {
					handler.post(new Runnable() {

						public void run() {
							// 隐藏软键盘，方便组装跳转
							webPage.currentWindow.setVisibility(View.INVISIBLE);
						}
					});
				}
				// Parses the body from the network stream, or from a cache file, into a new
				// LayoutManager.
				process();//开始解析数据流
				Log.i(TAG, "解析数据结束===" + sDateFormat.format(new Date()));

				//登录后才能跳转页面
				if (preURL != null
						&& preURL.equals("http://command/command=startpage_login")) {
					// A start page login request that is still not logged in after parsing ends
					// with the login error dialog.
					if (!webPage.logined) {
						handler.post(new Runnable() {

							public void run() {
								webPage.mmWebClient.showDialog(WebClient.LOGIN_ERROR);
							}
						});
						return;
					}
				}

			}
		} catch (IOException e) {
			// Both error paths clear remain and reqid before rethrowing, so run() stops looping
			// and reports the error.
			e.printStackTrace();
			remain = 0;
			reqid = null;
			throw e;
		} catch (Exception ex) {
			remain = 0;
			reqid = null;
			Log.i("ex", "ex==" + ex);
			throw ex;
		}
	}

	private void __restorePageHeight() {
		// The minimum heights of the title and menu drawables stand for the heights of those two
		// bars.
		int titleHeight = webPage.context.getResources().getDrawable(R.drawable.title)
				.getMinimumHeight();
		int menuHeight = webPage.context.getResources().getDrawable(R.drawable.menu)
				.getMinimumHeight();

		webPage.resetLayoutHeight(webPage.screenHeight - titleHeight - menuHeight);
	}

	/**
	 * A ClassNotFoundException gets one retry. A second failure propagates to the caller.
	 */
	private void connect() throws Exception {
		try {
			connectNetWork();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			connectNetWork();
		}
	}

	private void connectNetWork() throws Exception {
		// Any earlier connection is closed first, because each resend opens a new one.
		closeConnection();
		// Returns null when cancelled; the check that follows returns before the body is used.
		String reqData = createPostData(); //得到请求发送数据
		Thread.yield();

		if (blnCancel) {
			closeConnection();
			return;
		}
		//连接网络：代理拨号方式，或非代理拨号方式
		ConnectBean conn = connectDailHelper();
		// These plain bytes are the unencrypted body, and the crc header is computed over them
		// even when encryption is on.
		byte[] bt = reqData.getBytes();
		boolean encryption = webPage.info.beEncrypt; //是否允许加密

		URL url;
		try {
			// With an APN proxy, the URL depends on whether the phone-state string ends with "03".
			// If it does, the connection goes to serverIp through a java.net.Proxy with a Basic
			// Proxy-Authorization header; if not, the URL points at the proxy host and port. Both
			// proxy paths add X-Online-Host and the proxy User-Agent.
			if (conn.beProxy) {
				String imsi = Common.getPhoneState(MIDlet.getMIDlet());
				if (imsi != null) {
					if (imsi.endsWith("03")) {
						url = new URL("http://" + serverIp + model);
						Proxy proxyi = new Proxy(
								Proxy.Type.HTTP,
								new InetSocketAddress(conn.proxy, Integer.parseInt(conn.port)));
						httpUrlConnection = (HttpURLConnection) url.openConnection(proxyi);
						String encodedLogin = Base64.encode(conn.authentication);
						httpUrlConnection.setRequestProperty("Proxy-Authorization", " BASIC "
								+ encodedLogin);
					} else {
						url = new URL("http://" + conn.proxy + ":" + conn.port + model);
						httpUrlConnection = (HttpURLConnection) url.openConnection(); //为获取到的url 打开一个连接
					}
				} else {
					url = new URL("http://" + conn.proxy + ":" + conn.port + model);
					httpUrlConnection = (HttpURLConnection) url.openConnection(); //为获取到的url 打开一个连接
				}
				// 用Proxy标准格式的X-Online-Host
				httpUrlConnection.setRequestProperty("X-Online-Host", serverIp); // 使用代理的时候http header里要多这一个Node
				httpUrlConnection.setRequestProperty("User-Agent", "CMWAP Proxy");
			} else {
				url = new URL("http://" + serverIp + model);
				//连接成功后得到，url对应的连接
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				Log.d(TAG, "after openConnection");
			}
			
			if (httpUrlConnection != null) { //如果url连接不为空
				httpUrlConnection.setDoOutput(true); //上行用于将客户端参数传到服务器
				httpUrlConnection.setDoInput(true); //下行用于得到服务器响应
				// Only the connect phase has a 60 second limit; a SocketTimeoutException from here
				// ends up in run()'s timeout dialog.
				httpUrlConnection.setConnectTimeout(60000);//设置该连接的超时限制
				httpUrlConnection.setRequestMethod("POST"); //设置连接请求的方法

				// 获取sessionID
				String sessionID = webPage.entry.sessionID;
				// The session id from the last "ext" reply header is echoed back, so the server
				// sees consecutive requests as one session.
				if (sessionID != null) {
					httpUrlConnection.setRequestProperty("ext", sessionID);
				}

				//生成设备的标示号 Hainfo
				String userInfo = webPage.info.getHaInfo();
				// A device id is created once as a random UUID, stored through setHaInfo and
				// reused on every later request.
				if (userInfo != null && !"".equals(userInfo)) {
					userInfo = webPage.info.getHaInfo();
				} else {
					userInfo = String.valueOf(UUID.randomUUID());
					webPage.info.setHaInfo(userInfo);
				}

				httpUrlConnection.setRequestProperty("Hainfo", userInfo);
				httpUrlConnection.setRequestProperty("Content-Type", "text/plain");
				httpUrlConnection.setRequestProperty("Accept", "application/xml");
				httpUrlConnection.setRequestProperty("Connection", "close");

				byte[] encryptData = null;
				// When encrypting, the stored key is loaded first. keyget=1 asks the server to
				// send a key when none is stored.
				if (encryption) { //设置该端是否需要加密
					Tea.ENCRYPT_KEY = Common.getInstance().getRmsTextItem("systemValue",
							"encryptKey");
					httpUrlConnection.setRequestProperty("ecp", "1");
					if (Tea.ENCRYPT_KEY == null) {
						httpUrlConnection.setRequestProperty("keyget", "1");
					} else {
						httpUrlConnection.setRequestProperty("keyget", "0");
					}
					long crc = Crc.calculatePngChecksum(bt, 0, bt.length);
					httpUrlConnection.setRequestProperty("crc", String.valueOf(crc));
					// Content-Length has to match the bytes written, so it is taken from the array
					// returned by encryptionC and not from bt.
					encryptData = Tea.encryptionC(reqData);//得到post数据的加密数据

					int len = encryptData.length;
					httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(len));
				} else {
					httpUrlConnection.setRequestProperty("ecp", "0");
					httpUrlConnection.setRequestProperty("Content-Length", String.valueOf(bt.length));

				}
				// The cancel check sits just before the output stream is opened, so a cancelled
				// request sends no body.
				if (blnCancel) {
					// 用户按了cancel
					closeConnection();
					return;
				}

				//创建http连接流
				if (encryption) {
					outputstream = httpUrlConnection.getOutputStream();
					outputstream.write(encryptData);
				} else {
					outputstream = httpUrlConnection.getOutputStream();
					outputstream.write(bt);
				}
				outputstream.flush();
			}

		} catch (SocketTimeoutException e) {
			Log.e(TAG, e.getMessage() + e.toString());
			throw e;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() + e.toString());
			throw e;
		}
		Thread.yield();
		if (blnCancel) { //请求被取消
			closeConnection();
			return;
		}
		//累计发送的数据大小
		dataSize += reqData.length();
		Thread.yield();
		// Only the reference is dropped; the write was already flushed.
		outputstream = null;
		outputstreamwriter = null;
	}

	/**
	 * Reads the preferred APN row. When proxy and port are both non-empty it returns a proxied
	 * ConnectBean and also sets the JVM-wide http.proxyHost and http.proxyPort properties.
	 */
	private ConnectBean parseAPNFromContentResolver() throws Exception {
		ConnectBean conn = new ConnectBean();
		ContentResolver cr = MIDlet.getMIDlet().getContentResolver(); //获取ContentProvider
		// The query asks for the id, name, apn, proxy and port columns of the preferred APN.
		Cursor c = cr.query(Uri.parse("content://telephony/carriers/preferapn"), new String[] {
				"_id", "name", "apn", "proxy", "port" }, null, null, null); //根据uri在给定的数据中 查找数据
		if (c != null) {
			c.moveToFirst();
			// 过滤为非wap的APN
			if (c.isAfterLast()) {
				// A query that returns no rows is treated as having no network and throws.
				Log.e(TAG, "the cursor is after last");
				c.close();
				throw new Exception("对不起，无法连接网络");
			}

			int nIndex_Proxy = c.getColumnIndex("proxy");
			if (nIndex_Proxy > -1 && c.getString(nIndex_Proxy) != null) {
				if (c.getString(nIndex_Proxy).length() > 0) {
					conn.proxy = c.getString(nIndex_Proxy); // proxy字段不为空
				}
			}

			int nIndex_Port = c.getColumnIndex("port");
			if (nIndex_Port > -1 && c.getString(nIndex_Port) != null) {
				if (c.getString(nIndex_Port).length() > 0) {
					conn.port = c.getString(nIndex_Port); // port字段
				}
			}
			// The connection is proxied only when both the proxy and the port are present.
			if (conn.proxy != null && conn.port != null) {
				conn.beProxy = true; // 使用代理
			}

			// 设置代理信息
			if (conn.proxy != null && !conn.proxy.equals("")) {
				Properties prop;
				prop = System.getProperties();
				System.getProperties().put("proxySet", "true");
				prop.setProperty("http.proxyHost", conn.proxy);
				prop.setProperty("http.proxyPort", conn.port);
			}

			int nIndex = c.getColumnIndex("apn"); //  查找拨号方式
			// The APN name is stored as the access point type, which createPostData() does not
			// send.
			if (nIndex > -1 && c.getString(nIndex).length() > 0) // 已解析apn
			{
				webPage.info.apType = c.getString(nIndex);
			}
			c.close();
		}
		return conn;
	}

	/**
	 * 检查是否需要解析APN
	 * @return
	 * @throws Exception
	 */
	private ConnectBean connectDailHelper() throws Exception {
		// Returned unchanged unless the APN is parsed, which happens only on mobile networks with
		// SDK level 16 or lower.
		ConnectBean conn = new ConnectBean(); //conn类保存建立连接的IP、端口信息
		ConnectivityManager connMgr = (ConnectivityManager) MIDlet.getMIDlet().getSystemService(
				Context.CONNECTIVITY_SERVICE); //获得网络服务

		NetworkInfo info = connMgr.getActiveNetworkInfo(); //获取网络连接信息
		if (info != null) {
			int infoType = info.getType(); //查看网络连接类型
			if (infoType == ConnectivityManager.TYPE_MOBILE) { // 手机连接方式
				Log.i(TAG, "build version is " + Build.VERSION.SDK_INT);
				// Above SDK level 16 the APN table is not read, so mobile requests connect
				// directly.
				if (Build.VERSION.SDK_INT > 16) {
					Log.d(TAG, "need not to parse APN");
				} else {
					Log.d(TAG, "parse APN");
					try {
						conn = parseAPNFromContentResolver();
					} catch (Exception e) {
						throw e;
					}
				}
			} else if (infoType == ConnectivityManager.TYPE_WIFI) { //无线局域网连接方式
				//wifi网络
				WifiManager mWifiManager = (WifiManager) MIDlet.getMIDlet().getSystemService(
						Context.WIFI_SERVICE); //获得wifi网络服务
				// On Wi-Fi the SSID becomes the access point type. Any other network type is
				// recorded as "internet".
				if (mWifiManager.isWifiEnabled()) {
					WifiInfo mWifiInfo = mWifiManager.getConnectionInfo(); //获取当前wifi的的接入点信息
					if (mWifiInfo != null) {
						String ssid = mWifiInfo.getSSID(); //当前连接的wifi 的名字
						if (ssid != null) {
							webPage.info.apType = ssid;
						}
					}
				}

			} else {
				webPage.info.apType = "internet";
			}
		} else {
			// 无法连接网络
			throw new Exception("对不起，无法连接网络");
		}
		// No active network makes this method throw, which run() reports through the generic error
		// dialog.
		return conn;
	}

	//停止处理parser处理
	public void stop() {
		// Only sets the flag and stops the parser. The network steps notice the flag at their next
		// check, and the open connection is left for closeConnection().
		blnCancel = true;
		if (parser != null) {
			parser.stop();
		}
	}

	/**
	 *	开始解析页面数据
	 */
	public void process() throws IOException, Exception {
		// Set only for the startpage_login URL while saving is on. It names a temp file that is
		// kept only if parsing returns 3.
		String loginFileName = null;
		if (!subUrl.startsWith("http://command/command=startpage_login")) {

			//不使用服务器返回的数据, 使用cache字段
			if (!webPage.getDataFromServer) {
				// The network stream is closed and the cached file stored for subUrl is parsed
				// instead. If no file is stored, datainputstream stays the closed stream.
				datainputstream.close();
				SharedPreferences sp = webPage.context.getSharedPreferences(webPage.fileName, Context.MODE_PRIVATE);
				String fileName = sp.getString(subUrl, null);
				if (fileName != null) {
					FileInputStream fis = webPage.context.openFileInput(fileName);
					datainputstream = new DataInputStream(fis);
				}

			} else {
				//使用服务器返回数据，需要服务器返回的issave,updateTime字段
				if (webPage.isNeedSaveHP) {
					//保存返回数据到文件
					String fileName = webPage.fileName + "_" + new Date().getTime();
					// The whole reply is copied into a new timestamped private file, and the
					// stream is reopened on that file. The URL then maps to the file name, URL +
					// "_updatetime" holds the server time, and the file it replaced is deleted.
					FileOutputStream fos = webPage.context.openFileOutput(fileName,
							Context.MODE_PRIVATE);

					//读取返回进行来写入
					byte[] bt = new byte[1024];
					while (true) {
						int len = datainputstream.read(bt);
						if (len != -1) {
							fos.write(bt, 0, len);
						} else {
							//写入完毕
							fos.close();
							datainputstream.close(); //关闭数据流

							FileInputStream fis = webPage.context.openFileInput(fileName);
							datainputstream = new DataInputStream(fis);

							//把 缓存key-value添加到sharedpreferences中
							SharedPreferences sp = webPage.context.getSharedPreferences(
									webPage.fileName, Context.MODE_PRIVATE);
							String oldFile = sp.getString(subUrl, null);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(subUrl, fileName);
							editor.putString(subUrl + "_updatetime", webPage.updatetime); //url 作为key存放文件名

							editor.commit(); //提交修改

							//删除旧缓存文件
							if (oldFile != null) {
								webPage.context.deleteFile(oldFile);
							}
							break;
						}
					}
				}
			}
		} else {
			// Login replies are copied to a file the same way, but the index is updated only after
			// a successful parse.
			if (webPage.isNeedSaveHP) {
				loginFileName = webPage.fileName + "_" + new Date().getTime();
				FileOutputStream fos = webPage.context.openFileOutput(loginFileName,
						Context.MODE_PRIVATE);

				byte[] bt = new byte[1024];
				while (true) {
					int len = datainputstream.read(bt);
					if (len != -1) {
						fos.write(bt, 0, len);
					} else {
						fos.close();
						datainputstream.close();

						FileInputStream fis = webPage.context.openFileInput(loginFileName);
						datainputstream = new DataInputStream(fis);
						break;
					}
				}
			}
		}

		// A new layout and parser are made for each processed reply; the parser gets the '#'
		// anchor so it can jump inside the page.
		layout = new LayoutManager(webPage, handler);
		layout.setInsideLinkStr(insideLinkStr); //页面内部链接的索引号
		//解析页面头数据
		parser = new HttpReParser(layout);
		parser.insideLink = insideLinkStr;
		// When the result is 3 and a login file was saved, that file becomes the cached copy for
		// the URL. Any other result deletes the temp file.
		int result = parser.parse(datainputstream, blStartPage, subUrl, false);
		if (result == 3 && loginFileName != null) { //登录页解析完毕，则更新缓存信息 (其他页面已在保存时更新)
			//把 缓存key-value添加到sharedpreferences中
			SharedPreferences sp = webPage.context.getSharedPreferences(webPage.fileName, Context.MODE_PRIVATE);
			String oldFile = sp.getString(subUrl, null);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(subUrl, loginFileName);
			editor.putString(subUrl + "_updatetime", webPage.updatetime); //url 作为key存放文件名

			editor.commit(); //提交修改

			//删除旧缓存文件
			if (oldFile != null) {
				webPage.context.deleteFile(oldFile);
			}
		} else {
			//删除本地数据流缓存
			if (loginFileName != null) {
				webPage.context.deleteFile(loginFileName);
			}

			// A result of 2 re-parses from the cached file for this URL, with the last argument
			// true.
			if (result == 2) {//使用默认值 ,使用本地数据
				datainputstream.close(); //关闭数据流
				
				//把 缓存key-value添加到sharedpreferences中
				SharedPreferences sp = webPage.context.getSharedPreferences(webPage.fileName, Context.MODE_PRIVATE);
				String fileName = sp.getString(subUrl, null); //在本地获取所需解析的文件的路径

				if (fileName != null) { //从本地获取到文件
					FileInputStream fis;
					fis = webPage.context.openFileInput(fileName); //打开本地文件输入流
					datainputstream = new DataInputStream(fis); //得到数据流
				}
				parser.parse(datainputstream, blStartPage, subUrl, true);
			}
		}
	}

	/**
	 * 创建POST数据
	 */
	public String createPostData() throws IOException {
		// Builds the request body: an XML-like req element whose attributes carry client and
		// screen settings, with uri, display, an optional f form block and a ps block of control
		// values. Each append opens with the quote that closes the previous attribute.
		StringBuffer all = new StringBuffer(); //保存http post 发到服务器端的数据
		all.append("<req fly=\"215\" ver=\"" + Common.getInstance().getVerBuild());
		if (webPage.entry.clientID != null && webPage.entry.clientID.length() > 5) {
			all.append("\" SN=\"" + webPage.entry.clientID);
		}
		if (webPage.entry.encoding != null) {
			all.append("\" ed=\"" + webPage.entry.encoding);
		}
		all.append("\" fr=\"android"); // 平台标识，android
		all.append("\" uz=\"true");

		// resptype and reqid are sent only when blnSecondConnect is on, so a continuation id
		// reaches the server only in that mode.
		if (webPage.info.blnSecondConnect) {
			all.append("\" resptype=\"N"); // 通知后台,客户端可处理二进制数据
			if (reqid != null) {
				all.append("\" reqid=\"" + reqid);
			}
		}
		if (webPage.info.reWebSiteVersion != null) {
			all.append("\" cver=\"" + webPage.info.reWebSiteVersion);
		}

		all.append("\" ssize=\"" + webPage.info.subSectionSize); // 用于压缩脚本数据大小
		all.append("\" bt=\"" + webPage.info.wapOrWeb); // 请求的模式：wap／web
		all.append("\" destip=\"" + webPage.info.destip); // 中转服务器或wap网关地址
		all.append("\" ss=\"" + webPage.info.blSmallScreen); // 是否小屏手机true or false

		// On refresh the pageinfo id of the stored access data wins over the current page's
		// extpageinfo.
		if (blnRefresh && webPage.entry.tempAccessData.pageInfoId != null) {
			all.append("\" pageinfo=\"" + webPage.entry.tempAccessData.pageInfoId); // 用于控制页面缓存 。
		} else {
			if (webPage.extpageinfo != null) {
				all.append("\" pageinfo=\"" + webPage.extpageinfo); // 用于控制页面缓存 。
			}
		}

		all.append("\" psa=\"" + webPage.info.proxyServerAddr); // 代理服务器地址
		all.append("\" psp=\"" + webPage.info.proxyServerPort); // 代理服务器端口
		all.append("\" dwmax=\"" + webPage.info.downCapa); // 支持的最大可下载附件的kb
		all.append("\" mt=\"" + webPage.info.mediaType); // 支持的多媒体文件格式

		if (userAgent != null) {
			all.append("\" u=\"" + parseHtml(userAgent, true)); // 用户的浏览器类型和版本。 例如：Mozilla/4.0 (compatible;
																// MSIE 4.01)
		}

		if (webPage.info.acceptLanguage != null) { // "zh-cn 中文简体 "
			all.append("\" l=\"" + parseHtml(webPage.info.acceptLanguage, true)); // 用户的系统设置中的语言。
		}

		all.append("\"><uri");
		if (urlRef != null) {
			all.append(" ref=\"" + parseHtml(urlRef, true) + "\"");
		}

		if (blVar) {
			all.append(" var=\"true\"");
		}
		// Quotes in the URI are left as they are (escapeQuote false), since it is element text;
		// every attribute value is escaped with quotes.
		all.append(">" + parseHtml(subUrl, false) + "</uri>");
		// fontw sends the default font's width of a CJK glyph and of "A", joined by a colon, for
		// example "24:12".
		all.append("<display width=\"" + webPage.displayWidth + "\" height=\""
				+ webPage.displayHeight + "\" images=\"" + webPage.info.lowColor + "\" cookies=\""
				+ webPage.info.blnUseCookie + "\" js=\"" + webPage.info.blnUseJava + "\" fontw=\""
				+ webPage.defaultFont.stringWidth("繁") + ":" + webPage.defaultFont.stringWidth("A")); //由 "display" 传送客户端屏幕的属性
		all.append("\"/>");

		// formData
		if (formData != null) {
			all.append("<f");
			if (method != null && method.length() > 0) {
				all.append(" method=\"" + parseHtml(method, true) + "\"");
			}
			if (enctype != null && enctype.length() > 0) {
				all.append(" enctype=\"" + parseHtml(enctype, true) + "\"");
				// enctype is cleared after use, so a resend after a key exchange leaves it out.
				enctype = null;
			}
			if (charset != null && charset.length() > 0) {
				all.append(" charset=\"" + parseHtml(charset, true) + "\"");
			}
			all.append(">");

			CommonTools.writeNameValue(formData, all, "nv", "n", "v");

			// A cancel during form encoding closes the connection and returns null in place of a
			// partial body.
			if (!blnCancel) {
				all.append("</f>");
			} else {
				closeConnection();
				return null;
			}
		}

		//获取当前页面控件值
		NameValuePair[] pageContrlData = webPage.getPageContrlData();
		// Control values of the current page go in a ps block made of iz entries with i and z
		// keys.
		if (pageContrlData != null) {
			all.append(" <ps>");
			CommonTools.writeNameValue(pageContrlData, all, "iz", "i", "z");
			all.append("</ps>");
			pageContrlData = null;
		}

		all.append("</req>");
		Thread.yield();

		if (blnCancel) {
			closeConnection();
			return null;
		} else {
			return all.toString();
		}
	}

	/**
	 * 转换HTML标签
	 */
	public static String parseHtml(String param, boolean escapeQuote) {
		// Escapes text for XML by walking its UTF-8 bytes. <, > and & become entities, and a quote
		// is escaped only when escapeQuote is set. Each byte above 127 becomes a numeric entity
		// built by getCodeInt.
		if (param != null) {
			byte[] bb = null;
			try {
				bb = param.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				bb = param.getBytes();
			}

			int len = bb.length;

			StringBuffer result = new StringBuffer(len);
			char c;
			for (int i = 0; i < len; i++) {
				// A UTF-8 byte that is not ASCII is negative, so the char cast gives a value above
				// 127. For example, the byte -28 becomes 0xFFE4 and takes the entity branch.
				c = (char) bb[i];
				switch (c) {
					case '<':
						result.append("&lt;");
						break;
					case '>':
						result.append("&gt;");
						break;
					case '&':
						result.append("&amp;");
						break;
					// With escapeQuote false, a quote falls through to default and is written as
					// it is.
					case '"':
						if (escapeQuote) {
							result.append("&quot;");
							break;
						}
					default:
						if (c <= 127) {
							result.append(c);
						} else {
							result.append("&#" + CommonTools.getCodeInt(bb[i]) + ";");
						}
				}
			}
			bb = null;
			return result.toString();
		}
		// A null input gives back null.
		return param;
	}

	private void handleRequestHead() {
		// Example: "a.jsp#sec2" leaves subUrl as "a.jsp" and insideLinkStr as "sec2". Without '#',
		// insideLinkStr keeps the value from earlier.
		int headerLen = subUrl.indexOf('#'); //处理url中所带的#内部链接的跳转问题
		if (headerLen >= 0) {
			insideLinkStr = subUrl.substring(headerLen + 1);
			subUrl = subUrl.substring(0, headerLen);
		}
	}

	private void getDataStream() throws IOException, SocketTimeoutException {
		// getInputStream sends the request and waits for the response, so read failures such as
		// timeouts show up here.
		streamObj = httpUrlConnection.getInputStream(); //获取请求getURL的服务器响应的post流
		datainputstream = new DataInputStream((InputStream) streamObj);
	}

	/**
	 * 获取头信息
	 * @return
	 */
	private boolean getHeadInfo() throws IOException {
		// Reads the counted name/value block: an int count, then modified-UTF name and value
		// pairs. It updates the session, the continuation state, the keys, the cache decision and
		// the update info.
		boolean reConnect = false;
		boolean needSaveHP = false;
		int headNVCount = datainputstream.readInt(); //获取头数据键值对个数
		dataSize += 4;
		String name, value, keyset = "-1", crcCode = null;
		byte[] key = null;
		// At most 22 pairs are read: the check after pair index 21 ends the loop even if the count
		// is larger.
		for (int i = 0; i < headNVCount && !blnCancel; i++) {
			name = datainputstream.readUTF();
			dataSize += (name.length() * 2);
			value = datainputstream.readUTF();
			dataSize += (value.length() * 2);

			if (name != null) {
				if (name.equals("ext")) {//设置，获取sessionId，为后继请求设置
					if (value != null) {
						webPage.entry.sessionID = value;
					}
				} else if (name.equals("remain")) {
					try {
						remain = Integer.parseInt(value);
					} catch (Exception ex) {
					}
				} else if (name.equals("reqid")) {
					reqid = value;

				} else if (name.equals("redirect")) {
					//重定向，重新请求服务器，而不解析页面
					blRedirect = true;
					// The redirect value becomes destip for the next request body. The method
					// returns at once, and the pairs left in the block are not read.
					webPage.info.destip = value;
					reqid = null;
					remain = 0;
					return reConnect;
				} else if (name.equals("pageinfo")) {
					webPage.extpageinfo = value;
				} else if (name.equals("keyset")) {//重置加密密钥
					// keyset, key and crc may arrive in any order, so resetKey is tried after each
					// one and acts only once all three are known.
					reConnect = true; //再次连接，应重新连接
					keyset = value;
					resetKey(keyset, key, crcCode); //重置相关密钥
				} else if (name.equals("key")) {
					reConnect = true;
					key = Base64.decode(value);
					resetKey(keyset, key, crcCode);
				} else if (name.equals("crc")) {
					reConnect = true;
					crcCode = value;
					resetKey(keyset, key, crcCode);
				} else if (name.equals("issave")) {
					//保存页面
					if (value != null) {
						// issave has to come before updatetime; updatetime reads this flag and
						// then clears it.
						needSaveHP = value.equals("true");
					}
				} else if (name.equals("updatetime")) {//先比较本地时间是否过期
					if (value != null && value.length() > 0) {
						if (needSaveHP) { //需要保存
							//先比较时间，再保存为文件，并且将值记录到sharedpreferences中
							SharedPreferences sp = webPage.context.getSharedPreferences(
									webPage.fileName, Context.MODE_PRIVATE);
							// When no time is stored, the reply is saved. A newer server time also
							// saves it; otherwise the cached file is used if it exists, or the
							// reply is fetched and saved again if it does not. An unparsable time
							// leaves both flags as they were.
							String updatetime = sp.getString(subUrl + "_updatetime", null);
							if (updatetime == null) {
								webPage.isNeedSaveHP = true;
								webPage.updatetime = value;

							} else {
								//比较时间
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date1;
								try {
									date1 = sdf.parse(value);
									Date date2 = sdf.parse(updatetime);
									if (date1.after(date2)) { //服务器时间比本地时间新
										webPage.isNeedSaveHP = true;
										webPage.updatetime = value;
									} else {
										//判断缓存文件是否存在
										if (!webPage.isExistCacheFile()) {
											webPage.isNeedSaveHP = true;
											webPage.getDataFromServer = true;
										} else {
											webPage.getDataFromServer = false;
										}
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							//重置保存标志
							needSaveHP = false;
						}
					}
				} else if (name.equals("updateurl")) {
					if (value != null) {
						Common.getInstance().UPDATEURL = value;
					}
				} else if (name.equals("updatedescribe")) {
					if (value != null) {
						Common.getInstance().UPDATEDESCRIBE = value;
					}
				} else if (name.equals("updatestatus")) { //返回客户端的升级状态
					if (value != null) {
						// A non-numeric updatestatus throws NumberFormatException, which ends the
						// request through the error path.
						int needUpdate = Integer.parseInt(value);
						webPage.info.needUpdate = needUpdate;
					}
				}
			}
			if (i > 20) { //大于20个键值对时停止读取
				break;
			}
		}
		return reConnect;
	}

	/**
	 * 重置密钥的相关信息
	 * @param keyset
	 * @param key
	 * @param crc
	 */
	private void resetKey(String keyset, byte[] key, String crc) {
		// Acts only when the key bytes, a keyset other than "-1" and a crc are all present. A
		// non-numeric crc throws NumberFormatException.
		if (key != null && !keyset.equals("-1") && crc != null) {
			long refCrc = Long.parseLong(crc);
			String tKey = Tea.decryptKey(key);
			// The decrypted key is accepted only if its checksum matches the crc header; otherwise
			// nothing changes.
			long tKeyCrc = Crc.calculatePngChecksum(tKey.getBytes(), 0, tKey.length());
			if (refCrc == tKeyCrc) {
				// keyset "1" replaces and stores the key under encryptKey; keyset "2" replaces and
				// stores it under key. Other values are ignored.
				if (keyset.equals("1")) {
					Tea.ENCRYPT_KEY = tKey;
					Common.getInstance().saveRmsTextItem("systemValue", "encryptKey", tKey);
				} else if (keyset.equals("2")) {
					Tea.key = tKey;
					Common.getInstance().saveRmsTextItem("systemValue", "key", tKey);
				}
			}
		}
	}

	/**
	 * 解析HTTP头数据
	 */
	private void parseHead() throws IOException {

		// 是否更新地址
		webPage.info.blNoCache = false;
		// Reads typed records until a negative type byte. Type 0 is the page URL, 1 is the client
		// id and 2 is the no-cache flag. Any other type has no payload and is skipped.
		while (true) {
			Thread.yield();
			if (blnCancel)
				return;

			int type = datainputstream.readByte(); //读取头部的type类型
			dataSize++;
			if (type < 0) {
				break;
			}
			String headerValue;

			if (type == 0) {//0 为页面url (如果出现"#", 还要拼接#之后的部分)
				headerValue = datainputstream.readUTF();
				if (headerValue != null) {
					dataSize += (headerValue.length() * 2);
				}
				// The '#' anchor taken off the request URL is added back, so the current URI keeps
				// the in-page target.
				if (insideLinkStr != null) {
					headerValue = headerValue + '#' + insideLinkStr; //URI超链接索引
				}
				if (blUpdateCurrentURL) {
					webPage.entry.currentURI = headerValue;
				}

			} else if (type == 1) {//1 为用户ID
				headerValue = datainputstream.readUTF();
				if (headerValue != null) {
					dataSize += (headerValue.length() * 2);
				}
				// The server's client id is stored only if the current one is missing or shorter
				// than five characters and the new one is longer than five.
				if (webPage.entry.clientID == null || webPage.entry.clientID.length() < 5) {
					if (headerValue != null && headerValue.length() > 5) {
						Common.getInstance().saveRmsTextItem("systemValue", "SN", headerValue);
						webPage.entry.clientID = headerValue;
					}
				}

			} else if (type == 2) {
				// A value equal to "true", in any case, turns on no-cache.
				headerValue = datainputstream.readUTF();
				webPage.info.blNoCache = headerValue.toLowerCase().equals("true");
				dataSize += 8;
			}
		}
	}

	/**
	 * 关闭连接
	 */
	public void closeConnection() {
		// Each stream is closed in its own try, so one failure cannot keep the others open. The
		// finally block nulls the references even if closing throws.
		try {
			if (httpUrlConnection != null) {
				try {
					httpUrlConnection.disconnect();
				} catch (Exception ex) {
				}
			}
			if (datainputstream != null) {
				try {
					datainputstream.close();
				} catch (Exception ex) {
				}
			}
			if (streamObj != null) {
				try {
					((InputStream) streamObj).close();
				} catch (Exception ex) {
				}
			}
			if (outputstreamwriter != null) {
				try {
					outputstreamwriter.close();
				} catch (Exception ex) {
				}
			}
		} finally {
			httpUrlConnection = null;
			outputstreamwriter = null;
			datainputstream = null;
			streamObj = null;
		}
		System.gc();
	}

	/**
	 * 将IP地址转换成可读的XXX.XXX.XXX.XXX形式
	 * @param i 整数形式的IP地址
	 * @return 转换由输入的IP地址
	 */
	public String intToIp(int i) {

		// Reads the int as four bytes, lowest first. Example: 0x0100A8C0 gives 192.168.0.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
				+ (i >> 24 & 0xFF);
	}

	/**
	 * Leaves every field unset; run() needs webPage, subUrl and handler, so this constructor alone
	 * is not enough for a request.
	 */
	public HttpBean() {
	}

	public HttpBean(WebPage webPage, String subUrl, String method, String enctype,
			NameValuePair[] formData, String charset, String urlRef, boolean refresh, boolean var,
			String serverIp, String model, Handler handler, String target, String frameName) {
		this.webPage = webPage;
		this.subUrl = subUrl;
		this.method = method;
		this.enctype = enctype;
		this.formData = formData;
		this.charset = charset;
		this.urlRef = urlRef;
		this.blVar = var;
		this.serverIp = serverIp;
		this.model = model;
		this.displayFont = webPage.defaultFont;
		this.handler = handler;
		// Progress display and current-URL updates are turned on only by this constructor.
		this.blDisplayProgress = true;
		this.blUpdateCurrentURL = true;
		this.target = target;
		this.frameName = frameName;
	}

}
