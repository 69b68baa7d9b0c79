package com.belnerel.http;

import android.os.Handler;
import android.os.Looper;

import com.belnerel.download.DownloadTaskInfo;
import com.belnerel.download.DownloadTaskManager;
import com.belnerel.http.parser.Tag;
import com.belnerel.moa.R;
import com.belnerel.moa.web.EString;
import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.HtmlOption;
import com.belnerel.moa.web.HtmlSelect;
import com.belnerel.moa.web.PreGZIPInputStream;
import com.belnerel.moa.web.WmlCard;
import com.belnerel.ui.LayoutManager;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.focus.BackgroundControl;
import com.belnerel.ui.focus.BreakControlItem;
import com.belnerel.ui.focus.ButtonControlItem;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.Link;
import com.belnerel.ui.focus.TableEx;
import com.belnerel.ui.focus.TextArear;
import com.belnerel.ui.focus.TrEx;
import com.belnerel.ui.table.Table;
import com.belnerel.ui.table.Table_TD;
import com.belnerel.ui.table.Table_TR;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.microedition.lcdui.Font;

/**
 * 页面数据流解析器: reads the page stream that follows the answer's name/value pairs and head
 * records (HttpBean.getHeadInfo, parseHead) and lays the page out through LayoutManager.
 * <p>
 * <b>Stream format</b> (all numbers big-endian, as DataOutputStream writes them). The stream is a
 * sequence of records. Each record starts with a short code:
 * <ul>
 * <li>code &gt; 0: a record, followed by its attribute head:<br>
 * byte nS, nS counted strings (EString: unsigned short length, then that many UTF-8 bytes; length
 * 0xFFFF = attribute absent);<br>
 * byte nI, nI ints; byte nB, nB bytes; byte nZ, nZ booleans.<br>
 * An attribute the writer leaves out (beyond the array's count) reads as absent / 0 / false.</li>
 * <li>code &lt; 0: closes the element whose code is -code (no head follows).</li>
 * <li>code 0 ({@link #END}): the page is complete; parse returns 3.</li>
 * </ul>
 * Elements are the codes of {@link Tag}; every element is closed by its negative code (for empty
 * elements the close follows at once). Other records are single and never closed:
 * <ul>
 * <li>{@link #TEXT} S[text]: text, in the open styles, colour and link.</li>
 * <li>{@link #IMAGE} S[key] I[length], then length bytes: an image for LayoutManager.addImage.
 * The key is the one the page uses, src + "#" + width + "," + height of the IMG or image INPUT
 * (e.g. "a.png#0,0"). The image of an unsized IMG must come after its IMG: it waits in
 * noResizeImageList until HttpBean.reDrawNosizeImage puts it in and lays the page out again. The
 * image of an image INPUT, and of an IMG wider than the page (fitted to it with a zoom button),
 * must come before it (its region reads it when laid out).</li>
 * <li>{@link #ZIP} I[length], then length bytes of gzip data holding further records (read through
 * PreGZIPInputStream and GZIPInputStream); the outer stream goes on after them.</li>
 * <li>{@link #DOWNLOAD} S[url, file name]: queues the file in DownloadTaskManager (referer: the
 * page that asked, cookie: the session id) and sets goDownload.</li>
 * <li>{@link #CACHE}: show the copy of this page cached on the phone; parse returns 2 (ignored
 * when reading that copy).</li>
 * </ul>
 * The end of the stream without END returns 0, stop() returns 1.
 * <p>
 * <b>Elements</b> (S = strings, I = ints, B = bytes, Z = booleans; colours are 0xRRGGBB):
 * <ul>
 * <li>HTML, UCF, ASPTAB, ASPLISTHIDE, ASPOLTXT and unknown codes: read past, contents shown.</li>
 * <li>BODY I[background colour]. TITLE S[title].</li>
 * <li>B, I, S (struck through), HX, PRE (lines kept), P, BLOCKQUOTE: styles or blocks around
 * their contents. FONT I[colour]. BR.</li>
 * <li>A S[href, name, target] Z[isVar]: href makes the contents a link; name is an anchor for
 * "#name" links. In a CARD the link sends the card's variables (through the open FORM's fields,
 * whose "$(var)" values name them, or all of them) to href when isVar is set.</li>
 * <li>IMG S[src] I[width, height] (0 = unsized); inside A it is a link.</li>
 * <li>HR I[colour]. UL, OL, LI.</li>
 * <li>TABLE, TR, TD I[colspan, rowspan, background colour]: the table is laid out when it
 * closes.</li>
 * <li>SPAN I[colour]: a background behind its contents.</li>
 * <li>FRAME S[src, id, name] I[width, height].</li>
 * <li>ASPLISTEXT I[id, icon width, icon height, then width, height of each row's image]
 * Z[show description, show flag] S[src, title, description, href of each row].</li>
 * <li>PARAM S[name, value]: "practice" (code||label&amp;&amp;code||label: the practice list,
 * WebPage.refreshMoaPractice), "loginErrorTitle", "loginErrorMess" (shown when a login fails),
 * "uploadUrl" (the contacts backup address, PageEntry.uploadUrl).</li>
 * <li>FORM S[action, method, enctype, charset, upload server]: the following controls join it;
 * an upload server sets PageEntry.isUpload and uploadServer.</li>
 * <li>INPUT S[type, name, value, id, src] I[size, maxlength, width, height]
 * Z[checked, disabled, readonly, click, blur]. type: text (default), password, number, date,
 * hidden, checkbox, radio, submit, reset, button, image (src, width, height), file. click and
 * blur send clientAction "id.click" / "id.blur" with the form.</li>
 * <li>TEXTAREA S[name, value, id] I[rows, cols, maxlength] Z[readonly, click, blur].</li>
 * <li>SELECT S[name, id] I[size] Z[multiple, disabled, select action]; OPTION S[value, label]
 * Z[selected] inside it.</li>
 * <li>BUTTON S[name, value, id] I[type, colour]. Type 0 in a FORM submits the form's fields
 * (its own name and clientAction go only into the page-control values); outside a form it sends
 * clientAction "id.click". Other types do nothing when pressed (LayoutManager.addButton).</li>
 * <li>CARD: a WML card; the controls inside it are its variables.</li>
 * </ul>
 * Before login (and outside the developer build) only TITLE, PARAM, DOWNLOAD and the records'
 * framing are taken: the login page stays. A start page answer logs in, resets the page and shows
 * the whole page screen before its contents are laid out.
 */
public class HttpReParser {

	public static final short END = 0;
	public static final short TEXT = 0x0100;
	public static final short IMAGE = 0x0101;
	public static final short ZIP = 0x0102;
	public static final short DOWNLOAD = 0x0103;
	public static final short CACHE = 0x0104;

	public String title;
	public boolean goDownload;
	public String insideLink;

	private final LayoutManager layout;
	private final WebPage webPage;
	private final Font font;
	private volatile boolean stopped;
	private boolean fromLocalCache;
	private boolean show;

	// 当前元素的属性
	private EString[] s;
	private int[] n;
	private byte[] b;
	private boolean[] z;

	private int bold, italic, strike, heading, pre;
	private boolean lineStart = true;
	private final Stack<Integer> colors = new Stack<Integer>();
	private final Stack<int[]> lists = new Stack<int[]>();
	private Link link;
	private HtmlForm form;
	private WmlCard card;
	private HtmlSelect select;
	private boolean selectAction;
	private String selectId;
	private Table table;
	private Table_TR tr;
	private Table_TD td;
	private final Stack<Object[]> tables = new Stack<Object[]>();
	private BackgroundControl bgc;
	private final Stack<BackgroundControl> spans = new Stack<BackgroundControl>();

	public HttpReParser(LayoutManager layout) {
		this.layout = layout;
		this.webPage = layout.webPage;
		this.font = webPage.defaultFont;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * @return 3 read to END, 2 show the cached copy, 1 stopped, 0 the stream ended early
	 */
	public int parse(DataInputStream in, boolean blStartPage, String subUrl, boolean fromLocalCache)
			throws IOException {
		this.fromLocalCache = fromLocalCache;
		if (blStartPage) {
			webPage.logined = true;
			webPage.handler.post(new Runnable() {

				public void run() {
					webPage.resetPage(null, null);
				}
			});
			webPage.showWholePage();
		}
		show = webPage.logined || "true".equals(webPage.context.getString(R.string.is_dev));
		try {
			if (show) {
				waitForUi(); // 页面重置完成后再布局
			}
			return read(in);
		} catch (EOFException e) {
			return 0;
		} finally {
			if (show) {
				layout.finish();
				if (insideLink != null) {
					webPage.handler.post(new Runnable() {

						public void run() {
							webPage.goInsideLink(insideLink.toLowerCase());
						}
					});
				}
			}
		}
	}

	private void waitForUi() {
		Handler handler = webPage.handler;
		if (handler.getLooper() == Looper.myLooper()) {
			return;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		handler.post(new Runnable() {

			public void run() {
				latch.countDown();
			}
		});
		try {
			while (!stopped && !latch.await(100, TimeUnit.MILLISECONDS)) {
			}
		} catch (InterruptedException e) {
		}
	}

	private int read(DataInputStream in) throws IOException {
		while (!stopped) {
			short code;
			try {
				code = in.readShort();
			} catch (EOFException e) {
				return 0;
			}
			if (code == END) {
				return 3;
			}
			if (code < 0) {
				close(-code);
			} else {
				readHead(in);
				if (code == IMAGE) {
					byte[] data = new byte[n(0)];
					in.readFully(data);
					if (show) {
						layout.addImage(str(0), data);
					}
				} else if (code == ZIP) {
					PreGZIPInputStream zipped = new PreGZIPInputStream(in, n(0));
					int r = read(new DataInputStream(new GZIPInputStream(zipped)));
					byte[] rest = new byte[512];
					while (zipped.read(rest) > 0) {
					}
					if (r != 0) {
						return r;
					}
				} else if (code == CACHE) {
					if (!fromLocalCache) {
						return 2;
					}
				} else {
					open(code);
				}
			}
			if (show) {
				// 未布局的控件(按钮、背景、表格)在此补上
				for (int i = webPage.getItemSize() - 1 - layout.currentIndex; i > 0; i--) {
					layout.newMessage();
				}
			}
		}
		return 1;
	}

	private void readHead(DataInputStream in) throws IOException {
		s = new EString[in.readUnsignedByte()];
		for (int i = 0; i < s.length; i++) {
			int len = in.readUnsignedShort();
			byte[] bt = null;
			if (len != 0xFFFF) {
				bt = new byte[len];
				in.readFully(bt);
			}
			s[i] = new EString();
			s[i].byt = bt;
		}
		n = new int[in.readUnsignedByte()];
		for (int i = 0; i < n.length; i++) {
			n[i] = in.readInt();
		}
		b = new byte[in.readUnsignedByte()];
		in.readFully(b);
		z = new boolean[in.readUnsignedByte()];
		for (int i = 0; i < z.length; i++) {
			z[i] = in.readBoolean();
		}
	}

	private EString es(int i) {
		return i < s.length ? s[i] : new EString();
	}

	private String str(int i) {
		return es(i).getString();
	}

	private int n(int i) {
		return i < n.length ? n[i] : 0;
	}

	private boolean z(int i) {
		return i < z.length && z[i];
	}

	private void open(short code) {
		switch (code) {
			case TEXT:
				text(str(0));
				return;
			case Tag.TAG_TITLE:
				title = str(0);
				webPage.setTitle(title);
				return;
			case Tag.TAG_PARAM:
				param(str(0), str(1));
				return;
			case DOWNLOAD:
				String url = str(0), file = str(1);
				DownloadTaskManager.getInstance().addTask(new DownloadTaskInfo(url, file,
						webPage.entry.urlRef, webPage.entry.sessionID, webPage.info.beEncrypt,
						webPage.info.downZip));
				goDownload = true;
				webPage.downPrompt("已加入下载列表: " + file);
				return;
		}
		if (!show) {
			return;
		}
		switch (code) {
			case Tag.TAG_BODY:
				if (n.length > 0) {
					layout.setBodyColor(n[0]);
				}
				break;
			case Tag.TAG_B:
				bold++;
				break;
			case Tag.TAG_I:
				italic++;
				break;
			case Tag.TAG_S:
				strike++;
				break;
			case Tag.TAG_FONT:
				colors.push(n.length > 0 ? n[0] : color());
				break;
			case Tag.TAG_HX:
				block();
				heading++;
				break;
			case Tag.TAG_PRE:
				block();
				pre++;
				break;
			case Tag.TAG_P:
			case Tag.TAG_BLOCKQUOTE:
				block();
				break;
			case Tag.TAG_BR:
				add(new BreakControlItem());
				lineStart = true;
				break;
			case Tag.TAG_A:
				if (str(1) != null) {
					layout.addInsideLink(str(1));
				}
				if (str(0) != null) {
					link = new Link(card, str(0), z(0), str(2));
					if (card != null) {
						link.setHtmlForm(form != null ? form : new HtmlForm(str(0), true, null, null));
					}
				}
				break;
			case Tag.TAG_IMG:
				lineStart = false;
				if (td != null) {
					layout.addCellImageRegion(new EString[] { es(0) }, new int[] { n(0), n(1) }, b, z,
							link, td);
				} else {
					layout.addImageRegion(new EString[] { es(0) }, new int[] { n(0), n(1) }, b, z,
							link, bgc);
				}
				break;
			case Tag.TAG_HR:
				layout.addLine(0xff000000 | n(0));
				lineStart = true;
				break;
			case Tag.TAG_UL:
			case Tag.TAG_OL:
				block();
				lists.push(new int[] { code == Tag.TAG_OL ? 1 : 0 });
				break;
			case Tag.TAG_LI:
				block();
				int[] list = lists.isEmpty() ? new int[1] : lists.peek();
				text(list[0] == 0 ? "• " : (list[0]++) + ". ");
				break;
			case Tag.TAG_TABLE:
				block();
				tables.push(new Object[] { table, tr, td });
				table = new Table();
				tr = null;
				td = null;
				layout.currentTD = null;
				layout.blInsideTable = true;
				break;
			case Tag.TAG_TR:
				if (table != null) {
					tr = new Table_TR(table);
					table.addTR(tr);
				}
				break;
			case Tag.TAG_TD:
				if (tr != null) {
					td = new Table_TD(tr, Math.max(1, n(0)), Math.max(1, n(1)));
					td.setBackColor(n(2));
					tr.addTD(td);
					layout.addTD(td);
					layout.currentTD = td;
				}
				break;
			case Tag.TAG_SPAN:
				spans.push(bgc);
				if (td == null) {
					bgc = layout.getBackground(n(0));
					layout.blInsideTD = true;
				}
				break;
			case Tag.TAG_FRAME:
				layout.addFrame(new EString[] { es(0), es(1), es(2) }, new int[] { n(0), n(1) });
				break;
			case Tag.TAG_ASPLISTEXT:
				TableEx tableEx = new TableEx(n(0));
				tableEx.setValue(n(1), n(2), z(0), z(1));
				for (int i = 0; i + 3 < s.length; i += 4) {
					TrEx row = new TrEx();
					row.src = str(i);
					row.title = str(i + 1);
					row.des = str(i + 2);
					row.href = str(i + 3);
					row.imgW = n(3 + i / 2);
					row.imgH = n(4 + i / 2);
					tableEx.trs.add(row);
				}
				block();
				add(tableEx);
				lineStart = true;
				break;
			case Tag.TAG_FORM:
				form = new HtmlForm(str(0), false, null, str(3));
				form.setMethod(str(1));
				form.setEncoding(str(2));
				if (str(4) != null) {
					webPage.entry.isUpload = true;
					webPage.entry.uploadServer = str(4);
				}
				break;
			case Tag.TAG_INPUT:
				lineStart = false;
				input(str(0) == null ? "text" : str(0).toLowerCase(), str(1), str(2), str(3));
				break;
			case Tag.TAG_TEXTAREA:
				lineStart = false;
				layout.addTextAreaControl(str(0), str(1), n(0), n(1), n(2), 0, form, card, font,
						z(1), z(2), str(2), z(0), bgc, (byte) 0);
				break;
			case Tag.TAG_SELECT:
				select = new HtmlSelect(str(0), z(0), str(1), n(0));
				select.setDisable(z(1));
				selectAction = z(2);
				selectId = str(1);
				break;
			case Tag.TAG_OPTION:
				if (select != null) {
					select.options().addElement(new HtmlOption(select, str(1), str(0), z(0)));
				}
				break;
			case Tag.TAG_BUTTON:
				lineStart = false;
				layout.addButton(str(0), str(1), form, n(0), n(1), b, 0, font, str(2), bgc);
				break;
			case Tag.TAG_CARD:
				card = new WmlCard();
				break;
		}
	}

	private void close(int code) {
		if (!show) {
			return;
		}
		switch (code) {
			case Tag.TAG_B:
				bold = Math.max(0, bold - 1);
				break;
			case Tag.TAG_I:
				italic = Math.max(0, italic - 1);
				break;
			case Tag.TAG_S:
				strike = Math.max(0, strike - 1);
				break;
			case Tag.TAG_FONT:
				if (!colors.isEmpty()) {
					colors.pop();
				}
				break;
			case Tag.TAG_HX:
				heading = Math.max(0, heading - 1);
				block();
				break;
			case Tag.TAG_PRE:
				pre = Math.max(0, pre - 1);
				block();
				break;
			case Tag.TAG_P:
			case Tag.TAG_BLOCKQUOTE:
				block();
				break;
			case Tag.TAG_A:
				link = null;
				break;
			case Tag.TAG_UL:
			case Tag.TAG_OL:
				if (!lists.isEmpty()) {
					lists.pop();
				}
				block();
				break;
			case Tag.TAG_TD:
				td = null;
				layout.currentTD = null;
				break;
			case Tag.TAG_TABLE:
				if (table != null) {
					Table t = table;
					t.layout(layout.displayWidth);
					Object[] outer = tables.pop();
					table = (Table) outer[0];
					tr = (Table_TR) outer[1];
					td = (Table_TD) outer[2];
					layout.currentTD = td;
					layout.blInsideTable = table != null;
					if (td != null) {
						td.addItems(t);
					} else {
						layout.addTable(t);
					}
					lineStart = true;
				}
				break;
			case Tag.TAG_SPAN:
				if (!spans.isEmpty()) {
					BackgroundControl outer = spans.pop();
					if (outer != bgc) {
						layout.endBackground();
						bgc = outer;
						layout.blInsideTD = bgc != null;
						lineStart = false;
						block();
					}
				}
				break;
			case Tag.TAG_FORM:
				form = null;
				break;
			case Tag.TAG_SELECT:
				if (select != null) {
					layout.addSelectControl(select, card, form, font, selectAction, selectId, bgc);
					select = null;
				}
				break;
			case Tag.TAG_CARD:
				card = null;
				break;
		}
	}

	private void param(String name, String value) {
		if ("practice".equals(name)) {
			webPage.refreshMoaPractice(value);
		} else if ("loginErrorTitle".equals(name)) {
			webPage.mmWebClient.loginErrorTitle = value;
		} else if ("loginErrorMess".equals(name)) {
			webPage.mmWebClient.loginErrorMess = value;
		} else if ("uploadUrl".equals(name)) {
			webPage.entry.uploadUrl = value;
		}
	}

	private void input(String type, String name, String value, String id) {
		if (type.equals("hidden")) {
			layout.addHideAttribte(name, value, form, id);
		} else if (type.equals("checkbox") || type.equals("radio")) {
			layout.addCheckControl(name, value, form, z(0), type.equals("checkbox") ? 2 : 3, font,
					id, z(3), z(1), bgc);
		} else if (type.equals("submit") || type.equals("reset") || type.equals("button")) {
			layout.addFormButtonControl(name, value, form, type.equals("submit") ? 4
					: type.equals("reset") ? 5 : 6, 0, b, 0, font, id, bgc, z(3));
		} else if (type.equals("image")) {
			// 图片按钮: 与提交按钮相同的控件, 外观为图片
			HtmlFormControl main = new HtmlFormControl(name, value, false, id);
			HtmlFormControl click = new HtmlFormControl("clientAction", id + ".click", false, id);
			if (form != null) {
				form.appendControl(main);
				form.appendControl(click);
			}
			webPage.formList.addElement(main);
			layout.addImageButtonRegion(new EString[] { es(4) }, new int[] { n(2), n(3) }, b, z,
					new ButtonControlItem(form, main, click), bgc);
		} else if (type.equals("file")) {
			layout.addFileBrowser(name, value, form, id, card, font, bgc);
		} else {
			layout.addInputControl(name, value, 1, n(0), n(1), type.equals("password") ? 65536 : 0,
					form, card, font, z(3), z(4), id, z(2), bgc, (byte) (type.equals("number") ? 1
							: type.equals("date") ? 2 : 0));
		}
	}

	private void text(String text) {
		if (!show || text == null || select != null) {
			return;
		}
		if (pre == 0) {
			addText(text.replace('\n', ' '));
			return;
		}
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				add(new BreakControlItem());
			}
			addText(lines[i]);
		}
	}

	private void addText(String text) {
		if (text.length() > 0) {
			TextArear ta = new TextArear(text, color(), font);
			// 0 普通, 1 粗斜体, 2 粗体, 3 斜体, 4 标题; 链接加下划线 (+5)
			ta.style = (heading > 0 ? 4 : bold > 0 ? (italic > 0 ? 1 : 2) : italic > 0 ? 3 : 0)
					+ (link != null ? 5 : 0);
			ta.link = link;
			ta.setTagS(strike > 0);
			add(ta);
			lineStart = false;
		}
	}

	private int color() {
		return colors.isEmpty() ? 0 : colors.peek();
	}

	/** 块元素另起一行 */
	private void block() {
		if (!lineStart && td == null) {
			add(new BreakControlItem());
		}
		lineStart = true;
	}

	/** 加入解析器自己生成的控件: 表格内进单元格, 否则进页面(及背景)并布局 */
	private void add(FocusItem item) {
		if (td != null) {
			td.addItems(item);
			return;
		}
		if (bgc != null) {
			bgc.addControls(item);
		}
		webPage.addFocusItem(item);
		layout.newMessage();
	}
}
