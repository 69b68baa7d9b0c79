/*
 * Loads, holds and stores the client's settings through Android SharedPreferences. init reads the
 * systemSetting preferences into the public fields, falling back to the final default constants,
 * picks font sizes from WebClient.width and decrypts the saved login password. The save methods
 * write groups of these fields back, and recoverySystemSetting resets them to the defaults. A
 * second preferences file, systemValue, holds SN and HaInfo. getPageContrlData is separate: it
 * turns a list of HTML form controls into the name/value pairs to submit.
 */
package com.belnerel.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.HtmlCheckbox;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.HtmlOption;
import com.belnerel.moa.web.HtmlRadio;
import com.belnerel.moa.web.HtmlSelect;
import com.belnerel.moa.web.NameValuePair;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SystemInfos {

	public static final String SETTING_PREF = "systemSetting";
	public static final String SETTING_VALUE = "systemValue";
	public static final String URL_SAVED_REFER = "savedurl";

	/**
	 * Font sizes for the current screen width; they stay 0 until init runs, and
	 * recoverySystemSetting copies FONT_SIZE, so init must come first.
	 */
	public int FONT_SIZE_BIG;

	public int FONT_SIZE;

	public int FONT_SIZE_SMALL;

	private static final String TAG = SystemInfos.class.getName();
	/**
	 * Default for cachePageCount when no value is stored.
	 */
	public static final int CACHE_PAGE_COUNT = 8;

	public static final String regCMD = "http://command/command=startpage_login";

	public boolean blnLoadImage = true;
	public boolean blNoCache;
	public String reWebSiteVersion = "0";
	public String server;
	public String session;
	public String lockPassword;
	public String mediaType;
	public String acceptLanguage;
	public String destip = "";
	public int cachePageCount;
	public int subSectionSize;
	public int wapOrWeb;
	public int downCapa;
	public boolean blSmallScreen = true;
	public String loginName; // user id
	public String loginPassword; // user password
	public boolean isAutoLogin; // Log at each startup automatically
	public boolean isSaveLoginPass; // Retain the password for later logins
	public boolean blnUseCookie = true;
	public boolean blnSecondConnect;
	public boolean blnUseJava = true;
	public boolean beEncrypt;
	public String proxyServer;
	public String proxyServerAddr;
	public String proxyServerPort;
	public int fontSize;
	public String curArear;
	/**
	 * Rows of two strings loaded by init from the practice_* keys that savePracticeInfo writes.
	 */
	public String[][] practices;
	public String moa_arear;
	public String moa_practice;
	public int needUpdate;
	public String model = "/WebModule/servlet";
	public String STARTPAGE = "http://command/command=startpage";
	public boolean downZip;
	public int lowColor;
	public int rowSpan;
	public String apType;
	public Context context;

	/**
	 * The final fields from here down are the defaults used by init when a key is absent and by
	 * recoverySystemSetting.
	 */
	public final int DOWN_CAPA = 0;

	public final int SUB_SECTION_SIZE = 0;

	public final int WAP_OR_WEB = 1;

	public final int LOW_COLOR = 4;

	public final int ROW_SPAN = 1;

	public final boolean IS_SAVE_LOGIN_PASS = false;

	public final boolean IS_AUTO_LOGIN = false;

	public final boolean BE_ENCRYPT = false;

	public final boolean IS_DOWNZIP = false;

	public final String LOGIN_NAME = "";

	public final String LOGIN_PASSWORD = "";

	public final boolean IS_CMWAP = false;

	public final String LOCK_PASSWORD = "";

	/**
	 * Default for selected; unlike the constants above it is not final.
	 */
	public int SELECTED = 0;

	public int selected;

	public SystemInfos(Context context) {
		this.context = context;
	}

	/**
	 * for debug infomation
	 */
	private void showPreferencesForDebug() {
		// Logs every entry of the systemSetting preferences at debug level.
		SharedPreferences prefer = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		Map<String, ?> entries = prefer.getAll();
		if (!entries.isEmpty()) {
			Iterator<?> iter = entries.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, ?> entry = (Map.Entry<String, ?>) iter.next();
				Log.d(TAG, "property " + entry.getKey() + " is " + entry.getValue());
			}
		}
	}

	public void init() {

		SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		apType = preferences.getString("APN", "internet");
		// The default server comes from the serverIP string resource.
		String defaultServer = context.getResources().getString(R.string.serverIP);
		server = preferences.getString("server", defaultServer);
		cachePageCount = preferences.getInt("cachePageCount", CACHE_PAGE_COUNT);
		downCapa = preferences.getInt("downCapa", DOWN_CAPA);
		subSectionSize = preferences.getInt("subSectionSize", SUB_SECTION_SIZE);
		wapOrWeb = preferences.getInt("wapOrWeb", WAP_OR_WEB);
		lowColor = preferences.getInt("lowColor", LOW_COLOR);
		rowSpan = preferences.getInt("rowSpan", ROW_SPAN);
		int width = WebClient.width;
		Log.i(TAG, "client width is " + width);
		// Tiers by width in pixels, each tier six points larger than the one before: e.g. width
		// 400 falls in the 480 tier and gives 35, 29 and 23.
		if (width <= 240) {
			FONT_SIZE_BIG = 23;
			FONT_SIZE = 17;
			FONT_SIZE_SMALL = 11;
		} else if (width <= 320) {
			FONT_SIZE_BIG = 29;
			FONT_SIZE = 23;
			FONT_SIZE_SMALL = 17;
		} else if (width <= 480) {
			FONT_SIZE_BIG = 35;
			FONT_SIZE = 29;
			FONT_SIZE_SMALL = 23;
		} else if (width <= 720) {
			FONT_SIZE_BIG = 41;
			FONT_SIZE = 35;
			FONT_SIZE_SMALL = 29;
		} else if (width <= 1024) {
			FONT_SIZE_BIG = 47;
			FONT_SIZE = 41;
			FONT_SIZE_SMALL = 35;
		} else {
			FONT_SIZE_BIG = 53;
			FONT_SIZE = 47;
			FONT_SIZE_SMALL = 41;
		}
		// A stored size below the tier's normal size is raised to it, e.g. a stored 25 on that
		// 400-wide screen becomes 29.
		fontSize = preferences.getInt("fontSize", FONT_SIZE);
		if (fontSize < FONT_SIZE) {
			fontSize = FONT_SIZE;
		}
		isSaveLoginPass = preferences.getBoolean("isSaveLoginPass",
				IS_SAVE_LOGIN_PASS);
		isAutoLogin = preferences.getBoolean("isAutoLogin", IS_AUTO_LOGIN);
		downZip = preferences.getBoolean("beDownZip", IS_DOWNZIP);
		beEncrypt = preferences.getBoolean("beEncrypt", BE_ENCRYPT);
		loginName = preferences.getString("loginName", LOGIN_NAME);
		loginPassword = preferences.getString("loginPassword", LOGIN_PASSWORD);
		// An empty stored value means no password was saved. Above JELLY_BEAN the context-based
		// CryptTools.decrypt is used, matching saveLoginInfo; if decryption throws, the error is
		// logged and loginPassword keeps the stored text.
		if (!"".equals(loginPassword)) {
			try {
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
					loginPassword = CryptTools.decrypt(context, loginPassword);
				} else {
					Log.d(TAG, "need not to use sandbox");
					loginPassword = CryptTools.decrypt(loginPassword);
				}
			} catch (Exception e) {
				Log.e(TAG, "decrypt password error, " + e.toString());
			}

		}
		moa_arear = preferences.getString("moa_arear", "");
		moa_practice = preferences.getString("moa_practice", "");
		lockPassword = preferences.getString("lockPassword", LOCK_PASSWORD);
		selected = preferences.getInt("selected", SELECTED);
		practices = getPracticeInfo();
		curArear = preferences.getString("cur_arear", "");
		// mediaType is not read from preferences; every init sets it to this fixed list.
		mediaType = "audio/x-tone-seq,audio/x-wav,audio/midi,audio/sp-midi,image/gif,video/mpeg,video/vnd.sun.rgb565,image/jpeg,image/png";
	}

	/**
	 * 
	 * Save the system settings
	 * 
	 */
	public void saveSystemSetting() {

		// Writes the general settings only; login data, selected and practice data are written by
		// their own methods.
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).edit();
		editor.putString("APN", apType);
		editor.putString("server", server);
		editor.putInt("cachePageCount", cachePageCount);
		editor.putInt("downCapa", downCapa);
		editor.putInt("subSectionSize", subSectionSize);
		editor.putInt("wapOrWeb", wapOrWeb);
		editor.putInt("lowColor", lowColor);
		editor.putInt("rowSpan", rowSpan);
		editor.putInt("fontSize", fontSize);
		editor.putString("lockPassword", lockPassword);
		editor.putBoolean("isSaveLoginPass", isSaveLoginPass);
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.putBoolean("beEncrypt", beEncrypt);
		editor.putBoolean("beDownZip", downZip);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * 
	 * Save the APN setting
	 * 
	 */
	public void saveApn() {

		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).edit();
		editor.putString("APN", apType);
		editor.commit();
	}

	/**
	 * 
	 * Restore the default system settings
	 * 
	 */
	public void recoverySystemSetting() {

		// Resets the fields to the defaults and writes them, including selected, but leaves
		// loginName, loginPassword and the practice keys as they are. fontSize takes the FONT_SIZE
		// chosen by the last init.
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).edit();
		apType = "internet";
		server = context.getResources().getString(R.string.serverIP);
		cachePageCount = CACHE_PAGE_COUNT;
		downCapa = DOWN_CAPA;
		subSectionSize = SUB_SECTION_SIZE;
		wapOrWeb = WAP_OR_WEB;
		lowColor = LOW_COLOR;
		rowSpan = ROW_SPAN;
		fontSize = FONT_SIZE;
		lockPassword = LOCK_PASSWORD;
		isSaveLoginPass = IS_SAVE_LOGIN_PASS;
		isAutoLogin = IS_AUTO_LOGIN;
		beEncrypt = BE_ENCRYPT;
		downZip = IS_DOWNZIP;
		selected = SELECTED;
		editor.putString("APN", apType);
		editor.putString("server", server);
		editor.putInt("cachePageCount", cachePageCount);
		editor.putInt("downCapa", downCapa);
		editor.putInt("subSectionSize", subSectionSize);
		editor.putInt("wapOrWeb", wapOrWeb);
		editor.putInt("lowColor", lowColor);
		editor.putInt("rowSpan", rowSpan);
		editor.putInt("fontSize", fontSize);
		editor.putString("lockPassword", lockPassword);
		editor.putBoolean("isSaveLoginPass", isSaveLoginPass);
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.putBoolean("beEncrypt", beEncrypt);
		editor.putBoolean("beDownZip", downZip);
		editor.putInt("selected", selected);
		editor.commit();
	}

	/**
	 * Save the login information
	 */
	public void saveLoginInfo() {
		// loginName is stored on every call and the password only when isSaveLoginPass is set;
		// otherwise the loginPassword key keeps what it held before.
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).edit();
		editor.putString("loginName", loginName);
		if (isSaveLoginPass) {
			try {
				String encryptText = "";
				// The SDK check must match init so that the stored text is decrypted by the same
				// CryptTools variant; if encryption throws, no password is written but the other
				// keys are still committed.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
					encryptText = CryptTools.encrypt(context, loginPassword);
				} else {
					Log.d(TAG, "need not to use sandbox");
					encryptText = CryptTools.encrypt(loginPassword);
				}
				editor.putString("loginPassword", encryptText);
			} catch (Exception e) {
				Log.e(TAG, "encrypt password error, " + e.toString());
			}
		}
		editor.putString("moa_arear", moa_arear);
		editor.putString("moa_practice", moa_practice);
		editor.putBoolean("isSaveLoginPass", isSaveLoginPass);
		editor.putBoolean("isAutoLogin", isAutoLogin);
		editor.putInt("selected", selected);
		editor.commit();
	}

	public void savePracticeInfo(String[][] practices) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).edit();
		// Row i is stored as practice_0i and practice_1i, e.g. row 2 as practice_02 and
		// practice_12, with the count in practice_length; each row needs at least two elements.
		// cur_arear is taken from the field, not from the argument.
		editor.putInt("practice_length", practices.length);
		for (int i = 0; i < practices.length; i++) {
			editor.putString("practice_0" + i, practices[i][0]);
			editor.putString("practice_1" + i, practices[i][1]);
		}
		editor.putString("cur_arear", curArear);
		editor.commit();
	}

	private String[][] getPracticeInfo() {
		SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		// With no stored count the result is an empty array; missing entries read as empty
		// strings.
		int len = preferences.getInt("practice_length", 0);
		String[][] ret = new String[len][2];
		for (int i = 0; i < len; i++) {
			ret[i][0] = preferences.getString("practice_0" + i, "");
			ret[i][1] = preferences.getString("practice_1" + i, "");
		}
		return ret;

	}

	/**
	 * Reads from the systemValue file rather than systemSetting; returns an empty string when the
	 * key is absent.
	 */
	public String getSN() {
		SharedPreferences preferences = context.getSharedPreferences(
				SETTING_VALUE, Context.MODE_PRIVATE);
		return preferences.getString("SN", "");
	}

	public String getHaInfo() {
		SharedPreferences prefer = context.getSharedPreferences(SETTING_VALUE,
				Context.MODE_PRIVATE);
		return prefer.getString("HaInfo", "");
	}

	public void setHaInfo(String info) {
		SharedPreferences.Editor sfedit = context.getSharedPreferences(SETTING_VALUE,
				Context.MODE_PRIVATE).edit();
		sfedit.putString("HaInfo", info);
		sfedit.commit();
	}

	/**
	 * Uses a preferences file named after the namespace plus an underscore, e.g. ns becomes ns_,
	 * keyed by a fixed command URL; returns an empty string when no time is stored.
	 */
	public String getUpdateTime(String webnamespase) {
		String filename = webnamespase + "_";
		SharedPreferences sf = context.getSharedPreferences(filename,
				Context.MODE_APPEND);
		String temp = "http://command/command=startpage_login_updatetime";
		String r = sf.getString(temp, "");
		return (r == null ? "" : r);
	}

	/**
	 * Returns null for a null list and an empty array for an empty one; the pairs follow the list
	 * order.
	 */
	public NameValuePair[] getPageContrlData(Vector formList) // 输入页面表单信息，然后提取控件信息
	{
		NameValuePair[] nv = null;
		if (formList != null) {
			Vector vectnv = new Vector(formList.size());
			for (Enumeration e = formList.elements(); e.hasMoreElements();) {
				HtmlFormControl hfc = (HtmlFormControl) e.nextElement();
				if (hfc instanceof HtmlSelect) {
					int i = 0;
					// For a single-choice select, the current selected index is written back
					// through setSelectedIndex before its options are read.
					if (!((HtmlSelect) hfc).multiple) {
						((HtmlSelect) hfc)
								.setSelectedIndex(((HtmlSelect) hfc)
										.getSelectedIndex());
					}
					// Every option adds one pair under the select's controlID: its index if
					// selected, otherwise empty. E.g. three options with the second selected give
					// "", "1", "".
					for (Enumeration h = ((HtmlSelect) hfc).optionList
							.elements(); h.hasMoreElements(); i++) {
						HtmlOption hof = (HtmlOption) (h.nextElement());
						if (hof.isSelected) {
							vectnv.addElement(new NameValuePair(
									hfc.controlID, "" + i));
						} else {
							vectnv.addElement(new NameValuePair(
									hfc.controlID, ""));
						}
					}
				} else {
					String name = hfc.getName();
					String value = hfc.getValue();
					// E.g. control f1 named clientAction with value f1.save adds no pair.
					if (name != null && name.equals("clientAction")
							&& (value != null)
							&& (value.startsWith(hfc.controlID + "."))) { // 以控件ID开头的clientAction值在这里去除
						continue;
					}
					if ((hfc instanceof HtmlCheckbox)
							|| (hfc instanceof HtmlRadio)) { // 选中和未选中用不同的值提交
						vectnv.addElement(new NameValuePair(
								hfc.controlID,
								hfc.isChecked() ? "check" : "uncheck"));
					} else {
						// Other controls submit their current value under controlID, not under
						// their name.
						vectnv.addElement(new NameValuePair(
								hfc.controlID,
								hfc.getValue()));
					}
				}
			} // for

			// copyInto fills an array sized exactly to the collected pairs.
			nv = new NameValuePair[vectnv.size()];
			vectnv.copyInto(nv);

			return nv;
		} else {
			return nv;
		}
	}
}
