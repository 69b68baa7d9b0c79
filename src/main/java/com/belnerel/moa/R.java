package com.belnerel.moa;

public final class R {
	public static final class anim {
		public static final int animation2_drawable = 0x7f040000;
		public static final int translate_anim = 0x7f040001;
	}
	public static final class array {
		/** 月份 
         */
        public static final int month_name=0x7f090001;
        /** 星期 
         */
        public static final int week_name=0x7f090000;
	}
	public static final class attr {
		/**
		 * Pixel overflow for fill.
		 * <p>
		 * Must be a dimension value, which is a floating point number appended with
		 * a unit such as <code>"14.5px"</code>. Available units are px (pixels),
		 * dp (device density adjusted pixels), sp (like dp, but adjusted for
		 * the font size), pt (points), in (inches), mm (millimetres).
		 * <p>
		 * This may also be a reference to a resource (in the form
		 * <code>"@[package:]type:name"</code> or <code>"@resource_id"</code> for a
		 * resource defined in the default package) or attribute (in the form
		 * <code>"?[package:][type:]name"</code> for an attribute defined in the
		 * default package), which contains a value of one of the types above.
		 *
		 * <p>This is a private symbol.
		 * @attr ref android.R.styleable#ScrollView_fillViewport
		 */
		public static final int fillViewport = 0x7f010000;
		/**
		 * Specifies the style resource to use for ScrollViews within this widget.
		 *
		 * <p>This is a private symbol.
		 * @attr ref android.R.styleable#View_scrollViewStyle
		 */
		public static final int scrollViewStyle = 0x7f010001;
	}
	public static final class color {
		public static final int background=0x7f060001;
        public static final int border_color=0x7f060008;
        public static final int buttonEdge=0x7f060005;
        public static final int calendar_background=0x7f060006;
        public static final int componundButton=0x7f060003;
        public static final int current_day_color=0x7f06000f;
        public static final int day_color=0x7f06000a;
        public static final int inBack=0x7f060004;
        public static final int inner_grid_color=0x7f06000b;
        public static final int loading_page_from=0x7f060014;
        public static final int loading_page_to=0x7f060015;
        public static final int prev_next_month_day_color=0x7f06000c;
        public static final int radioButton=0x7f060002;
        public static final int recordremind_background=0x7f060007;
        public static final int recordremindtext_color=0x7f06000e;
        public static final int sunday_saturday_color=0x7f060012;
        public static final int sunday_saturday_prev_next_month_day_color=0x7f060013;
        public static final int text=0x7f060000;
        public static final int text_color=0x7f06000d;
        public static final int title_background=0x7f060017;
        public static final int title_textColor=0x7f060018;
        public static final int today_background_color=0x7f060010;
        public static final int today_color=0x7f060011;
        public static final int translucent=0x7f060016;
        public static final int weekname_color=0x7f060009;
	}
	public static final class dimen {
		/** Default screen margins, per the Android Design guidelines.
         */
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int calendar_border_margin=0x7f070004;
        public static final int checkBox_textSize=0x7f07000f;
        public static final int current_day_size=0x7f070009;
        public static final int day_size=0x7f070007;
        public static final int day_top_offset=0x7f070008;
        public static final int editText_label_textSize=0x7f07000c;
        public static final int editText_label_width=0x7f07000b;
        public static final int editText_textSize=0x7f07000e;
        public static final int editText_width=0x7f07000d;
        public static final int logo_size=0x7f070003;
        public static final int margin=0x7f070002;
        public static final int title_textSize=0x7f07000a;
        public static final int weekname_margin=0x7f070006;
        public static final int weekname_size=0x7f070005;
	}
	public static final class drawable {
		 public static final int about=0x7f020000;
	        public static final int about_pressed=0x7f020001;
	        public static final int alarm_off=0x7f020002;
	        public static final int alarm_on=0x7f020003;
	        public static final int back=0x7f020004;
	        public static final int back_btton=0x7f020005;
	        public static final int back_press=0x7f020006;
	        public static final int background=0x7f020007;
	        public static final int background1=0x7f020008;
	        public static final int background_2013=0x7f020009;
	        public static final int background_error=0x7f02000a;
	        public static final int backoff=0x7f02000b;
	        public static final int bigger=0x7f02000c;
	        public static final int browser_button=0x7f02000d;
	        public static final int btn_bg=0x7f02000e;
	        public static final int btn_bg_default=0x7f02000f;
	        public static final int btn_bg_pressed=0x7f020010;
	        public static final int button=0x7f020011;
	        public static final int button1=0x7f020012;
	        public static final int button2=0x7f020013;
	        public static final int calendar=0x7f020014;
	        public static final int cancel=0x7f020015;
	        public static final int check=0x7f020016;
	        public static final int checkbox_normal=0x7f020017;
	        public static final int checkbox_pressed=0x7f020018;
	        public static final int checkbox_style=0x7f020019;
	        public static final int day=0x7f02001a;
	        public static final int delete=0x7f02001b;
	        public static final int dialog_body=0x7f02001c;
	        public static final int dialog_footer=0x7f02001d;
	        public static final int dialog_title=0x7f02001e;
	        public static final int downbutton_corner=0x7f02001f;
	        public static final int downerror=0x7f020020;
	        public static final int download=0x7f020021;
	        public static final int download_pressed=0x7f020022;
	        public static final int downstart=0x7f020023;
	        public static final int downstop=0x7f020024;
	        public static final int downwait=0x7f020025;
	        public static final int exit=0x7f020026;
	        public static final int exit_pressed=0x7f020027;
	        public static final int folder=0x7f020028;
	        public static final int forward=0x7f020029;
	        public static final int forward_btton=0x7f02002a;
	        public static final int forward_press=0x7f02002b;
	        public static final int forwardoff=0x7f02002c;
	        public static final int home=0x7f02002d;
	        public static final int home_button=0x7f02002e;
	        public static final int home_press=0x7f02002f;
	        public static final int homeoff=0x7f020030;
	        public static final int ic_launcher=0x7f020031;
	        public static final int icon=0x7f020032;
	        public static final int icon_1=0x7f020033;
	        public static final int icon_2013=0x7f020034;
	        public static final int input_bg=0x7f020035;
	        public static final int input_bg_default=0x7f020036;
	        public static final int input_bg_focused=0x7f020037;
	        public static final int input_bg_pressed=0x7f020038;
	        public static final int input_bg_readonly=0x7f020039;
	        public static final int input_bg_readonly_default=0x7f02003a;
	        public static final int jpg=0x7f02003b;
	        public static final int left=0x7f02003c;
	        public static final int loading=0x7f02003d;
	        public static final int loading_background=0x7f02003e;
	        public static final int loading_layout_back=0x7f02003f;
	        public static final int loading_layout_back1=0x7f020040;
	        public static final int logo=0x7f020041;
	        public static final int logout=0x7f020042;
	        public static final int logout_pressed=0x7f020043;
	        public static final int main_background=0x7f020044;
	        public static final int menu=0x7f020045;
	        public static final int more=0x7f020046;
	        public static final int more_pressed=0x7f020047;
	        public static final int open_url=0x7f020048;
	        public static final int open_url_pressed=0x7f020049;
	        public static final int other=0x7f02004a;
	        public static final int pageinfo=0x7f02004b;
	        public static final int pageinfo_pressed=0x7f02004c;
	        public static final int popmenubg=0x7f02004d;
	        public static final int progress_1=0x7f02004e;
	        public static final int progress_2=0x7f02004f;
	        public static final int question=0x7f020050;
	        public static final int radio_normal=0x7f020051;
	        public static final int radio_press=0x7f020052;
	        public static final int radiobutton_style=0x7f020053;
	        public static final int refresh=0x7f020054;
	        public static final int refresh_practice=0x7f020055;
	        public static final int refresh_pressed=0x7f020056;
	        public static final int right=0x7f020057;
	        public static final int right_d=0x7f020058;
	        public static final int right_u=0x7f020059;
	        public static final int select_scroll=0x7f02005a;
	        public static final int selector_background=0x7f02005b;
	        public static final int setting=0x7f02005c;
	        public static final int setting_pressed=0x7f02005d;
	        public static final int spinner_bg=0x7f02005e;
	        public static final int spinner_bg_default=0x7f02005f;
	        public static final int spinner_bg_pressed=0x7f020060;
	        public static final int tableex_bg=0x7f020061;
	        public static final int title=0x7f020062;
	        public static final int url_del=0x7f020063;
	        public static final int url_icon=0x7f020064;
	        public static final int world=0x7f020065;
	        public static final int worldmap=0x7f020066;
	}
	public static final class id {
		public static final int advance_bt=0x7f0a0044;
        public static final int advance_ok_bt=0x7f0a0045;
        public static final int apn=0x7f0a0002;
        public static final int apnTitle=0x7f0a0035;
        public static final int apn_cancel=0x7f0a0004;
        public static final int apn_ok=0x7f0a0003;
        public static final int backBtn=0x7f0a0029;
        public static final int back_bt=0x7f0a0034;
        public static final int btnCancel=0x7f0a0006;
        public static final int btnClear=0x7f0a0007;
        public static final int btnMonthA=0x7f0a000e;
        public static final int btnMonthR=0x7f0a000f;
        public static final int btnOk=0x7f0a0005;
        public static final int btnYearA=0x7f0a000c;
        public static final int btnYearR=0x7f0a000d;
        public static final int calHeader=0x7f0a0008;
        public static final int cancel=0x7f0a0030;
        public static final int checkbox=0x7f0a0011;
        public static final int chooseAPN=0x7f0a0036;
        public static final int default_bt=0x7f0a0033;
        public static final int delUrl=0x7f0a002b;
        public static final int des=0x7f0a004e;
        public static final int file=0x7f0a002e;
        public static final int filebrowser=0x7f0a0013;
        public static final int imageView=0x7f0a0016;
        public static final int input_button_cancel=0x7f0a004c;
        public static final int input_button_ok=0x7f0a004b;
        public static final int input_edit=0x7f0a004a;
        public static final int input_text=0x7f0a0049;
        public static final int ivLogo=0x7f0a0009;
        public static final int leftImg=0x7f0a004d;
        public static final int listView=0x7f0a0015;
        public static final int lock_password_input=0x7f0a001b;
        public static final int lock_password_submit=0x7f0a001c;
        public static final int login=0x7f0a0023;
        public static final int login_name=0x7f0a001d;
        public static final int login_password=0x7f0a001e;
        public static final int login_practice=0x7f0a0020;
        public static final int login_province=0x7f0a001f;
        public static final int menu=0x7f0a0046;
        public static final int myLinearLayout=0x7f0a0010;
        public static final int openBtn=0x7f0a0028;
        public static final int progressBar=0x7f0a001a;
        public static final int radio=0x7f0a0012;
        public static final int rectangleProgressBar=0x7f0a002c;
        public static final int refresh_practice=0x7f0a0021;
        public static final int rightImg=0x7f0a004f;
        public static final int save_bt=0x7f0a0032;
        public static final int save_password=0x7f0a0022;
        public static final int set=0x7f0a0024;
        public static final int setting_autoLogin=0x7f0a0041;
        public static final int setting_browser_flag=0x7f0a003c;
        public static final int setting_catche=0x7f0a0038;
        public static final int setting_down_zip=0x7f0a0042;
        public static final int setting_download=0x7f0a0039;
        public static final int setting_download_section=0x7f0a003b;
        public static final int setting_encrypt=0x7f0a0043;
        public static final int setting_fontSize=0x7f0a003e;
        public static final int setting_img=0x7f0a003f;
        public static final int setting_savePassword=0x7f0a0040;
        public static final int setting_serverIP=0x7f0a0037;
        public static final int setting_setting_lock_password=0x7f0a003a;
        public static final int spinnerTextView=0x7f0a0026;
        public static final int tab1=0x7f0a0014;
        public static final int tab2=0x7f0a003d;
        public static final int tabhost=0x7f0a0031;
        public static final int textView=0x7f0a0017;
        public static final int textView2=0x7f0a0018;
        public static final int textView3=0x7f0a0019;
        public static final int title=0x7f0a002d;
        public static final int toggle1=0x7f0a0048;
        public static final int toggle2=0x7f0a0047;
        public static final int tvMsg1=0x7f0a000a;
        public static final int tvMsg2=0x7f0a000b;
        public static final int uploadProgress=0x7f0a002f;
        public static final int url=0x7f0a0027;
        public static final int urlText=0x7f0a002a;
        public static final int url_input=0x7f0a0050;
        public static final int webbrowser=0x7f0a0025;
        public static final int zoomCtrl=0x7f0a0001;
        public static final int zoomView=0x7f0a0000;
        public static final int zoomview=0x7f0a0051;
	}
	public static final class layout {
		 public static final int activity_image=0x7f030000;
	        public static final int apn=0x7f030001;
	        public static final int calendar_bottom=0x7f030002;
	        public static final int calendar_top=0x7f030003;
	        public static final int debug=0x7f030004;
	        public static final int downed=0x7f030005;
	        public static final int downing=0x7f030006;
	        public static final int downinglist=0x7f030007;
	        public static final int file_browser=0x7f030008;
	        public static final int lock=0x7f030009;
	        public static final int login=0x7f03000a;
	        public static final int main=0x7f03000b;
	        public static final int myspinner=0x7f03000c;
	        public static final int open_url=0x7f03000d;
	        public static final int open_url_row=0x7f03000e;
	        public static final int popup=0x7f03000f;
	        public static final int prodialog=0x7f030010;
	        public static final int set=0x7f030011;
	        public static final int set_=0x7f030012;
	        public static final int set_advance=0x7f030013;
	        public static final int table_layout_7=0x7f030014;
	        public static final int text_entry=0x7f030015;
	        public static final int trex=0x7f030016;
	        public static final int url_input=0x7f030017;
	        public static final int zoom=0x7f030018;
	}
	public static final class string {
		/**
        alarm
         */
        public static final int alarm_title=0x7f08002c;
        /** 高速缓存页面数为空
         */
        public static final int alarm_cache_pagecount_null=0x7f08002d;
        /** 高速缓存页面数超出范围
         */
        public static final int alarm_cache_pagecount_out=0x7f08002e;
        /** 下载大小为空
         */
        public static final int alarm_downloadsize_null=0x7f08002f;
        /** 下载大小超出范围
         */
        public static final int alarm_downloadsize_out=0x7f080030;
        /** 每行表格数量为空
         */
        public static final int alarm_rowspan_null=0x7f080031;
        /** 每行表格数量超出范围
         */
        public static final int alarm_rowspan_out=0x7f080032;
        /** 标题字体大小为空
         */
        public static final int alarm_fontsize_null=0x7f080033;
        /** 标题字体大小超出范围
         */
        public static final int alarm_fontsize_out=0x7f080034;
        /** 保存成功
         */
        public static final int sava_success=0x7f080035;
        /** 默认浏览器
         */
        public static final int set_browser=0x7f080036;
        public static final int set_page=0x7f080037;
        /** 请填入登录账号
         */
        public static final int login_name_null=0x7f080038;
        /** 请填入登录密码
         */
        public static final int login_pass_null=0x7f080039;
        /** 正在登陆
         */
        public static final int progress_title=0x7f08003a;
        /** 请稍等...
         */
        public static final int progress_message=0x7f08003b;
        /** 未网络连接
         */
        public static final int connection_fail=0x7f08003c;
        /** 大
         */
        public static final int font_size_big=0x7f08003d;
        /** 中
         */
        public static final int font_size_middle=0x7f08003e;
        /** 小
         */
        public static final int font_size_small=0x7f08003f;
        /** 重置为默认设置
         */
        public static final int confirm_default_setting=0x7f080040;
        /** 是
         */
        public static final int confirm_default_setting_yes=0x7f080041;
        /** 否
         */
        public static final int confirm_default_setting_no=0x7f080042;
        /** 返回错误链接错误
         */
        public static final int connection_timeout=0x7f080043;
        /** apn
         */
        public static final int apn_title=0x7f080044;
        /** 下载管理
         */
        public static final int down_title=0x7f080045;
        /** 未输入url
         */
        public static final int url_not_null=0x7f080046;
        /** 取消
         */
        public static final int cancel=0x7f080049;
        /** 确定
         */
        public static final int ok=0x7f080048;
        /** 删除
         */
        public static final int delete=0x7f080047;
        public static final int app_name=0x7f080004;
        public static final int hello=0x7f080020;
        public static final int is_dev=0x7f080000;
        public static final int is_from_native=0x7f080001;
        public static final int logout_cancel=0x7f08002b;
        public static final int logout_message=0x7f080029;
        public static final int logout_ok=0x7f08002a;
        public static final int logout_title=0x7f080028;
        public static final int menu_cancel=0x7f080007;
        public static final int menu_ok=0x7f080006;
        public static final int releaseID=0x7f080002;
        public static final int serverIP=0x7f080005;
        public static final int setting_advance=0x7f080027;
        public static final int setting_advance_title=0x7f080023;
        public static final int setting_autoLogin=0x7f080015;
        public static final int setting_back=0x7f080026;
        public static final int setting_browser_flag=0x7f080011;
        public static final int setting_catche=0x7f080009;
        public static final int setting_download=0x7f08000f;
        public static final int setting_download_section=0x7f080010;
        public static final int setting_download_zip=0x7f080016;
        public static final int setting_encrypt=0x7f080017;
        public static final int setting_fontSize=0x7f080013;
        public static final int setting_img=0x7f08001a;
        public static final int setting_img_full=0x7f08001f;
        public static final int setting_img_lowColor=0x7f08001d;
        public static final int setting_img_miniColor=0x7f08001c;
        public static final int setting_img_noImg=0x7f08001b;
        public static final int setting_img_standard=0x7f08001e;
        public static final int setting_lock_password=0x7f080021;
        public static final int setting_net=0x7f08000a;
        public static final int setting_net_wap=0x7f08000b;
        public static final int setting_net_web=0x7f08000c;
        public static final int setting_ok=0x7f080024;
        public static final int setting_protect=0x7f080018;
        public static final int setting_protect_password=0x7f080019;
        public static final int setting_proxyServerIP=0x7f08000e;
        public static final int setting_restore=0x7f080025;
        public static final int setting_rowSpan=0x7f080012;
        public static final int setting_savePassword=0x7f080014;
        public static final int setting_serverIP=0x7f08000d;
        public static final int setting_title=0x7f080022;
        public static final int snake_layout_text_text=0x7f080008;
        public static final int version=0x7f080003;
	}
	public static final class style {
        public static final int AppBaseTheme=0x7f050002;
        /** 
            Application theme.
         */
        public static final int AppTheme=0x7f050003;
        public static final int CustomCheckboxTheme=0x7f050001;
        public static final int MyDialog=0x7f050004;
        /** ScrollView 样式
         */
        public static final int MyScrollView=0x7f050000;
        /** 
        Base application theme. Applies API specific theme inheriting from underlying theme.
         */
        public static final int base=0x7f050005;
        /** Title theme
         */
        public static final int title=0x7f050006;
        /** Body theme
         */
        public static final int body=0x7f050007;
        /** dialog
         */
        public static final int dialog=0x7f050008;
        public static final int checkboxstyle=0x7f050009;
	}
	public static final class styleable {
		 /** Attributes that can be used with a ScrollView.
    <p>Includes the following attributes:</p>
    <table>
    <colgroup align="left" />
    <colgroup align="left" />
    <tr><th>Attribute</th><th>Description</th></tr>
    <tr><td><code>{@link #ScrollView_fillViewport com.belnerel.moa:fillViewport}</code></td><td> Pixel overflow for fill.</td></tr>
    </table>
    @see #ScrollView_fillViewport
   */
  public static final int[] ScrollView = {
    0x7f010000
  };
  /**
    <p>This symbol is the offset where the <code>{@link com.belnerel.moa.R.attr#fillViewport}</code>
    attribute's value can be found in the {@link #ScrollView} array.
  
   @attr description
    Pixel overflow for fill.
   		 <p>Must be a dimension value, which is a floating point number appended with
                 a unit such as <code>"14.5px"</code>. Available units are px (pixels),
                 dp (device density adjusted pixels), sp (like dp, but adjusted for
                 the font size), pt (points), in (inches), mm (millimetres).
                 <p>This may also be a reference to a resource (in the form
                 <code>"@[package:]type:name"</code> or <code>"@resource_id"</code> for a
                 resource defined in the default package) or attribute (in the form
                 <code>"?[package:][type:]name"</code> for an attribute defined in the
                 default package), which contains a value of one of the types above.
  */
  public static final int ScrollView_fillViewport = 0;
  public static final int[] Theme = {
    0x7f010001
  };
  /**
    <p>This symbol is the offset where the {@link com.belnerel.moa.R.attr#scrollViewStyle}
    attribute's value can be found in the {@link #Theme} array.
    <p>This may be a reference to a resource (in the form
    <code>"@[package:]type:name"</code> or <code>"@resource_id"</code> or
    theme attribute in the form <code>"?[package:][type:]name"</code>)
    containing a value of type reference.
  
    @attr name com.belnerel.moa:scrollViewStyle
   		 Specifies the style resource to use for ScrollViews within this widget.
  */
  public static final int Theme_scrollViewStyle = 0;
	};
}
