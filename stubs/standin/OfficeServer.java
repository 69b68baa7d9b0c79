/*
 * Stand-in (stubs/) for the office server, which cannot be had. It signs users in from a small
 * table and builds business pages for the client from what each request asks, on 127.0.0.1.
 * It answers POST /WebModule/servlet the way HttpBean reads it: name/value pairs (ext session id,
 * pageinfo, ...), the head records (current URL, client SN, no-cache), then a page in the stream
 * format of com.belnerel.http.HttpReParser, written with PageWriter.
 * Later features add their pages with page(uri, Page) and other HTTP paths with register().
 * Run: main(port) or new OfficeServer(0).start() and getPort().
 */
package standin;

import static standin.PageWriter.i;
import static standin.PageWriter.s;
import static standin.PageWriter.z;

import com.belnerel.http.parser.Tag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OfficeServer {

	/** Builds the answer to one request. */
	public interface Page {
		void answer(Request q, Answer a) throws IOException;
	}

	/** The users who may sign in: name, password, name shown. */
	public static final String[][] USERS = { { "zhangsan", "123456", "张三" },
			{ "lisi", "654321", "李四" } };

	public static final String LOGIN = "http://command/command=startpage_login";
	public static final String START = "http://command/command=startpage";
	public static final String BUSINESS = "http://command/command=businessupdate";
	/** The address of a refused login: anything not starting with START (that would log in). */
	public static final String LOGIN_FAILED = "http://command/command=loginfailed";
	public static final String SITE = "http://standin/";

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();
	/** Signed-in sessions: id to {name, name shown, area, practice}. */
	final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	private final AtomicInteger pageCount = new AtomicInteger();
	/** File uploads and their page (Uploads). */
	public final Uploads uploads;
	/** The encrypted exchange: keys handed out, requests decrypted. */
	public final Crypt crypt = new Crypt();

	public OfficeServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(executor);
		register("/WebModule/servlet", this::servlet);
		page(LOGIN, this::login);
		page(START, this::start);
		page(BUSINESS, this::business);
		page(SITE + "text", this::text);
		page(SITE + "links", this::links);
		page(SITE + "images", this::images);
		page(SITE + "lists", this::lists);
		page(SITE + "tables", this::tables);
		page(SITE + "frames", this::frames);
		page(SITE + "form", this::form);
		uploads = new Uploads(this);
		page(SITE + "wide", ZoomPage::answer);
		HistoryPages.register(this);
		new Downloads(this);
	}

	/** Serves another HTTP path (downloads, uploads, ...). */
	public void register(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** Answers requests for uri (the address up to any '?' query). */
	public void page(String uri, Page page) {
		pages.put(uri, page);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		OfficeServer server = new OfficeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("stand-in office server on 127.0.0.1:" + server.getPort());
	}

	/** One request of the client (HttpBean.createPostData). */
	public static class Request {
		public final HttpExchange exchange;
		/** Attributes of &lt;req&gt; (SN, uz, ...). */
		public final Map<String, String> attrs = new LinkedHashMap<String, String>();
		public String uri = "";
		public String ref;
		/** Form pairs (nv) and page-control values (iz), each {name, value}. */
		public final List<String[]> nv = new ArrayList<String[]>();
		public final List<String[]> iz = new ArrayList<String[]>();
		public final String session;
		/** The signed-in user {name, name shown, area, practice}, or null. */
		public String[] user;

		public Request(HttpExchange exchange, String body) {
			this.exchange = exchange;
			session = exchange.getRequestHeaders().getFirst("ext");
			Matcher m = Pattern.compile("<req\\b([^>]*)>").matcher(body);
			if (m.find()) {
				attrs.putAll(attributes(m.group(1)));
			}
			m = Pattern.compile("<uri\\b([^>]*)>([^<]*)</uri>").matcher(body);
			if (m.find()) {
				ref = attributes(m.group(1)).get("ref");
				uri = unescape(m.group(2));
			}
			m = Pattern.compile("<(nv|iz)\\b([^>]*?)/>").matcher(body);
			while (m.find()) {
				Map<String, String> a = attributes(m.group(2));
				if (m.group(1).equals("nv")) {
					nv.add(new String[] { a.get("n"), a.get("v") });
				} else {
					iz.add(new String[] { a.get("i"), a.get("z") });
				}
			}
		}

		/** The first form value named name, or null. */
		public String nv(String name) {
			for (String[] p : nv) {
				if (name.equals(p[0])) {
					return p[1];
				}
			}
			return null;
		}

		private static Map<String, String> attributes(String text) {
			Map<String, String> a = new LinkedHashMap<String, String>();
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(text);
			while (m.find()) {
				a.put(m.group(1), unescape(m.group(2)));
			}
			return a;
		}

		/** Undoes the client's escaping: entities, and UTF-8 bytes sent as &amp;#N;. */
		static String unescape(String text) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int k = 0; k < text.length(); k++) {
				char c = text.charAt(k);
				int end = text.indexOf(';', k);
				if (c == '&' && end > k) {
					String e = text.substring(k + 1, end);
					k = end;
					if (e.startsWith("#")) {
						bytes.write(Integer.parseInt(e.substring(1)));
					} else {
						bytes.write(e.equals("lt") ? '<' : e.equals("gt") ? '>' : e.equals("quot") ? '"' : '&');
					}
				} else {
					byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
					bytes.write(b, 0, b.length);
				}
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** What goes back: the name/value pairs, the head records and the page. */
	public static class Answer {
		public final Map<String, String> heads = new LinkedHashMap<String, String>();
		public String url;
		public String sn;
		public boolean noCache;
		public final PageWriter page = new PageWriter();

		public byte[] toBytes(boolean zip) throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(bytes);
			d.writeInt(heads.size());
			for (Map.Entry<String, String> e : heads.entrySet()) {
				d.writeUTF(e.getKey());
				d.writeUTF(e.getValue());
			}
			d.writeByte(0);
			d.writeUTF(url);
			d.writeByte(1);
			d.writeUTF(sn);
			d.writeByte(2);
			d.writeUTF(String.valueOf(noCache));
			d.writeByte(-1);
			d.write(page.toBytes(zip));
			return bytes.toByteArray();
		}
	}

	/** The request text; the body as the client sent it, decrypted if it came encrypted. */
	protected String requestText(HttpExchange ex) throws IOException {
		return crypt.read(ex);
	}

	private void servlet(HttpExchange ex) throws IOException {
		try {
			Request q = new Request(ex, requestText(ex));
			q.user = q.session == null ? null : sessions.get(q.session);
			Answer a = new Answer();
			a.url = q.uri;
			a.sn = q.attrs.containsKey("SN") ? q.attrs.get("SN") : "SN" + Integer.toHexString(
					String.valueOf(ex.getRequestHeaders().getFirst("Hainfo")).hashCode());
			a.heads.put("pageinfo", "page" + pageCount.incrementAndGet());
			a.page.el(Tag.TAG_BODY, null, i(0xFFFFFF), null);
			String key = q.uri.split("[?#]")[0];
			if (crypt.handOut(ex, a)) {
				a.page.title("密钥"); // the client asks again with the key
			} else if (q.user == null && !key.equals(LOGIN) && !key.equals(BUSINESS)) {
				a.page.title("未登录").line("请先登录 (会话已失效)");
			} else if (pages.containsKey(key)) {
				pages.get(key).answer(q, a);
			} else {
				echo(q, a);
			}
			byte[] out = a.toBytes("true".equals(q.attrs.get("uz")));
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** nv name = user@area, pass: a session and the start page, or the login error. */
	private void login(Request q, Answer a) throws IOException {
		String name = String.valueOf(q.nv("name"));
		int at = name.indexOf('@');
		String user = at < 0 ? name : name.substring(0, at);
		for (String[] u : USERS) {
			if (u[0].equals(user) && u[1].equals(q.nv("pass"))) {
				String session = UUID.randomUUID().toString();
				q.user = new String[] { u[0], u[2], at < 0 ? "" : name.substring(at + 1),
						q.nv("moa_practice") };
				sessions.put(session, q.user);
				a.heads.put("ext", session);
				a.url = START;
				start(q, a);
				return;
			}
		}
		a.url = LOGIN_FAILED;
		a.page.param("loginErrorTitle", "登录失败").param("loginErrorMess", "用户名或密码错误: " + user);
	}

	/** The practice list of area nv province, as code||label pairs joined by &amp;&amp;. */
	private void business(Request q, Answer a) {
		String area = String.valueOf(q.nv("province"));
		a.page.param("practice", area + "01||" + area + " 综合办公&&" + area + "02||" + area
				+ " 公文流转&&" + area + "03||" + area + " 通讯录");
	}

	private void start(Request q, Answer a) {
		a.url = START;
		a.page.title("首页").tag(Tag.TAG_HX, null, null, null).text("欢迎, " + q.user[1])
				.end(Tag.TAG_HX).line("账号 " + q.user[0] + ", 地区 " + q.user[2] + ", 业务 "
						+ q.user[3]);
		String[][] links = { { "text", "文字与样式" }, { "links", "链接与锚点" }, { "images", "图片" },
				{ "lists", "列表与分隔线" }, { "tables", "表格、背景与列表框" }, { "frames", "框架" },
				{ "form", "表单" }, { "echo?from=start&n=1", "参数回显" } };
		for (String[] l : links) {
			a.page.link(SITE + l[0], l[1]).br();
		}
	}

	private void text(Request q, Answer a) {
		PageWriter w = a.page.title("文字与样式");
		w.tag(Tag.TAG_BODY, null, i(0xFFFFF0), null).tag(Tag.TAG_P, null, null, null).text("普通, ");
		w.tag(Tag.TAG_B, null, null, null).text("粗体").end(Tag.TAG_B).text(", ");
		w.tag(Tag.TAG_I, null, null, null).text("斜体").end(Tag.TAG_I).text(", ");
		w.tag(Tag.TAG_S, null, null, null).text("删除线").end(Tag.TAG_S).text(", ");
		w.tag(Tag.TAG_FONT, null, i(0xCC0000), null).text("红色").end(Tag.TAG_FONT).end(Tag.TAG_P);
		w.tag(Tag.TAG_HX, null, null, null).text("标题").end(Tag.TAG_HX);
		w.tag(Tag.TAG_PRE, null, null, null).text("预排版 第一行\n  第二行").end(Tag.TAG_PRE);
		w.text("换行前").br().text("换行后");
		w.tag(Tag.TAG_BLOCKQUOTE, null, null, null).text("引用的段落").end(Tag.TAG_BLOCKQUOTE);
		w.end(Tag.TAG_BODY);
		home(w);
	}

	private void links(Request q, Answer a) {
		PageWriter w = a.page.title("链接与锚点");
		w.link(SITE + "echo?from=links&id=7", "带参数的链接").br();
		w.link(SITE + "links#bottom", "跳到页尾").br();
		w.tag(Tag.TAG_A, s(SITE + "echo?from=frame", null, "main"), null, null).text("目标框架 main")
				.end(Tag.TAG_A).br();
		w.tag(Tag.TAG_A, s(SITE + "echo?from=image"), null, null);
		w.img(SITE + "img/link.png", 60, 30, PageWriter.png(60, 30, 0x3366CC)).end(Tag.TAG_A).br();
		for (int k = 1; k <= 30; k++) {
			w.line("第 " + k + " 行");
		}
		w.el(Tag.TAG_A, s(null, "bottom"), null, null).line("页尾");
		home(w);
	}

	private void images(Request q, Answer a) {
		PageWriter w = a.page.title("图片");
		w.line("指定尺寸 120x60:").img(SITE + "img/sized.png", 120, 60, PageWriter.png(120, 60, 0xCC3333))
				.br();
		w.line("未指定尺寸 (80x40):").img(SITE + "img/nosize.png", 0, 0, PageWriter.png(80, 40, 0x33AA33))
				.br();
		w.line("链接中的图片:").tag(Tag.TAG_A, s(SITE + "echo?from=image"), null, null);
		w.img(SITE + "img/link.png", 60, 30, PageWriter.png(60, 30, 0x3366CC)).end(Tag.TAG_A).br();
		home(w);
	}

	private void lists(Request q, Answer a) {
		PageWriter w = a.page.title("列表与分隔线");
		w.tag(Tag.TAG_UL, null, null, null);
		for (String item : new String[] { "苹果", "香蕉", "橙子" }) {
			w.tag(Tag.TAG_LI, null, null, null).text(item).end(Tag.TAG_LI);
		}
		w.end(Tag.TAG_UL).el(Tag.TAG_HR, null, i(0x999999), null).tag(Tag.TAG_OL, null, null, null);
		for (String item : new String[] { "第一步", "第二步", "第三步" }) {
			w.tag(Tag.TAG_LI, null, null, null).text(item).end(Tag.TAG_LI);
		}
		w.end(Tag.TAG_OL).el(Tag.TAG_HR, null, i(0x3366CC), null);
		home(w);
	}

	private void tables(Request q, Answer a) {
		PageWriter w = a.page.title("表格、背景与列表框");
		w.tag(Tag.TAG_TABLE, null, null, null);
		String[][] rows = { { "姓名", "部门", "电话" }, { "张三", "办公室", "1001" }, { "李四", "财务部", "1002" } };
		for (int r = 0; r < rows.length; r++) {
			w.tag(Tag.TAG_TR, null, null, null);
			for (String cell : rows[r]) {
				w.tag(Tag.TAG_TD, null, i(1, 1, r == 0 ? 0xDDDDFF : 0xFFFFFF), null);
				if (r > 0 && cell.equals(rows[r][0])) {
					w.link(SITE + "echo?person=" + cell, cell);
				} else {
					w.text(cell);
				}
				w.end(Tag.TAG_TD);
			}
			w.end(Tag.TAG_TR);
		}
		w.end(Tag.TAG_TABLE);
		w.tag(Tag.TAG_SPAN, null, i(0xFFEEAA), null).line("背景色中的文字").text("第二行").end(Tag.TAG_SPAN);
		w.image(SITE + "img/i1.png#32,32", PageWriter.png(32, 32, 0xFF9900));
		w.image(SITE + "img/i2.png#32,32", PageWriter.png(32, 32, 0x0099FF));
		w.tag(Tag.TAG_ASPLISTEXT, s(SITE + "img/i1.png", "通知", "今天下午开会", SITE + "echo?list=1",
				SITE + "img/i2.png", "公文", "请审阅", SITE + "echo?list=2"), i(1, 32, 32, 32, 32, 32,
						32), z(true, true)).end(Tag.TAG_ASPLISTEXT);
		home(w);
	}

	private void frames(Request q, Answer a) {
		PageWriter w = a.page.title("框架").line("框架之前");
		w.el(Tag.TAG_FRAME, s(SITE + "echo?frame=main", "f1", "main"), i(0, 200), null);
		w.line("框架 main 中的内容");
		home(w);
	}

	/** A form with every control kind, and a card whose variable a link sends. */
	private void form(Request q, Answer a) {
		PageWriter w = a.page.title("表单");
		w.tag(Tag.TAG_FORM, s(SITE + "form/submit", "post", null, "utf-8"), null, null);
		input(w, "text", "title", "初始文本", "f_title", i(20, 20), z(false, false, false, false, false));
		w.br().text("失去焦点时通知服务器:");
		input(w, "text", "note", "", "f_note", i(20, 0), z(false, false, false, false, true));
		w.br().text("密码:");
		input(w, "password", "pwd", "secret", "f_pwd", null, null);
		w.br().text("数字:");
		input(w, "number", "count", "3", "f_count", null, null);
		w.br().text("日期:");
		input(w, "date", "day", "2024-01-01", "f_day", null, null);
		input(w, "hidden", "token", "t123", "f_token", null, null);
		w.br();
		input(w, "checkbox", "agree", "yes", "f_agree", null, z(true));
		w.text("同意");
		input(w, "checkbox", "news", "1", "f_news", null, z(false));
		w.text("订阅").br();
		for (String color : new String[] { "red", "green", "blue" }) {
			input(w, "radio", "color", color, "f_" + color, null, z(color.equals("red")));
			w.text(color);
		}
		w.br().text("备注:");
		w.el(Tag.TAG_TEXTAREA, s("memo", "多行文本", "f_memo"), i(3, 20, 100), z(false, false, false));
		w.br().text("城市:");
		w.tag(Tag.TAG_SELECT, s("city", "f_city"), i(0), z(false, false, true));
		options(w, "bj", "北京", "*sh", "上海", "gz", "广州");
		w.end(Tag.TAG_SELECT).br().text("语言(多选):");
		w.tag(Tag.TAG_SELECT, s("langs", "f_langs"), i(0), z(true, false, false));
		options(w, "*zh", "中文", "en", "English", "*fr", "Français");
		w.end(Tag.TAG_SELECT).br().text("级别(列表):");
		w.tag(Tag.TAG_SELECT, s("level", "f_level"), i(3), z(false, false, false));
		options(w, "1", "一级", "*2", "二级", "3", "三级");
		w.end(Tag.TAG_SELECT).br().text("文件:");
		input(w, "file", "filename1", "", "f_file", null, null);
		w.br();
		input(w, "submit", "ok", "提交", "f_ok", null, null);
		input(w, "reset", "reset", "重置", "f_reset", null, null);
		input(w, "button", "act", "服务器动作", "f_act", null, z(false, false, false, true));
		w.image(SITE + "img/button.png#80,30", PageWriter.png(80, 30, 0x339933));
		w.el(Tag.TAG_INPUT, s("image", "go", "img", "f_img", SITE + "img/button.png"), i(0, 0, 80, 30),
				null);
		w.el(Tag.TAG_BUTTON, s("btn", "按钮", "f_btn"), i(0, 0), null);
		w.end(Tag.TAG_FORM).el(Tag.TAG_HR, null, null, null);
		w.tag(Tag.TAG_CARD, null, null, null).text("卡片变量 cardvar:");
		input(w, "text", "cardvar", "v1", "c_var", null, null);
		w.tag(Tag.TAG_A, s(SITE + "card/submit"), null, z(true)).text("发送卡片变量").end(Tag.TAG_A);
		w.end(Tag.TAG_CARD);
		home(w);
	}

	private static void input(PageWriter w, String type, String name, String value, String id,
			int[] ints, boolean[] flags) {
		w.el(Tag.TAG_INPUT, s(type, name, value, id), ints, flags);
	}

	/** OPTIONs from value, label pairs; a value starting with '*' is selected. */
	private static void options(PageWriter w, String... valueLabel) {
		for (int k = 0; k < valueLabel.length; k += 2) {
			boolean selected = valueLabel[k].startsWith("*");
			w.el(Tag.TAG_OPTION, s(valueLabel[k].substring(selected ? 1 : 0), valueLabel[k + 1]), null,
					z(selected));
		}
	}

	/** Names what led here: the address, the referring page, form and page-control values. */
	private void echo(Request q, Answer a) {
		a.noCache = true;
		PageWriter w = a.page.title("回显");
		w.line("地址: " + q.uri).line("来自: " + q.ref);
		int query = q.uri.indexOf('?');
		if (query >= 0) {
			for (String p : q.uri.substring(query + 1).split("&")) {
				w.line("参数 " + p);
			}
		}
		for (String[] p : q.nv) {
			if ("clientAction".equals(p[0])) {
				w.line("服务器动作: " + p[1]);
			}
		}
		for (String[] p : q.nv) {
			if (!"clientAction".equals(p[0])) {
				w.line("表单 " + p[0] + " = " + p[1]);
			}
		}
		for (String[] p : q.iz) {
			w.line("控件 " + p[0] + " = " + p[1]);
		}
		home(w);
	}

	private static void home(PageWriter w) {
		w.br().link(START, "返回首页");
	}
}
