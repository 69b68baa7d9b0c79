package com.belnerel.moa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belnerel.contact.ContactAPI;
import com.belnerel.contact.io.OutVcard;
import com.belnerel.download.DownLoading;
import com.belnerel.download.FileUtils;
import com.belnerel.entry.CommonTools;
import com.belnerel.filebrowser.FileBrowserIntent;
import com.belnerel.entry.PageEntry;
import com.belnerel.entry.SystemInfos;
import com.belnerel.http.HttpBean;
import com.belnerel.moa.web.AccessHead;
import com.belnerel.moa.web.Common;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.CustomClickListener;
import com.belnerel.ui.CustomSpinner;
import com.belnerel.ui.LoadingPage;
import com.belnerel.ui.MyScrollView;
import com.belnerel.ui.TextInputView;
import com.belnerel.ui.WebPage;
import com.belnerel.upload.ContactUploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import oms.dataconnection.helper.v15.QueryApGroup;

import org.apache.http.client.methods.HttpGet;

public class WebClient extends MIDlet {
	public static final int alertID = 3;
	public static final int LOGIN_ERROR = 4;
	public TextView topRegion;
	public Button forwardMenu;
	public Button homeMenu;
	public Button backMenu;
	private ImageView refreshMenu;
	private ImageView settingMenu;
	private ImageView exitMenu;
	private ImageView logoutMenu;
	private ImageView pageinfoMenu;
	private ImageView downloadMenu;
	private ImageView aboutMenu;
	private ImageView openUrlMenu;
	private Button moreMenu;
	private static boolean popMenu = false;
	public Handler handler = new Handler();
	private boolean inSystemSetting = false;
	private boolean inLock = false;
	private boolean fromLogin = false;
	private String tmpChoosedApn;
	private AbsoluteLayout.LayoutParams popMenuLayoutParams;
	private AbsoluteLayout popMenuLayout;
	public AbsoluteLayout windowLayout;
	public MyScrollView deepLevelScrollView;
	public HttpBean httpBean;
	LoadingPage loading;
	private View.OnClickListener hideClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideSoftInput(v);
		}
	};

	public String loginErrorMess = "";
	public String loginErrorTitle = "";
	/** The file field waiting for FileBrowserIntent's answer (request code 1). */
	private TextInputView uploadFileInput;

	@Override
	protected void destroyApp(boolean arg0)  {

	}

	@Override
	protected void pauseApp() {

	}
	@Override
	protected void startApp()  {
		Log.e("start", "**********START*******");
		instance = this;
		YXTActivityManager.activityList.add(this);

		loading = new LoadingPage(this, handler);
		setContentView(loading);

		Thread t = new Thread(loading);
		t.start();

		PageEntry.HISTORY_TMP_PATH = getFilesDir().getPath() + "/his";
		FileUtils.delFolder(PageEntry.HISTORY_TMP_PATH);
	}

	public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
	}


	public void initWebPage(int width, int height){
		this.width = width;
		this.height = height;
		webPage = new WebPage(this);
		webPage.initPage(width, height);
		topRegion = new TextView(this);
	}

	public void showWebPage(int loginViewId, boolean login){
		if(deepLevelScrollView == null) {
			deepLevelScrollView = new MyScrollView(this);
			deepLevelScrollView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			deepLevelScrollView.setFillViewport(true);
		}else {
			deepLevelScrollView.removeAllViews();
		}
		if(deepLevelScrollView.webPage == null) {
			deepLevelScrollView.setWebPage(webPage);
		}


		if(windowLayout == null) {
			windowLayout = new AbsoluteLayout(this);
		} else {
			windowLayout.removeAllViews();
		}

		webPage.resetPage(null, null);
		webPage.resetLayoutHeight(webPage.screenHeight);
		webPage.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		windowLayout.addView(webPage);
		deepLevelScrollView.addView(windowLayout);

		View loginPage = LayoutInflater.from(this).inflate(loginViewId, null);
		webPage.addChildView(loginPage, 0, 0, webPage.screenWidth, webPage.screenHeight);

		setContentView(deepLevelScrollView);
		//具体初始化登录页面的选项
		showLoginPage(login);
	}

	public void showWholePage() {
		windowLayout.removeAllViews();
		Drawable drawable = this.getResources().getDrawable(R.drawable.title);
		int topH = drawable.getMinimumHeight();
		topRegion.setBackgroundDrawable(drawable);
		topRegion.setTextColor(0xfffefefe);
		topRegion.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		AbsoluteLayout.LayoutParams topLParam = new AbsoluteLayout.LayoutParams(width, topH, 0, 0);

		webPage.reLayout();

		drawable = this.getResources().getDrawable(R.drawable.menu);
		int menuH = drawable.getMinimumHeight();
		AbsoluteLayout.LayoutParams pageLParam = new AbsoluteLayout.LayoutParams(width, height-topH-menuH, 0, topH);

		windowLayout.addView(topRegion, topLParam);
		webPage.resetLayoutHeight(pageLParam.height);
		windowLayout.addView(webPage, pageLParam);

		appenMenu();
	}

	private void appenMenu(){
		AbsoluteLayout menuLayout = new AbsoluteLayout(this);
		Drawable drawable = this.getResources().getDrawable(R.drawable.menu);
		int h = drawable.getMinimumHeight();
		menuLayout.setBackgroundDrawable(drawable);
		AbsoluteLayout.LayoutParams menuLayoutParam = new AbsoluteLayout.LayoutParams(width, h, 0, height-h);

		int menuIconW = this.getResources().getDrawable(R.drawable.homeoff).getMinimumWidth();

		homeMenu = new Button(this);
		homeMenu.setBackgroundResource(R.drawable.homeoff);
		homeMenu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0)  {
				operMenu();
					webPage.goStartPage();
			}
		});
		homeMenu.setClickable(false);

		backMenu = new Button(this);
		//前进后退
		if (webPage.entry.curCachePage > 0) {
			backMenu.setBackgroundResource(R.drawable.back_btton);
		} else {
			backMenu.setBackgroundResource(R.drawable.backoff);
			backMenu.setClickable(false);
		}

		backMenu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
					operMenu();
					webPage.go(-1);
			}
		});

		forwardMenu = new Button(this);
		if (webPage.entry.curCachePage < webPage.entry.restPages-1) {
			forwardMenu.setBackgroundResource(R.drawable.forward_btton);
		} else {
			forwardMenu.setBackgroundResource(R.drawable.forwardoff);
			forwardMenu.setClickable(false);
		}

		forwardMenu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
					operMenu();
					webPage.go(1);
			}
		});

		//更多
		moreMenu = new Button(this);
		moreMenu.setBackgroundResource(R.drawable.more);
		moreMenu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
					if(!popMenu) {
						moreMenu.setBackgroundResource(R.drawable.more_pressed);
						windowLayout.addView(popMenuLayout, popMenuLayoutParams);
						popMenu = true;
					} else {
						moreMenu.setBackgroundResource(R.drawable.more);
						windowLayout.removeViewAt(3);
						popMenu = false;
					}

			}
		});

		//四个图标之间平分剩余宽度作为间隔
		int boaderW = (width - menuIconW*4)/5;
		if(boaderW < 0) {
			boaderW = 0;
		}
		menuLayout.addView(homeMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, boaderW, 1));
		menuLayout.addView(backMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, boaderW*2+menuIconW, 1));
		menuLayout.addView(forwardMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, boaderW*3+menuIconW*2, 1));
		if("true".equals(this.getString(R.string.is_dev))) {
			final Button browser = new Button(this);
			browser.setBackgroundResource(R.drawable.open_url);
			browser.setOnTouchListener(new Button.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						browser.setBackgroundResource(R.drawable.open_url_pressed);
						openURL();
						handled = true;
						break;
					case MotionEvent.ACTION_UP:
						browser.setBackgroundResource(R.drawable.open_url);
						handled = true;
						break;
					}
					return handled;
				}
			});
			menuLayout.addView(browser, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, boaderW*4+menuIconW*3, 1));
		}else{
			menuLayout.addView(moreMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, boaderW*4+menuIconW*3, 1));
		}


		windowLayout.addView(menuLayout, menuLayoutParam);

		initPopMenu(h);
	}

	/**
	 * 弹出菜单
	 *菜单包括 刷新， 设置， 打开网址， 属性， 下载， 关于， 注销， 退出
	 */
	private void initPopMenu(int menuBarH){


		popMenuLayout = new AbsoluteLayout(this);
		Drawable drawable = this.getResources().getDrawable(R.drawable.popmenubg);
		int h = drawable.getMinimumHeight();
		popMenuLayout.setBackgroundDrawable(drawable);
		popMenuLayoutParams = new AbsoluteLayout.LayoutParams(width-2, h, 1, height-menuBarH-h);
		int menuBackW = width-2;

		drawable = this.getResources().getDrawable(R.drawable.refresh);
		int menuIconW = drawable.getMinimumWidth();
		int menuIconH = drawable.getMinimumHeight();

		refreshMenu = new ImageView(this);
		refreshMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.refresh));
		refreshMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
					refreshMenu.setImageDrawable(getResources().getDrawable(R.drawable.refresh_pressed));
						handler.post(new Runnable(){
							public void run() {
								operMenu();
								refresh();
						}});
			}
		});

		settingMenu = new ImageView(this);
		settingMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.setting));
		settingMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
						settingMenu.setImageDrawable(getResources().getDrawable(R.drawable.setting_pressed));
						handler.post(new Runnable(){
							public void run() {
								operMenu();
								WebClient.this.setTitle(WebClient.this.getResources().getString(R.string.app_name));
								changeTabbedSetPage(R.layout.set, false);
								}});
			}
		});

		openUrlMenu = new ImageView(this);
		openUrlMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.open_url));
		openUrlMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				openUrlMenu.setImageDrawable(getResources().getDrawable(R.drawable.open_url_pressed));
					handler.post(new Runnable(){
						public void run() {
							operMenu();
							openURL();
					}});
			}
		});

		pageinfoMenu = new ImageView(this);
		pageinfoMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.pageinfo));
		pageinfoMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
					pageinfoMenu.setImageDrawable(getResources().getDrawable(R.drawable.pageinfo_pressed));
					handler.post(new Runnable(){
						public void run() {
							operMenu();
							new AlertDialog.Builder(WebClient.this)
							.setTitle("页面属性")
							.setMessage("链接URL:\n"+webPage.entry.currentURI)
							.setPositiveButton("确定", null)
							.create().show();
					}});
			}
		});

		downloadMenu = new ImageView(this);
		downloadMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.download));
		downloadMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
					downloadMenu.setImageDrawable(getResources().getDrawable(R.drawable.download_pressed));
					handler.post(new Runnable(){
						public void run() {
							operMenu();
							if (timeout != null) {
								timeout.cancel();
								timeout = null;
							}
							Intent intent = new Intent(webPage.context,DownLoading.class);
							startActivity(intent);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					}});
			}
		});

		aboutMenu = new ImageView(this);
		aboutMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.about));
		aboutMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				aboutMenu.setImageDrawable(getResources().getDrawable(R.drawable.about_pressed));
					handler.post(new Runnable(){
						public void run() {
							operMenu();
							new AlertDialog.Builder(WebClient.this)
							.setTitle("版本信息")
							.setMessage("名称:"+WebClient.this.getResources().getString(R.string.app_name)+"\n"+
									WebClient.this.getResources().getString(
													R.string.version))

							.setPositiveButton("确定", null)
							.create().show();
					}});
			}
		});


		logoutMenu = new ImageView(this);
		logoutMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.logout));
		logoutMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				logoutMenu.setImageDrawable(getResources().getDrawable(R.drawable.logout_pressed));
					handler.post(new Runnable(){
						public void run() {
							operMenu();
							logoutApp();
					}});
			}
		});

		exitMenu = new ImageView(this);
		exitMenu.setImageDrawable(this.getResources().getDrawable(R.drawable.exit));
		exitMenu.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View arg0) {
				exitMenu.setImageDrawable(getResources().getDrawable(R.drawable.exit_pressed));
				handler.post(new Runnable(){
					public void run() {
							operMenu();
							quitApp();
					}});
			}
		});

		int colSpan = (menuBackW - menuIconW*4)/5;

		if("true".equals(this.getString(R.string.is_dev))) {
			int curX = colSpan;
			popMenuLayout.addView(refreshMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  curX, 5));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(settingMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, 5));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(openUrlMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, 5));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(pageinfoMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, 5));

			curX = colSpan;
			popMenuLayout.addView(downloadMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  curX, menuIconH+10));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(aboutMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, menuIconH+10));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(logoutMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, menuIconH+10));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(exitMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, menuIconH+10));
		}else{
			int curX = colSpan;
			popMenuLayout.addView(refreshMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  curX, 5));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(settingMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, 5));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(pageinfoMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, 5));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(downloadMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, 5));

			curX = colSpan;
			popMenuLayout.addView(aboutMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, menuIconH+10));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(logoutMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, menuIconH+10));
			curX += menuIconW+colSpan;
			popMenuLayout.addView(exitMenu, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, curX, menuIconH+10));
		}
	}

	/**
	 * 关闭弹出菜单后图片回复
	 */
	public void operMenu() {
			if (popMenu) {
				if (moreMenu != null) {
					moreMenu.setBackgroundResource(R.drawable.more);
					refreshMenu.setImageDrawable(getResources().getDrawable(R.drawable.refresh));
					settingMenu.setImageDrawable(getResources().getDrawable(R.drawable.setting));
					if("true".equals(this.getString(R.string.is_dev))) {
						openUrlMenu.setImageDrawable(getResources().getDrawable(R.drawable.open_url));
					}
					pageinfoMenu.setImageDrawable(getResources().getDrawable(R.drawable.pageinfo));
					downloadMenu.setImageDrawable(getResources().getDrawable(R.drawable.download));
					aboutMenu.setImageDrawable(getResources().getDrawable(R.drawable.about));
					logoutMenu.setImageDrawable(getResources().getDrawable(R.drawable.logout));
					exitMenu.setImageDrawable(getResources().getDrawable(R.drawable.exit));
				}
				windowLayout.removeViewAt(3);
				popMenu = false;
			}
	}

	public void setTopRegion(String title) {
		if(topRegion != null){
			Font f = Font.getFont(32, 0, (int)topRegion.getTextSize());
			topRegion.setText(CommonTools.getReText(width, title, f));
			topRegion.postInvalidate();
		}
	}


	public void showLoginPage(boolean isLoginLoad) {

		final Button login = (Button) webPage.findViewById(R.id.login);
		final Button set = (Button) webPage.findViewById(R.id.set);
		final SystemInfos systemSetting = webPage.info;
		if(systemSetting.isAutoLogin && isLoginLoad) {
			login(systemSetting);
		}
		final EditText nameEdit = (EditText) webPage.findViewById(R.id.login_name);
		nameEdit.setText(systemSetting.loginName);
		final EditText passEdit = (EditText) webPage.findViewById(R.id.login_password);
		if(systemSetting.isSaveLoginPass) {
			passEdit.setText(systemSetting.loginPassword);
		}
		final CustomSpinner arear_sp = (CustomSpinner) webPage.findViewById(R.id.login_province);
		String[] arears = new String[Common.getInstance().moa_area.length];
		int selected = 0;
		for(int i = 0;i<arears.length;i++) {
			arears[i] = Common.getInstance().moa_area[i][0];
			if(Common.getInstance().moa_area[i][1].equals(systemSetting.moa_arear)) {
				selected = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arears);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		arear_sp.setAdapter(adapter);
		arear_sp.setSelection(selected);

		arear_sp.setOnCustomClickListener(new CustomClickListener() {
			public void onClick(int which) {
				int se = arear_sp.getSelectedItemPosition();
				if(se != which){
					Spinner practice_sp = (Spinner) webPage.findViewById(R.id.login_practice);
					refreshPracticeView(systemSetting, which, practice_sp);
				}
			}
		});
		final Spinner practice_sp = (Spinner) webPage.findViewById(R.id.login_practice);
		int se = arear_sp.getSelectedItemPosition();
		refreshPracticeView(systemSetting, se, practice_sp);

		final ImageView practice_refresh = (ImageView)webPage.findViewById(R.id.refresh_practice);
		practice_refresh.setOnTouchListener(new ImageView.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					int se = arear_sp.getSelectedItemPosition();
					String arear = Common.getInstance().moa_area[se][1];
							doPracticeRefresh(arear);
					break;
				}
				return true;
			}
		});

		final CheckBox passCheckBox = (CheckBox) webPage.findViewById(R.id.save_password);
		passCheckBox.setChecked(systemSetting.isSaveLoginPass);
		passCheckBox.setOnClickListener(hideClickListener);

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tmpName = nameEdit.getText().toString();
				if("".equals(tmpName)){
					createAlarmDialog(R.string.login_name_null).show();
					nameEdit.requestFocus();
				}else {
					String tmpPass = passEdit.getText().toString();
					if("".equals(tmpPass)) {
						createAlarmDialog(R.string.login_pass_null).show();
						passEdit.requestFocus();
					}else {
						systemSetting.loginName = tmpName;
						systemSetting.loginPassword = tmpPass;
						int se = arear_sp.getSelectedItemPosition();
						systemSetting.moa_arear = Common.getInstance().moa_area[se][1];
						se = practice_sp.getSelectedItemPosition();
						String[][] pracs = Common.getInstance().moa_practice;
						if(systemSetting.moa_arear.equals(systemSetting.curArear)) {
							pracs = systemSetting.practices;
						}

						systemSetting.moa_practice = pracs[se][1];
						if(passCheckBox.isChecked()) {
							systemSetting.isSaveLoginPass = true;
						} else {
							systemSetting.isSaveLoginPass = false;
						}
						systemSetting.saveLoginInfo();
						login(systemSetting);
					}
				}
			}
		});

		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						changeTabbedSetPage(R.layout.set, true);
			}
		});
		final Button browser = (Button) webPage.findViewById(R.id.webbrowser);
		browser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openURL();
			}
		});
		if("true".equals(this.getString(R.string.is_dev))) {
			browser.setVisibility(View.VISIBLE);
		}else{
			browser.setVisibility(View.GONE);
		}
	}

	private void refreshPracticeView(final SystemInfos systemSetting, int which, final Spinner practice_sp) {
		String[][] pracs = Common.getInstance().moa_practice;
		String[] arears = new String[Common.getInstance().moa_practice.length];
		String area = Common.getInstance().moa_area[which][1];
		if (area.equals(webPage.info.curArear)) {
			arears = new String[webPage.info.practices.length];
			pracs = webPage.info.practices;
		}
		int selected = 0;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arears);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		practice_sp.setAdapter(adapter);

		for(int i = 0;i<arears.length;i++) {

			arears[i] = pracs[i][0];
			if(pracs[i][1].equals(systemSetting.moa_practice)) {
				selected = i;
			}
		}
		practice_sp.setSelection(selected);
	}
	protected void doPracticeRefresh(String arear) {
		webPage.info.curArear = arear;
		Vector<NameValuePair> vector = new Vector<NameValuePair>();
		vector.addElement(new NameValuePair("province", arear));
		vector.addElement(new NameValuePair("clientAction", "login.click"));
		vector.addElement(new NameValuePair("refresh", "refresh"));

		NameValuePair pairs[] = new NameValuePair[vector.size()];
		vector.copyInto(pairs);
		webPage.entry.currentURI = "http://command/command=businessupdate";
		webPage.setUrlRef();
		webPage.start("http://command/command=businessupdate", "post", null, pairs, null, false, true, true, false, false, webPage.info.server, webPage.info.model, "_self", null);
	}

	private void login(SystemInfos systemSetting) {
		String name = systemSetting.loginName;
		// 用户名后附加省份编号
		if (systemSetting.moa_arear != null && !systemSetting.moa_arear.equals("")) {
			name =  name.concat("@").concat(systemSetting.moa_arear);
		}
		Vector<NameValuePair> vector = new Vector<NameValuePair>();
		vector.addElement(new NameValuePair("name", name));
		vector.addElement(new NameValuePair("pass", systemSetting.loginPassword));
		vector.addElement(new NameValuePair("moa_practice", systemSetting.moa_practice));
		vector.addElement(new NameValuePair("clientAction", "login.click"));
		vector.addElement(new NameValuePair("clienttype", webPage.getClientType()));

		String releaseID = this.getString(R.string.releaseID);
		if(releaseID != null && !"".equals(releaseID)){
			vector.addElement(new NameValuePair("releaseID", releaseID));
		}
		vector.addElement(new NameValuePair("imei", getDeviceId_2()));

		vector.addElement(new NameValuePair("updatetime",systemSetting.getUpdateTime(name)));

		NameValuePair pairs[] = new NameValuePair[vector.size()];
		vector.copyInto(pairs);
		webPage.entry.clientID = systemSetting.getSN();

		webPage.entry.currentURI = "http://command/command=startpage_login";
		webPage.setUrlRef();
		webPage.start("http://command/command=startpage_login", "post", null, pairs, null, false, true, true, false, false, webPage.info.server, webPage.info.model, "_self", null);
	}

	public void changeSetPage(final int layoutId, final boolean fromLogin1) {
		if (timeout != null) {
			timeout.cancel();
			timeout = null;
		}
		if (fromLogin1) {
			fromLogin = true;
		}
		inSystemSetting = true;
		setContentView(R.layout.set_);

		final SystemInfos systemSetting = webPage.info;
		tmpChoosedApn = systemSetting.apType;
		final EditText serverPort = (EditText) this.findViewById(R.id.setting_serverIP);
		serverPort.setText(systemSetting.server);
		final Spinner imgType = (Spinner) findViewById(R.id.setting_img);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"无图","微缩","低彩","标准","全彩"});
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		imgType.setAdapter(adapter);
		imgType.setSelection(systemSetting.lowColor);

		final EditText fontSizeEdit = (EditText) this.findViewById(R.id.setting_fontSize);
		fontSizeEdit.setText(Integer.toString(systemSetting.fontSize));
		fontSizeEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				try{
					if(Integer.parseInt(s.toString()) > 80) {
						fontSizeEdit.setText("80");
						Toast.makeText(WebClient.this, "字体大小设置上限80", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e) {
					Log.e(WebClient.class.getName(), e.getMessage());
				}
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

		});
		final CheckBox passCheckBox = (CheckBox) findViewById(R.id.setting_savePassword);
		passCheckBox.setChecked(systemSetting.isSaveLoginPass);
		passCheckBox.setOnClickListener(hideClickListener);

		final CheckBox autoLoginCheckBox = (CheckBox) findViewById(R.id.setting_autoLogin);
		autoLoginCheckBox.setChecked(systemSetting.isAutoLogin);
		autoLoginCheckBox.setOnClickListener(hideClickListener);

		final CheckBox encrypt = (CheckBox) findViewById(R.id.setting_encrypt);
		encrypt.setChecked(systemSetting.beEncrypt);
		encrypt.setOnClickListener(hideClickListener);

				final CheckBox downZip = (CheckBox) findViewById(R.id.setting_down_zip);
				downZip.setChecked(systemSetting.downZip);
				downZip.setOnClickListener(hideClickListener);


		final Button saveBt = (Button) findViewById(R.id.save_bt);

		final Button defaultBt = (Button) findViewById(R.id.default_bt);
		final Button backBt = (Button) findViewById(R.id.back_bt);

		final Button advance = (Button) findViewById(R.id.advance_bt);

		saveBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
				int fontSize;
				try {
					fontSize = Integer.parseInt(fontSizeEdit.getEditableText().toString());
					if(fontSize < 5 || fontSize > 100) {
						createAlarmDialog(R.string.alarm_fontsize_out).show();
						fontSizeEdit.requestFocus();
						return;
					}
				}catch(NumberFormatException ex) {
					createAlarmDialog(R.string.alarm_fontsize_out).show();
					fontSizeEdit.requestFocus();
					return;
				}
				systemSetting.server = serverPort.getText().toString();
				systemSetting.fontSize = fontSize;
				systemSetting.lowColor = imgType.getSelectedItemPosition();

				if(passCheckBox.isChecked()) {
					systemSetting.isSaveLoginPass = true;
				} else {
					systemSetting.isSaveLoginPass = false;
				}
				if(autoLoginCheckBox.isChecked()) {
					systemSetting.isAutoLogin = true;
				} else {
					systemSetting.isAutoLogin = false;
				}
				if(downZip.isChecked()) {
					systemSetting.downZip = true;
				} else {
					systemSetting.downZip = false;
				}
				if(encrypt.isChecked()) {
					systemSetting.beEncrypt = true;
				} else {
					systemSetting.beEncrypt = false;
				}

				systemSetting.apType = tmpChoosedApn;
				systemSetting.saveSystemSetting();

				createAlarmDialog(R.string.sava_success).show();
				webPage.defaultFont = Font.getFont(fontSize);
				webPage.reLayout();

					hideSoftInput(v);
					inSystemSetting = false;
					if(fromLogin1) {
						showWebPage(R.layout.login, false);
						fromLogin = false;
					} else {
						setContentView(deepLevelScrollView);
						timeoutLock();
					}
			}
		});

		defaultBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
				new AlertDialog.Builder(WebClient.this)
				.setTitle(R.string.alarm_title)
				.setMessage(R.string.confirm_default_setting)
				.setPositiveButton(R.string.confirm_default_setting_yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						systemSetting.recoverySystemSetting();
						changeTabbedSetPage(R.layout.set, fromLogin1);
						if (SystemInfos.CACHE_PAGE_COUNT != systemSetting.cachePageCount) {
								systemSetting.cachePageCount = SystemInfos.CACHE_PAGE_COUNT;
								webPage.reSetCacheSize(SystemInfos.CACHE_PAGE_COUNT);
						}
						webPage.defaultFont = Font.getFont(systemSetting.FONT_SIZE);
						if(!fromLogin1) {
							webPage.reLayout();
						}
			}}).setNegativeButton(R.string.confirm_default_setting_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
 		            }
		 }).create().show();
			}
		});

		backBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						hideSoftInput(v);
						inSystemSetting = false;
						if(fromLogin1) {
							showWebPage(R.layout.login, false);
							fromLogin = false;
						} else {
							setContentView(deepLevelScrollView);
							timeoutLock();
						}
				}
		});

		advance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
					showAdvanceSetting(systemSetting,layoutId,fromLogin1);
			}
		});
	}

	private void showAdvanceSetting(final SystemInfos systemSetting, final int id, final boolean isFromLogin){
		setContentView(R.layout.set_advance);
		final EditText catcheNum = (EditText) this.findViewById(R.id
				.setting_catche);
		catcheNum.setText(String.valueOf(systemSetting.cachePageCount));
		catcheNum.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try{
						int value = Integer.parseInt(catcheNum.getEditableText().toString());
						if(value > -1 && value < 11) {
							return;
						}
					}catch(NumberFormatException ex){
					}
					createAlarmDialog(R.string.alarm_cache_pagecount_out).show();
				}
			}
		});
		final EditText downloadSize = (EditText) findViewById(R.id.setting_download);
		downloadSize.setText(String.valueOf(systemSetting.downCapa));
		downloadSize.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try{
						int value = Integer.parseInt(downloadSize.getEditableText().toString());
						if(value > -1 && value < 301) {
							return;
						}
					}catch(NumberFormatException ex){
					}
					createAlarmDialog(R.string.alarm_downloadsize_out).show();
				}
			}
		});
		final Spinner subSection = (Spinner) findViewById(R.id.setting_download_section);
		String[] s = new String[]{"不分段", "8K", "15K", "25K", "50K", "100K", "200K"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		subSection.setAdapter(adapter);

		int subSectionSelect = 0;
		if(systemSetting.subSectionSize == 8) {
			subSectionSelect = 1;
		} else if(systemSetting.subSectionSize == 15) {
			subSectionSelect = 2;
		} else if(systemSetting.subSectionSize == 25) {
			subSectionSelect = 3;
		} else if(systemSetting.subSectionSize == 50) {
			subSectionSelect = 4;
		} else if(systemSetting.subSectionSize == 100) {
			subSectionSelect = 5;
		} else if(systemSetting.subSectionSize == 200) {
			subSectionSelect = 6;
		}

		subSection.setSelection(subSectionSelect);


		final Spinner browserType = (Spinner) findViewById(R.id.setting_browser_flag);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"wap", "web"});
		adapter1.setDropDownViewResource(android.R.layout.select_dialog_item);
		browserType.setAdapter(adapter1);
		browserType.setSelection(systemSetting.wapOrWeb);

		final Button ok = (Button) findViewById(R.id.advance_ok_bt);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int cachePageCount;
				try {
					cachePageCount = Integer.parseInt(catcheNum.getEditableText().toString());
					if (cachePageCount < 0 || cachePageCount > 10) {
						createAlarmDialog(R.string.alarm_cache_pagecount_out).show();
						catcheNum.requestFocus();
						return;
					}
				}catch(NumberFormatException nex) {
					createAlarmDialog(R.string.alarm_cache_pagecount_out).show();
					catcheNum.requestFocus();
					return;
				}
				if(cachePageCount != systemSetting.cachePageCount) {
					systemSetting.cachePageCount = cachePageCount;
					webPage.reSetCacheSize(cachePageCount);
				}
				
				int maxDownSize;
				try {
					maxDownSize = Integer.parseInt(downloadSize.getEditableText().toString());
					if (maxDownSize < 0 || maxDownSize > 3000) {
						createAlarmDialog(R.string.alarm_downloadsize_out).show();
						downloadSize.requestFocus();
						return;
					}
				} catch (NumberFormatException e) {
					createAlarmDialog(R.string.alarm_downloadsize_out).show();
					downloadSize.requestFocus();
					return;
				}
				systemSetting.downCapa = maxDownSize;

				int id = subSection.getSelectedItemPosition();
				if (id == 1) {
					systemSetting.subSectionSize = 8;
				} else if (id == 2) {
					systemSetting.subSectionSize = 15;
				} else if (id == 3) {
					systemSetting.subSectionSize = 25;
				} else if (id == 4) {
					systemSetting.subSectionSize = 50;
				} else if (id == 5) {
					systemSetting.subSectionSize = 100;
				} else if (id == 6) {
					systemSetting.subSectionSize = 200;
				} else {
					systemSetting.subSectionSize = 0;
				}
				id = browserType.getSelectedItemPosition();
				systemSetting.wapOrWeb = id;

				changeTabbedSetPage(R.layout.set, isFromLogin);
			}
		});

	}


	public void changeTabbedSetPage(final int layoutId, final boolean fromLogin1) {
		if (timeout != null) {
			timeout.cancel();
			timeout = null;
		}
		if (fromLogin1) {
			fromLogin = true;
		}
		inSystemSetting = true;
		setContentView(layoutId);
		final TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(this.getResources().getString(R.string.set_browser)).setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(this.getResources().getString(R.string.set_page)).setContent(R.id.tab2));

		tabHost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
			}
		});
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				hideSoftInput(tabHost);
			}
		});

		final SystemInfos systemSetting = webPage.info;
		tmpChoosedApn = systemSetting.apType;

		final LinearLayout chooseAPN = (LinearLayout) findViewById(R.id.chooseAPN);
		chooseAPN.removeAllViews();
		try {
			String className = "oms.dcm.DataConnectivityConstants";
			Class.forName(className);
			QueryApGroup apGroup = new QueryApGroup(this);
			final String[] types = apGroup.getApGroupTitle();
			if(types != null) {
				HashSet<String> set = new HashSet<String>(Arrays.asList(types));
				final String[] values = new String[set.size()+1];
				values[0] = " ";
				Iterator<String> iter = set.iterator();
				int i = 1;
				int selected = 0;
				while( iter.hasNext()){
					values[i] = iter.next();
					if(values[i].equals(systemSetting.apType)) {
						selected = i;
					}
					i++;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = new Spinner(this);
				spinner.setAdapter(adapter);
				spinner.setSelection(selected);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						tmpChoosedApn = values[position];
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				chooseAPN.addView(spinner, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} catch (ClassNotFoundException cnfe) {
			((LinearLayout)findViewById(R.id.apnTitle)).removeAllViews();
		}



		final EditText serverPort = (EditText) this.findViewById(R.id.setting_serverIP);
		serverPort.setText(systemSetting.server);
		final EditText catcheNum = (EditText) this.findViewById(R.id
				.setting_catche);
		catcheNum.setText(String.valueOf(systemSetting.cachePageCount));
		catcheNum.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try{
						int value = Integer.parseInt(catcheNum.getEditableText().toString());
						if(value > -1 && value < 11) {
							return;
						}
					}catch(NumberFormatException ex){
					}
					createAlarmDialog(R.string.alarm_cache_pagecount_out).show();
				}
			}
		});
		final EditText downloadSize = (EditText) findViewById(R.id.setting_download);
		downloadSize.setText(String.valueOf(systemSetting.downCapa));
		downloadSize.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try{
						int value = Integer.parseInt(downloadSize.getEditableText().toString());
						if(value > -1 && value < 301) {
							return;
						}
					}catch(NumberFormatException ex){
					}
					createAlarmDialog(R.string.alarm_downloadsize_out).show();
				}
			}
		});
		final Spinner subSection = (Spinner) findViewById(R.id.setting_download_section);
		String[] s = new String[7];
		s[0] = "不分段";
		s[1] = "8K";
		s[2] = "15K";
		s[3] = "25K";
		s[4] = "50K";
		s[5] = "100K";
		s[6] = "200K";
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, s);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		subSection.setAdapter(adapter);

		int subSectionSelect = 0;
		if(systemSetting.subSectionSize == 8) {
			subSectionSelect = 1;
		} else if(systemSetting.subSectionSize == 15) {
			subSectionSelect = 2;
		} else if(systemSetting.subSectionSize == 25) {
			subSectionSelect = 3;
		} else if(systemSetting.subSectionSize == 50) {
			subSectionSelect = 4;
		} else if(systemSetting.subSectionSize == 100) {
			subSectionSelect = 5;
		} else if(systemSetting.subSectionSize == 200) {
			subSectionSelect = 6;
		}

		subSection.setSelection(subSectionSelect);


		final Spinner browserType = (Spinner) findViewById(R.id.setting_browser_flag);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"wap", "web"});
		adapter1.setDropDownViewResource(android.R.layout.select_dialog_item);
		browserType.setAdapter(adapter1);
		browserType.setSelection(systemSetting.wapOrWeb);

		final Spinner imgType = (Spinner) findViewById(R.id.setting_img);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"无图","微缩","低彩","标准","全彩"});
		adapter2.setDropDownViewResource(android.R.layout.select_dialog_item);
		imgType.setAdapter(adapter2);
		imgType.setSelection(systemSetting.lowColor);


		final EditText fontSizeEdit = (EditText) this.findViewById(R.id.setting_fontSize);
		fontSizeEdit.setText(Integer.toString(systemSetting.fontSize));
		fontSizeEdit.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				try{
					if(Integer.parseInt(s.toString()) > 80) {
						fontSizeEdit.setText("80");
						Toast.makeText(WebClient.this, "字体大小设置上限80", Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e) {
					Log.e(WebClient.class.getName(), e.getMessage());
				}
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

		});

		final CheckBox passCheckBox = (CheckBox) findViewById(R.id.setting_savePassword);
		passCheckBox.setChecked(systemSetting.isSaveLoginPass);
		passCheckBox.setOnClickListener(hideClickListener);

		final CheckBox autoLoginCheckBox = (CheckBox) findViewById(R.id.setting_autoLogin);
		autoLoginCheckBox.setChecked(systemSetting.isAutoLogin);
		autoLoginCheckBox.setOnClickListener(hideClickListener);

		final CheckBox downZip = (CheckBox) findViewById(R.id.setting_down_zip);
		downZip.setChecked(systemSetting.downZip);
		downZip.setOnClickListener(hideClickListener);

		final CheckBox encrypt = (CheckBox) findViewById(R.id.setting_encrypt);
		encrypt.setChecked(systemSetting.beEncrypt);
		encrypt.setOnClickListener(hideClickListener);

		final EditText lockPassword = (EditText) findViewById(R.id.setting_setting_lock_password);
		lockPassword.setText(String.valueOf(systemSetting.lockPassword));

		final Button saveBt = (Button) findViewById(R.id.save_bt);

		final Button defaultBt = (Button) findViewById(R.id.default_bt);
		final Button backBt = (Button) findViewById(R.id.back_bt);

		saveBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
				int cachePageCount;
				try {
					cachePageCount = Integer.parseInt(catcheNum.getEditableText().toString());
					if (cachePageCount < 0 || cachePageCount > 10) {
						createAlarmDialog(R.string.alarm_cache_pagecount_out).show();
						catcheNum.requestFocus();
						return;
					}
				}catch(NumberFormatException nex) {
					createAlarmDialog(R.string.alarm_cache_pagecount_out).show();
					catcheNum.requestFocus();
					return;
				}
				int maxDownSize;
				try {
					maxDownSize = Integer.parseInt(downloadSize.getEditableText().toString());
					if (maxDownSize < 0 || maxDownSize > 3000) {
						createAlarmDialog(R.string.alarm_downloadsize_out).show();
						downloadSize.requestFocus();
						return;
					}
				} catch (NumberFormatException e) {
					createAlarmDialog(R.string.alarm_downloadsize_out).show();
					downloadSize.requestFocus();
					return;
				}
				int fontSize;
				try {
					fontSize = Integer.parseInt(fontSizeEdit.getEditableText().toString());
					if(fontSize < 5 || fontSize > 100) {
						createAlarmDialog(R.string.alarm_fontsize_out).show();
						fontSizeEdit.requestFocus();
						return;
					}
				}catch(NumberFormatException ex) {
					createAlarmDialog(R.string.alarm_fontsize_out).show();
					fontSizeEdit.requestFocus();
					return;
				}
				systemSetting.server = serverPort.getText().toString();
				if(cachePageCount != systemSetting.cachePageCount) {
					systemSetting.cachePageCount = cachePageCount;
					webPage.reSetCacheSize(cachePageCount);
				}
				systemSetting.downCapa = maxDownSize;
				systemSetting.fontSize = fontSize;

				int id = subSection.getSelectedItemPosition();
				if(id == 1) {
					systemSetting.subSectionSize = 8;
				} else if(id == 2) {
					systemSetting.subSectionSize = 15;
				} else if(id == 3) {
					systemSetting.subSectionSize = 25;
				} else if(id == 4) {
					systemSetting.subSectionSize = 50;
				} else if(id == 5) {
					systemSetting.subSectionSize = 100;
				} else if(id == 6) {
					systemSetting.subSectionSize = 200;
				} else {
					systemSetting.subSectionSize = 0;
				}
				id = browserType.getSelectedItemPosition();
				systemSetting.wapOrWeb = id;

				id = imgType.getSelectedItemPosition();
				systemSetting.lowColor = id;

				if(passCheckBox.isChecked()) {
					systemSetting.isSaveLoginPass = true;
				} else {
					systemSetting.isSaveLoginPass = false;
				}
				if(autoLoginCheckBox.isChecked()) {
					systemSetting.isAutoLogin = true;
				} else {
					systemSetting.isAutoLogin = false;
				}
				if(downZip.isChecked()) {
					systemSetting.downZip = true;
				} else {
					systemSetting.downZip = false;
				}
				if(encrypt.isChecked()) {
					systemSetting.beEncrypt = true;
				} else {
					systemSetting.beEncrypt = false;
				}
				String lpassword = lockPassword.getText().toString();
				if(lpassword != null) {
					systemSetting.lockPassword = lpassword;
				}
				systemSetting.apType = tmpChoosedApn;
				systemSetting.saveSystemSetting();

				createAlarmDialog(R.string.sava_success).show();
				webPage.defaultFont = Font.getFont(fontSize);
				webPage.reLayout();

					hideSoftInput(v);
					inSystemSetting = false;
					if(fromLogin1) {
						showWebPage(R.layout.login, false);
						fromLogin = false;
					} else {
						setContentView(deepLevelScrollView);
						timeoutLock();
					}
			}
		});

		defaultBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
				new AlertDialog.Builder(WebClient.this)
				.setTitle(R.string.alarm_title)
				.setMessage(R.string.confirm_default_setting)
				.setPositiveButton(R.string.confirm_default_setting_yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						systemSetting.recoverySystemSetting();
						changeTabbedSetPage(R.layout.set, fromLogin1);
						if (SystemInfos.CACHE_PAGE_COUNT != systemSetting.cachePageCount) {
							systemSetting.cachePageCount = SystemInfos.CACHE_PAGE_COUNT;
							webPage.reSetCacheSize(SystemInfos.CACHE_PAGE_COUNT);
						}
						webPage.defaultFont = Font.getFont(systemSetting.FONT_SIZE);
						if(!fromLogin1) {
							webPage.reLayout();
						}
					}}).setNegativeButton(R.string.confirm_default_setting_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {}
							}).create().show();
			}
		});

		backBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoftInput(v);
				inSystemSetting = false;
				if(fromLogin1) {
					 showWebPage(R.layout.login, false);
					fromLogin = false;
				} else {
					setContentView(deepLevelScrollView);
					timeoutLock();
				}
			}
		});
	}

	public void chooseAPN() {
		QueryApGroup apGroup = new QueryApGroup(this);
		String[] types = apGroup.getApGroupTitle();
		if(types != null) {
			HashSet<String> set = new HashSet<String>(Arrays.asList(types));
			final String[] values = new String[set.size()+1];
			values[0] = " ";
			int i = 1;
			final RadioGroup group = new RadioGroup(this);
			group.setOrientation(RadioGroup.VERTICAL);
			Iterator<String> iter = set.iterator();
			while( iter.hasNext()){
				values[i] = iter.next();
				RadioButton radio = new RadioButton(this);
				radio.setText(values[i]);
				group.addView(radio);
				if(values[i].equals(webPage.info.apType)) {
					radio.setChecked(true);
				}
				i++;
			}
			View apnView = LayoutInflater.from(this).inflate(R.layout.apn, null);
			ScrollView scrollView= (ScrollView) apnView.findViewById(R.id.apn);
			scrollView.addView(group);

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(apnView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));  //设置Dialog宽度
			dialog.setTitle(R.string.apn_title);
			dialog.show();
			Button alertOk = (Button) apnView.findViewById(R.id.apn_ok);
			alertOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					int checkedButtonId = group.getCheckedRadioButtonId();
					int count = group.getChildCount();
					for(int i = 0;i < count; i++) {
						RadioButton radio = (RadioButton) group.getChildAt(i);
						if(checkedButtonId == radio.getId()) {
							webPage.info.apType = radio.getText().toString();
							webPage.info.saveApn();
							break;
						}
					}
					dialog.dismiss();
				}
			});

			Button alertCancel = (Button) apnView.findViewById(R.id.apn_cancel);
			alertCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	}

	public Dialog onCreateDialog(int id) {
		AlertDialog dialog1 = null;
		switch (id) {
		case 0:
			dialog = new ProgressDialog(this) {
			@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
	            	}
	            	return super.onKeyDown(keyCode, event);
	            }
	        };
	        dialog.setTitle("Indeterminate");
	        dialog.setMessage("Please wait while loading...");
	        dialog.setIndeterminate(true);
	        dialog.setCancelable(true);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setButton2("cancel",new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	if(webPage != null) {
	            		webPage.stop();
	            	}
	            }
	        });
	        dialog1 = dialog;
			break;

		case 1:
			dialog = new ProgressDialog(this) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			dialog.setTitle("程序加载中");
			dialog.setMessage("请稍等...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setButton2("取消", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (webPage != null) {
						webPage.stop();
					}
				}
			});
			dialog1 = dialog;
			break;

		case 2 :
			dialog = new ProgressDialog(this) {
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return super.onKeyDown(keyCode, event);
				}
			};
			dialog.setTitle("加载历史页面中");
			dialog.setMessage("请稍后....");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog1 = dialog;
			break;
		case LOGIN_ERROR :
			dialog1 = new AlertDialog.Builder(this).
				setTitle(loginErrorTitle).
				setMessage(loginErrorMess).
				setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						loginErrorMess = "";
						removeDialog(LOGIN_ERROR);
			}}).create();
			break;
		}
		return dialog1;
	}


	public void hideSoftInput(View v){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public AlertDialog createAlarmDialog(int s) {
		return new AlertDialog.Builder(this)
		.setTitle(R.string.alarm_title)
		.setMessage(s)
		.setPositiveButton(R.string.logout_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				}
		}).create();
	}
	public AlertDialog createAlarmDialog(String s) {
		return new AlertDialog.Builder(this)
		.setTitle(R.string.alarm_title)
		.setMessage(s)
		.setPositiveButton(R.string.logout_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				}
		}).create();
	}

	/**
	 * 注销
	 */
	public void logoutApp() {
		new AlertDialog.Builder(this)
			.setTitle("注意")
			.setMessage("真的要注销吗?")
			.setPositiveButton("注销", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton)  {
					webPage.clearCache(false, true);
					webPage.clearCachefile();
					webPage = null;
					initWebPage(width, height);
					showWebPage(R.layout.login, false);
				}
			}).setNegativeButton("取消", null).create().show();

	}

	public void quitApp() {
		new AlertDialog.Builder(this)
			.setTitle("注意")
			.setMessage("真的要退出吗?")
			.setPositiveButton("退出", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					quit();
				}
			}).setNegativeButton("取消", null).create().show();

	}

	private void quit() {
		FileUtils.delFolder(PageEntry.HISTORY_TMP_PATH);

		YXTActivityManager.exitClient(this,getPackageName());
	}

	public void refresh() {

		if(webPage != null  && (webPage.entry.refreshData != null && (webPage.entry.refreshData.anamevaluepair != null ||
			(webPage.entry.refreshData.url != null && !webPage.entry.refreshData.url.startsWith("http://command/command=startpage")))) ||
			((webPage.entry != null && webPage.entry.tempAccessData != null) &&
			(webPage.entry.tempAccessData.url != null && !webPage.entry.tempAccessData.url.startsWith("http://command/command=startpage")))) {
			AccessHead ah = webPage.entry.refreshData;
			if(ah == null) {
				ah = webPage.entry.tempAccessData;
			}
			if(ah.url != null) {
				webPage.setUrlRef();
			}
			webPage.resetPage(null, null);
			webPage.start(ah.url,
					ah.method, ah.enctype, ah.anamevaluepair, ah.charset, false, ah.blCached,  false, false, true,webPage.info.server,  webPage.info.model, null, null);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {//后退
			if(webPage == null) {
				new AlertDialog.Builder(this)
					.setTitle("注意")
					.setMessage("真的要退出吗?")
					.setPositiveButton("退出", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							quit();
					}}).setNegativeButton("取消", null).create().show();
			}else if(!inSystemSetting && !inLock) {
				timeoutLock();
				if(popMenu) {
					operMenu();
				} else if (webPage.entry.curCachePage > 0) {
					webPage.go(-1);
				} else {
					new AlertDialog.Builder(this)
						.setTitle("注意")
						.setMessage("真的要退出吗?")
						.setPositiveButton("退出", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								quit();
					}}).setNegativeButton("取消", null).create().show();
				}
			}else if(inSystemSetting) {
				timeoutLock();
					inSystemSetting = false;
					if(fromLogin) {
						showWebPage(R.layout.login, false);
						fromLogin = false;
					} else {
						setContentView(deepLevelScrollView);
					}
			}else if(inLock) {
				new AlertDialog.Builder(this)
				.setTitle("注意")
				.setMessage("真的要退出吗?")
				.setPositiveButton("退出", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
							quit();
				}}).setNegativeButton("取消", null).create().show();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {//菜单
			if(!inSystemSetting && !inLock && webPage != null && webPage.logined) {
				timeoutLock();
				if(popMenu) {
					operMenu();
				} else {
					windowLayout.addView(popMenuLayout, popMenuLayoutParams);
					popMenu = true;
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		timeoutLock();
	}

	public void timeoutLock() {
		if(!inLock && webPage != null && webPage.logined && webPage.info.lockPassword != null && !"".equals(webPage.info.lockPassword.trim())) {
			if (timeout != null) {
				timeout.cancel();
				timeout = null;
			}

			timeout = new Timer();
			timeout.schedule(new TimerTask(){
				public void run() {Looper.prepare();
					if(handler != null) {
						handler.post(new Runnable(){
							public void run() {
								lockPage();
					}});
					}
			}}, 5 *60 * 1000);
		}
	}

	public void lockPage() {
		inLock = true;
		setContentView(R.layout.lock);
		final EditText lockPasswordInput = (EditText) findViewById(R.id.lock_password_input);
		Button submit = (Button) findViewById(R.id.lock_password_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = lockPasswordInput.getText().toString();
				if(password != null && webPage != null &&  webPage.info != null && webPage.info.lockPassword != null&& password.trim().equals(webPage.info.lockPassword)) {
					inLock = false;
					timeoutLock();
					setContentView(deepLevelScrollView);
				}else {
					CommonTools.showAlert(WebClient.this, "密码错误!");
				}
			}
		});
	}

	public void activeLocalApp(String cmdStr) {
		int index = cmdStr.indexOf(":");

		String s = cmdStr.substring(index+1).toLowerCase();
		if(s.equals("signup_subs") || s.equals("retrieve_password")) {
        	NameValuePair[] formdata = new NameValuePair[1];
        	formdata[0] = new NameValuePair("command", s);
				webPage.start(null, null, null, formdata, null, true, true, true, false, false,webPage.info.server,  webPage.info.model, null, null);
		} else if (s.startsWith("startpage")) { //手机首页
			if(webPage.logined) {
				webPage.goStartPage();
			} else {
				showWebPage(R.layout.login, false);
			}
		} else if (s.startsWith("quit")) {
			quitApp();
		} else if(s.startsWith("refresh")) {
			refresh();
		} else if(s.startsWith("back")) {
			webPage.go(-1);
		} else if(s.startsWith("forward")) {
			webPage.go(1);
		} else if(s.startsWith("tel/")){
			index = s.indexOf("/");
			if(index >= 0){
				String number = s.substring(index+1);
				Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel://" + number));
					startActivity(intent);
			}
		} else if (s.startsWith("logout")) {
			logoutApp();
		} else if (s.startsWith("setting")) {
			changeTabbedSetPage(R.layout.set, false);
		} else if(s.startsWith("sms/")) {
			String tmp = cmdStr.substring(cmdStr.indexOf("/", index)+1);
			int i = tmp.indexOf("&");
			if(i > 0) {
				String address = tmp.substring(0,i);
				if(address.regionMatches(true, 0, "pn=", 0, 3)) {
					address = address.substring(3);
				}
				String body = tmp.substring(i+1);
				if(body.regionMatches(true, 0, "content=", 0, 8)) {
					body = body.substring(8);
				}
				smsSend(address, body);
			}
		} else if (s.startsWith("pimbackup")) { // 备份通讯录: 导出vCard后上传到页面给出的地址
			try {
				webPage.entry.vcardFileName = new OutVcard().out(ContactAPI.getAPI().getContactList());
				if (webPage.entry.vcardFileName != null) {
					new ContactUploadManager(webPage).dealUpload();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void smsSend(String address, String body) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + address));
		intent.putExtra("address", address);
		intent.putExtra("sms_body", body);
		intent.setType("vnd.android-dir/mms-sms");
		this.startActivity(intent);
	}


	public void showUpdateDialog(final String url, String describe, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try{
			describe = URLDecoder.decode(describe, "GBK");
		}catch(Exception e){}
		builder.setTitle("提示：");
		if(type == 2) {
			builder.setMessage("版本太低，需要升级，否则无法继续使用，请按是进行升级。\n新版本更新的内容为：\n"+describe);
		}else {
			builder.setMessage("有新版本，现在升级吗？\n新版本更新的内容为：\n"+describe);
		}
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openUrl(url);
				if(type == 2) {
					finish();
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(type == 2) {
					finish();
				}
			}
		}).show();
	}

	public void openUrl(String url) {
		if(URLUtil.isNetworkUrl(url)){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} else {
			new AlertDialog.Builder(this)
			.setTitle("提示：")
			.setMessage("升级地址不合法，请联系软件提供商。")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}}).show();
		}
	}

	public void openURL() {
		Intent intent = new Intent(this, OpenUrlActivity.class);
		startActivityForResult(intent, 0);
	}

	/** Date field: the chosen date goes into the field as yyyy-MM-dd; its watcher stores the value. */
	public void setDate(final TextInputView view) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				view.setText(new SimpleDateFormat("yyyy-MM-dd").format(new GregorianCalendar(year, month, day).getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** File field: the path picked in FileBrowserIntent comes back in onActivityResult. */
	public void setUpLoadFile(TextInputView view) {
		uploadFileInput = view;
		startActivityForResult(new Intent(this, FileBrowserIntent.class), 1);
	}

	public String preDownloadApk(){
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			new AlertDialog.Builder(this)
			.setTitle("提示：")
			.setMessage("请插入SD卡")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}}).show();
		}

		File path=new File(Environment.getExternalStorageDirectory().getPath()+"/download");
		if (!path.exists()) {
			if (!path.mkdir()) {
				new AlertDialog.Builder(this)
						.setTitle("提示：")
						.setMessage("您SD卡空间不足，请进行清理后再进行升级。")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}}).show();
			}
		}

		return path.getPath();
	}

	public File downloadApk(String url, String path){
		 new HttpGet(url);
		 File f = new File("/sdcard/download/" + this.getResources().getString(R.string.releaseID));
		return f;
	}
	public void installApk(File file){
		if(file != null){
			  Intent intent = new Intent();
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  intent.setAction(Intent.ACTION_VIEW);
			  String type = "application/vnd.android.package-archive";
			  intent.setDataAndType(Uri.fromFile(file), type);
			  startActivity(intent);
		}
	}

	public String getDeviceId_2(){
		TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(TELEPHONY_SERVICE);
		return  tm.getDeviceId();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 0:
			switch(resultCode){
				case Activity.RESULT_OK:
					String url = data.getStringExtra("url");
					webPage.go(url, null, null);
				break;
			}
		break;
		case 1:
			// FileBrowserIntent answers with result code 1 and the full path in "filename".
			if (resultCode == 1 && uploadFileInput != null) {
				uploadFileInput.setText(data.getStringExtra("filename"));
			}
		break;
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void refreshPractice(String[][] resu) {
		Spinner practice_sp = (Spinner) webPage.findViewById(R.id.login_practice);
		String[] arears = new String[webPage.info.practices.length];
		int selected = 0;

		for(int i = 0;i<resu.length;i++) {
			arears[i] = webPage.info.practices[i][0];
			if(webPage.info.practices[i][1].equals(webPage.info.moa_practice)) {
				selected = i;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arears);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
		practice_sp.setAdapter(adapter);
		practice_sp.setSelection(selected);
	}
}
