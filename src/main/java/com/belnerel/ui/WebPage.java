/*
 * A scrolling Android view that shows one fetched page as a list of displayable controls, placed
 * at absolute positions inside FrameWindow containers stacked in a vertical LinearLayout. initPage
 * must run first: it creates the control, form, image and anchor tables, the PageEntry that holds
 * the history, and the first window. start records each request in entry.tempAccessData and hands
 * the load to an HttpBean on a background thread, while setTitle, showWholePage and downPrompt
 * route UI work through the Handler that start creates. Back, forward and home navigation work on
 * a bounded history inside entry: historyContainer holds saved names, restPages counts them and
 * curCachePage points at the page shown. Each move swaps the live tables for a saved HistoryEntry
 * and rebuilds the layout with LayoutManager.
 */
package com.belnerel.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belnerel.entry.CommonTools;
import com.belnerel.entry.PageEntry;
import com.belnerel.entry.SystemInfos;
import com.belnerel.http.HttpBean;
import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.AccessHead;
import com.belnerel.moa.web.HistoryEntry;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.focus.Block;
import com.belnerel.ui.focus.Displayable;
import com.belnerel.ui.focus.FocusItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps the live page tables in public fields so that getHistory and goStartPage can replace them
 * whole with saved ones.
 */
public class WebPage extends ScrollView { 
  public WebClient mmWebClient;
  public Context context;
  public PageEntry entry;
  
  /* 当前显示内容缓存 */
  public SystemInfos info;
  /**
   * Page elements in display order; an element's index here is the id getItemById takes, and the
   * whole vector is swapped for a saved one on back, forward and home.
   */
  public Vector<Displayable> controlList;
  public Hashtable<String, byte[]> imageHash;
  /**
   * Maps an anchor name, with or without a leading '#', to the vertical offset that go and
   * goInsideLink scroll to.
   */
  public Hashtable<String, Integer> insideLink; // 页内跳转列表
  public int screenWidth, screenHeight;
  /**
   * pageStartX is the side margin; pageStartY starts at topMargin and resetPage sets it back to
   * topMargin.
   */
  public int pageStartX, pageStartY, displayHeight;

  public int displayWidth;
  public int currentSelect;
  public Font defaultFont;
  public String title;
  public Vector<HtmlFormControl> formList;//表单队列
  public String fileName;
  public String forwardPageControlID = null; // 处理多选项时，向前和向后跳转时，定位的元素ID
  public int optionCount = 0; // 处理多选项时，定义生成选项的控件的ID，用于产生ID，避免冲突

  /* http监听辅助类 */
  public HttpBean httpBean;
  private boolean blnGettingHis = false; // 当前是否在加载cache的标记
  /**
   * Set true once start has launched the request thread and false again in stop; start rejects a
   * new call while it is true and an HttpBean and a progress message are also present.
   */
  public boolean blnConnectioning = false;
  /**
   * Copied from start's blRefresh; while it is set, processCache leaves the history untouched.
   */
  public boolean blRefreshPage;
  /**
   * Cleared by stop, getHistory and goStartPage.
   */
  String progressMessage;

  public Handler handler; // 异步线程通知UI更新
  /**
   * Separate in-memory snapshot of the start page, taken by addHisEntity and restored by
   * goStartPage.
   */
  HistoryEntry myHistoryentry;

  public int begin = 0;// 处理翻页的开始游标
  public int current = 0;// 当前处理游标
  public boolean logined = false;
  public String updatetime;
  public String extpageinfo;//用于获取扩展页面信息
  public boolean getDataFromServer = true;
  public boolean isFromNative; //是否改造页面
  public boolean isNeedSaveHP; //是否保存led首页信息
  public ByteArrayInputStream homepagebais;

  /**
   * Rectangles of SelectInSizeView children in window coordinates, used by isSpecialChild; null
   * until the first such child is added.
   */
  Vector<Size> specialChild;

  /**
   * Top margin in pixels that pageStartY starts from and returns to on each reset.
   */
  int topMargin = 10;
  /**
   * The WebClient serves both as the Context and as the owner whose top region, menus and dialogs
   * this page drives.
   */
  public WebPage(WebClient webClient) {
    super(webClient);
    this.context = webClient;
    this.mmWebClient = webClient;    
  } 
  /**设置标题；*/
  public void setTitle(final String title) {
    this.title = title;
    // With a Handler the title update is posted to the Handler's thread; before start has created
    // one, the caller must already be on the UI thread.
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          mmWebClient.setTopRegion(title);
        }
      });
    } else {
      mmWebClient.setTopRegion(title);
    }
  }
  /**还原网页布局；*/
  public void showWholePage() {
    // Same posting rule as setTitle: the direct call happens only while no Handler exists yet.
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          mmWebClient.showWholePage();
        }
      });
    } else {
      mmWebClient.showWholePage();
    }
  }
  /**获取子控件的个数*/
  public int getItemSize() {
    return controlList.size();
  }
  /**添加控件到Body中；*/
  public void addFocusItem(FocusItem child) {
    this.controlList.addElement(child);
  }
  /**根据控件的id获取子控件；*/
  public Displayable getItemById(int id) {
    // Ids are plain indexes into controlList; anything outside 0 to size-1 gives null instead of
    // throwing.
    if (id >= 0 && id < this.controlList.size()) {
      return this.controlList.elementAt(id);
    } else {
      return null;
    }
  }

  public void addChildView(View v, int x, int y, int width, int height) {
    // AbsoluteLayout parameters take width and height first, then the x and y position inside
    // currentWindow.
    AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height,
        x, y);
    currentWindow.addView(v, layoutParams);
    // Only SelectInSizeView children have their rectangle recorded, so isSpecialChild can later
    // test touch points against them.
    if (v instanceof SelectInSizeView) {
      if (this.specialChild == null) {
        this.specialChild = new Vector<Size>();
      }
      Size s = new Size(x, y, width, height);
      this.specialChild.addElement(s);
    }
  }

  public void removeChild(View v) {
    currentWindow.removeView(v);
  }

  public void resetLayoutHeight(int height) {
    // Width always stays at screenWidth; only the height of the current window changes.
    currentWindow.setSize(screenWidth, height);
  }
  /*以下为frame动态布局定义*/
  Vector<Frame> frames;
  /**
   * Frame and window that newly added children go into; newFrame and reSetFrame move these.
   */
  public Frame currentFrame;
  LinearLayout pageContainer;   
  public FrameWindow currentWindow;

  /**
   * Must run before the other page methods, since it creates the tables and the PageEntry; entry
   * is created before setCacheSize, which writes into it.
   */
  public void initPage(int width, int height) {
    // 控件列表
    controlList = new Vector<Displayable>();
    // 表单控件队列
    formList = new Vector<HtmlFormControl>();
    info = new SystemInfos(context);
    info.init();// 得到系统的信息；
    entry = new PageEntry();
    imageHash = new Hashtable<String, byte[]>();
    setBackgroundColor(0xffffffff);
    // 显示的长和宽
    screenWidth = width;
    screenHeight = height;
    // Screens wider than 720 pixels get a 20 pixel side margin, others 10; for a width of 1080,
    // displayWidth becomes 1080 - 40 = 1040.
    this.pageStartX = screenWidth > 720 ? 20 : 10;
    this.pageStartY = topMargin; // 边距
    displayWidth = screenWidth - pageStartX * 2;
    displayHeight = screenHeight;
    defaultFont = Font.getFont(info.fontSize);
    // 页内跳转列表
    insideLink = new Hashtable<String, Integer>();
    extpageinfo = null;
    // setCacheSize allocates the history array from the configured page count and zeroes the
    // counters.
    setCacheSize(info.cachePageCount);
    setLayoutParams(new LayoutParams(
        android.view.ViewGroup.LayoutParams.FILL_PARENT,
        android.view.ViewGroup.LayoutParams.FILL_PARENT));    
    //将每一个frame作为一个linearlayout，pageContainer作为总容器
    pageContainer = new LinearLayout(context);
    pageContainer.setOrientation(LinearLayout.VERTICAL);
    pageContainer.setLayoutParams(new LayoutParams(
        android.view.ViewGroup.LayoutParams.FILL_PARENT,
        android.view.ViewGroup.LayoutParams.FILL_PARENT));   
    addView(pageContainer);
    
    // First window, sized to the full screen; newFrame reuses it for the first frame.
    currentWindow = new FrameWindow(context);
    currentWindow.setSize(screenWidth, screenHeight);
    pageContainer.addView(currentWindow);//添加当前内容到总容器中
    // The resource string is compared without regard to case, so YES also counts.
    isFromNative = "yes".equalsIgnoreCase(context.getString(R.string.is_from_native));
  }
  /**创建当前的Frame，并添加到frame中*/
  public void newFrame(String src, String id, String name, int width,
      int height) {
    if (frames == null) {
      frames = new Vector<Frame>();
    } 
    currentFrame = new Frame(src, id, name, width, height);    
    // The first frame takes over the window made by initPage and starts at control 0, with its
    // size set to the controls already present; each later frame gets a new full-width window one
    // pixel high, appended below, whose controls start at the current end of controlList.
    if (frames.size() > 0) {
      currentWindow = new FrameWindow(context);
      currentWindow.setLayoutParams(new LayoutParams(
          android.view.ViewGroup.LayoutParams.FILL_PARENT, 1));
      pageContainer.addView(currentWindow);      
      currentFrame.setStart(this.controlList.size());
    } else {
      currentFrame.setStart(0);
      currentFrame.setSize(this.controlList.size());
    } 
    // Each frame keeps its window so reSetFrame can find and empty it by name.
    currentFrame.setLayout(currentWindow);
    frames.addElement(currentFrame);
  }
 
  public void resetPage(String target, String frameName) {
    // Only the current window is emptied and shrunk to one pixel high; the stored history in entry
    // is left alone.
    currentWindow.removeAllViews();   
    currentWindow.setSize(screenWidth, 1);
    controlList.removeAllElements();//清除页面的控件列表
    formList.removeAllElements();//清除所有表单控件列表
    if (specialChild != null) {
      specialChild.removeAllElements();
    }
    specialChild = null;
    this.pageStartY = topMargin;
    insideLink = new Hashtable<String, Integer>();    
    // A pending request record without a page info id inherits extpageinfo and then becomes
    // refreshData, the record that start's cache check compares against.
    if (entry.tempAccessData != null
        && entry.tempAccessData.pageInfoId == null) {
      entry.tempAccessData.pageInfoId = this.extpageinfo;
    }
    entry.refreshData = entry.tempAccessData;  
    entry.isUpload = false;
    entry.uploadServer = null;
  }

  private void reSetFrame(String name) {
    boolean beReset = false;
    int size = 0;
    if (this.frames.size() == 0) {
      // Counting down to index 1 keeps element 0 of controlList while every later element is
      // removed.
      for (int i = controlList.size() - 1; i >= 1; i--) {
        controlList.removeElementAt(i);
      } 
      currentWindow.removeAllViews();
      currentWindow.setSize(screenWidth, 1);
      formList.removeAllElements();
      return;
    } 
    Enumeration<Frame> em = this.frames.elements();
    while (em.hasMoreElements()) {
      Frame frame = em.nextElement();
      if (name.equals(frame.name)) {
        FrameWindow window = (FrameWindow) frame.getLayout();
        if (window != null) {
          window.removeAllViews();
          window.setSize(screenWidth, 1);
          currentWindow = window;
          size = frame.getSize();
          for (int i = controlList.size() - 1; i >= 1; i--) {
            controlList.removeElementAt(i);
          } 
          frame.setSize(0);
          frame.setStart(controlList.size());
          beReset = true;
        } 
      } else if (beReset) {
        // Frames after the reset one move their start back by the reset frame's old size, for
        // example start 12 with size 5 becomes 7.
        frame.setStart(frame.getStart() - size);
      } 
    } 
    // Afterwards every window but the first is removed from pageContainer, the frame list is
    // emptied and the first window becomes current again.
    if (frames != null) {
      int i = frames.size();
      for (int j = i - 1; j > 0; j--) {
        pageContainer.removeViewAt(j);
      }
      frames.removeAllElements();
      currentWindow = (FrameWindow) pageContainer.getChildAt(0);
    }
    currentWindow.removeAllViews();
    currentWindow.setSize(screenWidth, 1);
    formList.removeAllElements();
    if (specialChild != null) {
      specialChild.removeAllElements();
    }
    specialChild = null;
  }

  public void reLayout() {
    // Rebuilds the whole layout from the current controlList through LayoutManager, passing no
    // Handler; the emptied window, one-pixel height and cleared rectangle list let the layout
    // start from nothing.
    clearView();
    currentWindow.removeAllViews();
    resetLayoutHeight(1);           
    if (specialChild != null) {
      specialChild.removeAllElements();
    }
    LayoutManager layout = new LayoutManager(this, null);
    layout.wholeLayout();
  }  
  
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw,
        oldh);
  }  

  public void activate() {
  }
  
  /**设置页面的背景色；*/
  public void setBodyColor(int color) {   
    // OR-ing in 0xff000000 forces full opacity, so 0x336699 is drawn as 0xff336699.
    pageContainer.setBackgroundColor(0xff000000 | color);
  } 
   
  public void setFrameColor(int color){
  }
  /**得到表单提交的数据*/
  public NameValuePair[] getPageContrlData(){
    return info.getPageContrlData(formList);
  }
  
  public void setUrlRef() {
    // The current address becomes the referer given to the next HttpBean; any start-page command
    // address is replaced by the fixed value home.
    entry.urlRef = entry.currentURI;
    if (entry.currentURI != null
        && entry.currentURI.startsWith("http://command/command=startpage")) {
      entry.urlRef = "home"; 
    }
  }  
  /**跳转页内链接；*/
  public void goInsideLink(String insideStr) {
    // Exact key lookup only, unlike go, which also lowercases and tries the '#' form; unknown
    // anchors do nothing.
    if (insideLink != null && !insideLink.isEmpty()) {
      Integer integer = insideLink.get(insideStr);
      if (integer != null) { // 找到了本页内的链接,返回
        scrollTo(0, integer);
      } 
    } 
  }

  public void go(String urlOld) {// 页面链接跳转
    int pos = urlOld.indexOf('#');
    // pos > 0 excludes both a missing '#' and one at index 0; both of those cases go to
    // start(urlOld).
    if (pos > 0) {
      String temp = urlOld.substring(pos + 1);
      try {
        // The fragment is lowercased with the default locale, then looked up as is and again with
        // a leading '#'.
        temp = temp.toLowerCase(Locale.getDefault());
      } catch (Exception e) {
      }
      if (temp != null) {
        if (insideLink == null || insideLink.isEmpty()) {
          start(urlOld);
        } else {
          Integer integer = insideLink.get(temp);
          if (integer == null) {
            integer = insideLink.get("#" + temp);
          }
          if (integer != null) { // 找到了本页内的链接,返回
            // A matching anchor only scrolls when the part before '#' equals the current URI
            // without its own fragment: with current a#x, link a#y scrolls and link b#y loads.
            // entry.currentURI must be non-null at this point.
            if (entry.currentURI.indexOf('#') != -1) {
              String current = entry.currentURI.substring(0,
                  entry.currentURI.indexOf('#'));
              String old = urlOld.substring(0, pos);
              if (!current.equals(old)) {
                start(urlOld);
              } else {
                scrollTo(0, integer);
              }
            } else {
              if (!entry.currentURI.equals(urlOld.substring(0, pos))) {
                start(urlOld);
              } else {
                scrollTo(0, integer);
              } 
            }
          } else {
            start(urlOld);
          } 
        } 
      } else {
        start(urlOld);
      } 
    } else {
      start(urlOld);
    } 
  }  
  
  public void start(String urlOld) {
    // A link that is only a fragment makes no request: it swaps the fragment of currentURI, so a#x
    // with #y becomes a#y and a becomes a#y, and it clears the referer.
    if (urlOld.length() > 0 && urlOld.charAt(0) == '#') {
      this.entry.urlRef = null;
      int pos = entry.currentURI.indexOf('#');
      if (pos != -1) {
        entry.currentURI = entry.currentURI.substring(0, pos) + urlOld;
      } else {
        entry.currentURI += urlOld;
      }
      // 直接在本地进行跳转
    } else {
      // All other links are fetched with cache lookup, caching and last-access saving on, no WML
      // card, no refresh, and the server and model from SystemInfos.
      start(urlOld, null, null, null, null, true, true, true, false, false,info.server, info.model, null, null);
    }
  }  
  /**跳转到链接，target和frameName指定目标frame*/
  public void go(String urlOld,String target,String frameName) {
    start(urlOld, null, null, null, null, true, true, true, false, false,info.server, info.model, target, frameName);
  }  
  
  /**页面请求和集合数据的开始*/
  public synchronized void start(String url, String method, String enctype,
      NameValuePair[] post, String charset, boolean blFindCache, boolean blCached,
      boolean blSaveLastAccess, boolean blWMLCard, boolean blRefresh,
      String server, String model, String target, String frameName) {
    // Runs the whole request setup under the page lock: it stops any previous load, may satisfy
    // the request from refreshData, records the request in entry.tempAccessData, shows dialog 1
    // and then fetches on a new thread.
    try {
      if(this.blnConnectioning && httpBean != null && this.progressMessage != null){
        CommonTools.showAlert(context, "不能同时点击，请等待返回后再试");
        return;
      }
      stop();
      this.blnGettingHis = false;
      this.mmWebClient.operMenu();
      int hisID = -1;
      // Returns without any request when caching is allowed, this is not a refresh, caching is not
      // switched off in SystemInfos and entry.checkAccesHead accepts refreshData for these
      // parameters.
      if ( blFindCache && blCached && !blRefresh && hisID < 0
          && entry.refreshData != null && !info.blNoCache
          && entry.checkAccesHead(entry.refreshData, url, method, enctype, charset,
              post, false)) {
        return;
      }
      this.blRefreshPage = blRefresh;
      String pageInfoId = null;
      // On refresh the page info id is carried over into the new request record; refreshData's
      // value wins over tempAccessData's when both exist, because it is read last.
      if (blRefreshPage) {           
        if (entry.tempAccessData != null) {
          pageInfoId = entry.tempAccessData.pageInfoId;
        }
        if (entry.refreshData != null) {
          pageInfoId = entry.refreshData.pageInfoId;
        }
      }
      entry.tempAccessData = new AccessHead();
      if (blRefreshPage) {
        entry.tempAccessData.pageInfoId = pageInfoId;
      }
      entry.tempAccessData.url = url;
      entry.tempAccessData.method = method;
      entry.tempAccessData.enctype = enctype;
      entry.tempAccessData.anamevaluepair = post;
      entry.tempAccessData.charset = charset;
      entry.tempAccessData.blFindCache = blFindCache;
      entry.tempAccessData.blCached = blCached;
      // The raw url, possibly null, is stored in the record first; only the HttpBean gets the
      // empty-string replacement.
      if (url == null) {
        url = "";
      }
      // Dialog 1 is dismissed and removed before it is shown again, so only one progress dialog
      // exists.
      if(MIDlet.getMIDlet().dialog != null){
        MIDlet.getMIDlet().dialog.dismiss();
        MIDlet.getMIDlet().removeDialog(1);
      }
      MIDlet.getMIDlet().showDialog(1);     
      if(mmWebClient.timeout != null){
        mmWebClient.timeout.cancel();
        mmWebClient.timeout = null;
      }
      // The Handler is made on the thread of the first start call and is then used by every
      // posting method, so that first call must come from a thread with a Looper, normally the UI
      // thread.
      if(handler == null){
        handler=new Handler();
      }
      //由 name 和 moa_practice 组成本地缓存文件名
      if(url.startsWith("http://command/command=startpage_login")&&post!=null){
        int len=post.length;
        String key="";
        for(int i=0;i<len;i++){
          if(post[i]!=null&&"name".equals(post[i].name)){
            key+=post[i].value;
          }
          if(post[i]!=null&&"moa_practice".equals(post[i].name)){
            key+="_"+post[i].value;
            break;
          }
        }
        this.fileName=key;
      }
      // HttpBean gets this page, the Handler and the target frame; blnConnectioning is set only
      // after its thread has been started.
      httpBean = new HttpBean(this, url, method, enctype, post, charset,
          entry.urlRef, blSaveLastAccess, blWMLCard, server, model,handler, target, frameName);
      httpBean.blnRefresh = blRefreshPage;
      new Thread(httpBean).start();
      this.blnConnectioning = true;
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**停止请求*/
  public void stop() {    
      // Dismisses progress dialog 1, asks any current HttpBean to stop, clears the busy flag and
      // progress text, and requests a redraw with postInvalidate, which may be called off the UI
      // thread.
      if(MIDlet.getMIDlet().dialog != null){
        MIDlet.getMIDlet().dialog.dismiss();
        MIDlet.getMIDlet().removeDialog(1);
      }
      if (httpBean != null) {
        httpBean.stop();
      }
      this.blnConnectioning = false;
      this.progressMessage = null;    
      postInvalidate();
  }
    
  /** 在历史页面中前进或后退 */
  public synchronized boolean go(final int direction) {
    // Forward (1) passes only when a later stored page exists and back (-1) only when the history
    // has a capacity; other values pass too. The method always returns false and works later: a
    // new thread only posts the Runnable to handler, so start must already have created the
    // Handler.
    if (entry.restPages > 0
        && entry.historyContainer != null
        && (direction == 1 ? entry.curCachePage < entry.restPages - 1 : (direction != -1 || entry.cachePages > 0))) {
      Runnable r =  new Runnable() {
        public void run() {        
          handler.post(new Runnable() {
            public void run() {              
                // Going back from an unsaved page first saves it: with restPages 3, curCachePage 3
                // and room left, addHistory makes restPages 4 and the index becomes 2; with a full
                // history of 3, addHistory shifts, restPages stays 3, and the index drops to 2 and
                // then to 1, the page before the one just saved.
                if (direction == -1 && entry.cachePages > 0) {
                  if (entry.curCachePage > entry.restPages - 1) {
                    addHistory();
                  }
                  if (entry.curCachePage == entry.restPages) {
                    entry.curCachePage--;                    
                  }
                }
                int tempPageID = entry.curCachePage;
                if (entry.curCachePage == entry.restPages) {
                  entry.curCachePage = tempPageID + direction;
                } else {
                  entry.curCachePage = entry.curCachePage + direction;
                }
                // The new index is clamped to the stored range 0 to restPages-1.
                if (entry.curCachePage >= entry.restPages) {
                  entry.curCachePage = entry.restPages - 1;
                }
                if (entry.curCachePage < 0) {
                  entry.curCachePage = 0;
                }                
                HistoryEntry historyentry = entry.getHistory(entry.curCachePage);
                if (historyentry != null) {
                  entry.currentURI = historyentry.currentURI;
                  // Menu buttons change only after login: home shows as off on the start page,
                  // back is enabled when an earlier page exists, forward when a later one does.
                  if (logined) {                    
                    if (entry.currentURI
                        .startsWith("http://command/command=startpage")) {
                      mmWebClient.homeMenu.setBackgroundResource(R.drawable.homeoff);
                    } else {                      
                      mmWebClient.homeMenu.setBackgroundResource(R.drawable.home);
                    }
                    if (entry.curCachePage > 0) {
                      mmWebClient.backMenu.setBackgroundResource(R.drawable.back_btton);
                      mmWebClient.backMenu.setClickable(true);
                    } else {
                      mmWebClient.backMenu.setBackgroundResource(R.drawable.backoff);
                      mmWebClient.backMenu.setClickable(false);
                    }
                    if (entry.curCachePage < entry.restPages - 1) {
                      mmWebClient.forwardMenu.setBackgroundResource(R.drawable.forward);
                      mmWebClient.forwardMenu.setClickable(true);
                    } else {
                      mmWebClient.forwardMenu.setBackgroundResource(R.drawable.forwardoff);
                      mmWebClient.forwardMenu.setClickable(false);
                    }
                  }
                  entry.refreshData = historyentry.refreshData;
                  insideLink = new Hashtable<String, Integer>();
                  if (entry.tempAccessData != null
                      && entry.tempAccessData.pageInfoId == null) {
                    entry.tempAccessData.pageInfoId = extpageinfo;
                  }
                  entry.refreshData = entry.tempAccessData;
                  // Old controls are recycled and the window cleared before getHistory installs
                  // the saved tables, which it assigns last, refreshData included.
                  recycle();//回收控件
                  resetPage(null, null);
                  getHistory(historyentry);
                  // Layout runs only for a non-empty saved page and is given the Handler.
                  if (controlList != null && controlList.size() > 0) {
                    LayoutManager layoutCache = new LayoutManager(WebPage.this,handler);
                    layoutCache.wholeLayout();
                  } 
                } 
              }              
            });
         }
      };
      Thread t=new Thread(r);
      t.start();
    } 
    return false;
  }
  
  /**前进、后退回收控件*/
  private void recycle(){
    // Calls recycle on every FocusItem in controlList and on every form control; other
    // Displayables are skipped.
    Iterator<Displayable> iter = controlList.iterator();
    while(iter.hasNext()){
      Displayable dis = iter.next();
      if(dis instanceof FocusItem){
        FocusItem fi = (FocusItem)dis;
        fi.recycle();
      }      
    }
    Iterator<HtmlFormControl> it = formList.iterator();
    while(it.hasNext()){
      HtmlFormControl hfc = it.next();
      hfc.recycle();
    }
  }

  private void getHistory(HistoryEntry historyentry) {
    // The saved vectors and tables are installed by reference, so the live page and the
    // HistoryEntry share the same objects afterwards.
    entry.currentURI = historyentry.currentURI;
    entry.refreshData = historyentry.refreshData;
    entry.isUpload = historyentry.isUpload;
    entry.uploadServer = historyentry.uploadServer;
    extpageinfo=historyentry.extpageinfo;
    controlList = historyentry.controlList;
    title = historyentry.title;
    this.setTitle(title);// 绘制标题
    insideLink = historyentry.insideLink;
    imageHash = historyentry.imageHash;
    formList = historyentry.formList;
    progressMessage = null;
    info.blNoCache = historyentry.blNoCache;
  }  
  
  public void clearView() {
    for (int i = 0; i < currentWindow.getChildCount(); i++) {
      currentWindow.getChildAt(i);    
    }
    System.gc();
  }

  public void processCache() {
    recycle();
    // Runs only for a non-refresh load with a current URI and a history array of positive
    // capacity.
    if (!blRefreshPage && entry.currentURI != null
        && entry.historyContainer != null && entry.cachePages > 0) {
      /* 当前页的curCachePage小 且还有记录的页数小，转向下一页面 */
      if (entry.curCachePage <= entry.restPages - 1
          && entry.restPages <= entry.cachePages) {
        ++entry.curCachePage; // 跳到下一页
        for (int i = entry.curCachePage; i < entry.restPages; i++) {
          if (entry.historyContainer[i] != null) {
            entry.clear(i);
	    entry.historyContainer[i] = null; // 注意释放其中的数据空间
          } 
        } 
        entry.restPages = entry.curCachePage; // 记录页数移回当前页
        return;
      } 
      // Otherwise the page is pushed with addHistory and the index moves one past the last stored
      // entry, for example restPages 2 becomes 3 and curCachePage 3.
      addHistory();
      entry.curCachePage = entry.restPages;
    } 
  }

  private void addHistory() {
    // Empty pages are never stored. When the array is full, the oldest slot is dropped and the
    // rest shift down, so with capacity 3 and slots a, b, c the new page lands after b and c at
    // index 2, and restPages ends equal to the capacity.
    if (controlList != null && controlList.size() > 0) {
      if (entry.restPages >= entry.cachePages) {
        String[] shifted = new String[entry.cachePages];
        System.arraycopy(entry.historyContainer, 1, shifted, 0,
            entry.cachePages - 1);
        // entry.clear(0) runs before historyContainer is replaced, while index 0 still holds the
        // oldest entry.
        entry.clear(0); // 出栈
	entry.historyContainer = shifted;
        shifted = null;
        entry.restPages = entry.historyContainer.length - 1;
      }      
      entry.historyContainer[entry.restPages] = addHisEntity();
      entry.restPages++;
    } 
  } 
  /**保存页面的数据*/
  private String addHisEntity() {    
    // Builds a snapshot of the current page and stores it through entry.save, returning the name
    // kept in historyContainer; control and form vectors and the image and anchor tables go in as
    // new containers holding the same elements.
    HistoryEntry historyentry = new HistoryEntry();
    historyentry.refreshData = entry.refreshData;
    historyentry.currentURI = entry.currentURI;
    historyentry.uploadServer = entry.uploadServer;
    historyentry.isUpload = entry.isUpload;
    historyentry.title = title;
    // 保存控件
    if (controlList != null) {
      Vector<Displayable> cList = new Vector<Displayable>();
      for (int i = 0; i < controlList.size(); i++) {
        cList.add(controlList.get(i));
      } 
      historyentry.controlList = cList;
    } 
    if (imageHash != null) {
      Hashtable<String, byte[]> iHash = new Hashtable<String, byte[]>();
      iHash.putAll(imageHash);
      historyentry.imageHash = iHash;
    } 
    // 保存表单
    if (formList != null) {
      Vector<HtmlFormControl> fList = new Vector<HtmlFormControl>();
      for (int i = 0; i < formList.size(); i++) {
        fList.add(formList.get(i));
      } 
      historyentry.formList = fList;
    } 
    // After the copy the live page starts over with an empty image table, while the snapshot keeps
    // its own.
    imageHash = new Hashtable<String, byte[]>();
    if (insideLink != null) {
      Hashtable<String, Integer> iLink = new Hashtable<String, Integer>();
      iLink.putAll(insideLink);
      historyentry.insideLink = iLink;
    } 
    historyentry.extpageinfo=extpageinfo;
    historyentry.blNoCache = info.blNoCache;
    String name = entry.save(historyentry);
    // entry.currentURI must be non-null here. For start-page addresses a second, separate copy is
    // kept in myHistoryentry for goStartPage.
    if (entry.currentURI.startsWith(info.STARTPAGE)) { // 保存首页信息
      myHistoryentry = new HistoryEntry();
      myHistoryentry.refreshData = entry.refreshData;      
      myHistoryentry.currentURI = entry.currentURI;
      myHistoryentry.title = title;
      // 保存控件
      if (historyentry.controlList != null && historyentry.controlList.size() > 0) {
        Vector<Displayable> cdList = new Vector<Displayable>();
        for (int i = 0; i < historyentry.controlList.size(); i++) {
          cdList.add(historyentry.controlList.get(i));
        } 
        myHistoryentry.controlList = cdList;
      } 
      if (historyentry.imageHash != null) {
        Hashtable<String, byte[]> iHash = new Hashtable<String, byte[]>();
        iHash.putAll(historyentry.imageHash);
        myHistoryentry.imageHash = iHash;
      } 
      // 保存表单
      if (historyentry.formList != null) {
        Vector<HtmlFormControl> fdList = new Vector<HtmlFormControl>();
        for (int i = 0; i < historyentry.formList.size(); i++) {
          fdList.add(historyentry.formList.get(i));
        } 
        myHistoryentry.formList = fdList;
      } 
      if (historyentry.insideLink != null) {
        Hashtable<String, Integer> idLink = new Hashtable<String, Integer>();
        idLink.putAll(historyentry.insideLink);
        myHistoryentry.insideLink = idLink;
      } 
      myHistoryentry.extpageinfo=extpageinfo;
      myHistoryentry.blNoCache = info.blNoCache;
    }
    // historyentry.clear() is called only after entry.save has returned the name.
    historyentry.clear();
    return name;
  } 
  
  public void goStartPage() {
    // Does nothing until at least one page is stored and a start-page snapshot exists; the shown
    // page is then saved first, overwritten in its slot when it is a stored one, otherwise pushed.
    if (entry != null && entry.restPages > 0 && myHistoryentry != null
        && myHistoryentry.currentURI != null && entry.curCachePage >= 0) {
      if (entry.curCachePage <= entry.restPages - 1) {
        // 保存当前页
        entry.historyContainer[entry.curCachePage] = addHisEntity();
      } else {
        addHistory();
      } 
      // An index past the end is pulled back to the last stored entry before it is read.
      if (entry.curCachePage > 0 && entry.curCachePage >= entry.restPages) {
        entry.curCachePage = entry.restPages - 1;        
      }
      HistoryEntry his = entry.getHistory(entry.curCachePage);
      // Only when that entry is not a start page are the live tables replaced by the start-page
      // snapshot, the menus set to the home state and the page laid out again without a Handler.
      if (his.currentURI != null
          && !his.currentURI.startsWith(info.STARTPAGE)) { 
        resetPage(null, null);
        entry.refreshData = entry.tempAccessData;
        entry.currentURI = myHistoryentry.currentURI;
        entry.refreshData = myHistoryentry.refreshData;
        extpageinfo=myHistoryentry.extpageinfo;
        controlList = myHistoryentry.controlList;
        title = myHistoryentry.title;
        insideLink = myHistoryentry.insideLink;
        imageHash = myHistoryentry.imageHash;
        formList = myHistoryentry.formList;
        progressMessage = null;
        info.blNoCache = myHistoryentry.blNoCache;
        begin = myHistoryentry.begin;
        current = myHistoryentry.current;
        this.setTitle(title);// 绘制标题
        mmWebClient.homeMenu.setBackgroundResource(R.drawable.homeoff);
        mmWebClient.backMenu.setBackgroundResource(R.drawable.back_btton);
        mmWebClient.backMenu.setClickable(true);
        mmWebClient.forwardMenu.setBackgroundResource(R.drawable.forwardoff);
        mmWebClient.forwardMenu.setClickable(false);       
        if (controlList != null && controlList.size() > 0) {
          LayoutManager layoutCache = new LayoutManager(WebPage.this,null);
          layoutCache.wholeLayout();
        } 
        // Every entry after the new index is cleared, then setting restPages to that index drops
        // them from the count. The home page itself is not pushed.
        entry.curCachePage++;
        for (int i = entry.curCachePage; i < entry.restPages; i++) {
          if (entry.historyContainer[i] != null) {
            entry.clear(i);
            entry.historyContainer[i] = null; // 注意释放其中的数据空间
          } 
        }
        entry.restPages = entry.curCachePage;
      }           
    }
  }
   
  public synchronized void clearCache(boolean isNoClearAll, boolean isClearAll) {
    // With isNoClearAll false, every non-null slot is cleared through entry.clear and set to null,
    // and both counters return to zero; with it true, the history array and counters are left as
    // they are.
    if (entry.historyContainer != null) {
      for (int i = 0; i < entry.historyContainer.length; i++) {
        if (entry.historyContainer[i] != null && !isNoClearAll) {
          if (isNoClearAll) {
            if (!isClearAll) {
              entry.clear(i);
              break;
            } else {
              entry.clear(i);
            } 
          } else {
            entry.clear(i);
	    entry.historyContainer[i] = null;
          } 
        } 
      } 
    } 
    if (!isNoClearAll) {
      entry.curCachePage = 0;
      entry.restPages = 0;
    } 
  }  
  /**
   * 清除当前用户的本地缓存文件
   * ***/
  public synchronized void clearCachefile(){
     // The systemSetting preferences supply loginName and moa_arear; the preferences file named
     // loginName@moa_arear_ maps the start-page login address to a file name under the app's files
     // directory. That file is deleted if present, then the per-user preferences are emptied.
     SharedPreferences sf = context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);     
     String loginName = sf.getString("loginName", "");
     String moaArear = sf.getString("moa_arear", "");
     String filename=loginName+"@"+moaArear+"_";
     SharedPreferences usersf = context.getSharedPreferences(filename, Context.MODE_PRIVATE);     
     String userfileName = usersf.getString("http://command/command=startpage_login", "");
     File file=new File(context.getFilesDir().getAbsoluteFile()+File.separator+userfileName);
     if(file.exists()){
       file.delete();
     }
     usersf.edit().clear().commit();
  }
  /**
   * 判断当前用户的本地缓存文件是否存在
   * ***/
  public boolean isExistCacheFile(){
     // Derives the same file path as clearCachefile and only reports whether the file exists.
     SharedPreferences sf = context.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);     
     String loginName = sf.getString("loginName", "");
     String moaArear = sf.getString("moa_arear", "");
     String filename=loginName+"@"+moaArear+"_";
     SharedPreferences usersf = context.getSharedPreferences(filename, Context.MODE_PRIVATE);     
     String userfileName = usersf.getString("http://command/command=startpage_login", "");
     File file=new File(context.getFilesDir().getAbsoluteFile()+File.separator+userfileName);
     return file.exists();
  }
  
  public synchronized void setCacheSize(int cachePages) {
    // A positive count clears the old history and then allocates a fresh array of that size, so
    // clearCache still sees the old entries; zero or less keeps the old capacity and array. The
    // counters are reset in both cases.
    if (cachePages > 0) {
      entry.cachePages = cachePages;
      clearCache(false, true);
      entry.historyContainer = new String[cachePages];
    } 
    entry.curCachePage = 0;
    entry.restPages = 0;
  } 
  
  public synchronized void reSetCacheSize(int cachePages) { 
    // temp counts stored entries from the current one to the end. If the new capacity holds all
    // entries, every one is copied; otherwise the run starting at the current page is kept when it
    // fills the capacity, with the index reset to 0, else the last entries are kept and the index
    // moves back by the number dropped.
    int temp = entry.restPages - entry.curCachePage;
    String[] tmpHistorys = new String[cachePages];
    if (cachePages >= entry.restPages) {
      System.arraycopy(entry.historyContainer, 0, tmpHistorys, 0,
          entry.restPages); 
    } else {
      if(temp >= cachePages){
        // restPages 6, curCachePage 1 and capacity 3 give temp 5, so old slots 1 to 3 are kept.
        System.arraycopy(entry.historyContainer, entry.curCachePage,
          tmpHistorys, 0, cachePages); 
        entry.curCachePage = 0;
      }else{
        // restPages 6, curCachePage 4 and capacity 3 keep old slots 3 to 5, and the index becomes
        // 4 - 3 = 1.
        System.arraycopy(entry.historyContainer, entry.restPages - cachePages,
                tmpHistorys, 0, cachePages); //保留最后的记录
        entry.curCachePage = entry.curCachePage - (entry.restPages - cachePages);
      }
      entry.restPages = cachePages;
    } 
    entry.historyContainer = tmpHistorys;
    tmpHistorys = null;
    entry.cachePages = cachePages;
  } 
  
  public void addBlock(Block block) {
    controlList.addElement(block);
  } 

  /**
   * Plain rectangle of a SelectInSizeView child as passed to addChildView.
   */
  class Size {
    int x;
    int y;
    int width;
    int height;

    Size(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
    } 

  } 
  
  /**
   * 按屏幕宽高中较窄的像素值返回客户端类型
   */
  public String getClientType() {
    // The narrower screen side is mapped to a bucket: up to 176 gives 176, below 320 gives 240,
    // then 320, 480 and 640 for the ranges starting there, and 800 or more gives 800; a 720 by
    // 1280 screen reports 640.
    int type = 0;
    int w = this.screenWidth;
    int h = this.screenHeight;
    Log.i("width", "client width===============" + w);
    if (w < h) {
      type = w;
    } else {
      type = h;
    }
    if (type <= 176) {
      type = 176;
    } else if (type > 176 && type < 320) {
      type = 240;
    } else if (type >= 320 && type < 480) {
      type = 320;
    } else if (type >= 480 && type < 640) {
      type = 480;
    } else if (type >= 640 && type < 800) {
      type = 640;
    } else if (type >= 800) {
      type = 800;
    }
    return String.valueOf(type);
  }
  public void downPrompt(final String prompt){
    // Same posting rule as setTitle: without a Handler the alert is shown directly on the calling
    // thread.
    if(handler!=null){
      handler.post(new Runnable() {
        public void run() {
           CommonTools.showAlert(context,prompt);
        }      
      });
    }else{
      CommonTools.showAlert(context,prompt);
    }
  }
  
  public boolean onTouchEvent(MotionEvent ev) {
    // The soft keyboard is hidden on every touch before the ScrollView handles it.
    this.mmWebClient.hideSoftInput(this);
    return super.onTouchEvent(ev);
  }  
  
  public boolean onInterceptTouchEvent(MotionEvent ev) { 
      // Returning false means the ScrollView never takes a gesture away from a child that is
      // handling it.
      return false;
  }
  
  private boolean isSpecialChild(float x, float y) {
    // Rectangles are checked in insertion order: a point strictly inside one returns true, a point
    // left of one and not below its bottom ends the search with false, and other points move on.
    // For a rectangle at 10,20 sized 100 by 50, point 50,40 is inside, while 5,30 stops the
    // search.
    boolean in = false;
    if (this.specialChild == null || this.specialChild.size() <= 0) {
      return in;
    }
    for (int i = 0; i < this.specialChild.size(); i++) {
      Size s = this.specialChild.elementAt(i);      
      if (x > s.x + s.width && y >= s.y) {
        continue;
      } else if (x < s.x && y <= s.y + s.height) {
        return in;
      } else if (x > s.x && x < s.x + s.width && y > s.y
          && y < s.y + s.height) {
        return true;
      }
    }
    return in;
  }

  public void refreshMoaPractice(String value) {
    // The value is a list of pairs written as text||text and joined by &&; each pair becomes an
    // array holding the part after || first and the part before it second. For A||1&&B||2 the
    // result is {1, A} and {2, B}, saved through SystemInfos, kept in info.practices and, once a
    // Handler exists, passed to WebClient on its thread. Nothing is saved when no || is found.
    if(value != null){
      Vector<String[]> v = new Vector<String[]>(); 
      int id = value.indexOf("||");
      while(id > -1){
        String[] tmp = new String[2];
        tmp[1] = value.substring(0, id);
        int id1 = value.indexOf("&&");
        if(id1 > -1){
          tmp[0] = value.substring(id+2,id1);
          value = value.substring(id1+2);
          id = value.indexOf("||");
        }else{
          tmp[0] = value.substring(id+2);
          id = -1;
        }
        v.add(tmp);
      }
      if(v.size() > 0){
        String[][] resu = new String[v.size()][2];
        for (int i=0;i<v.size();i++) {
          resu[i] = v.elementAt(i);
        }
        this.info.savePracticeInfo(resu);
        this.info.practices = resu;
        if(handler != null){
          handler.post(new Runnable() {
            public void run() {
              mmWebClient.refreshPractice(info.practices);
            }
          });
        }
      }
    }
  }
}
