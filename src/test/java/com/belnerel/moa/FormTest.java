/*
 * Drives the form page reached from the start page's "表单" link the way a user would, then checks
 * the lines the server echoes back after the form is sent. Each test calls openForm first, except
 * the last, which builds its own page. nth counts views of one type on whatever page is showing,
 * so each index used here only fits the form page's layout. tap and idle send touches and let
 * posted work run before the test reads dialogs or field state.
 */
package com.belnerel.moa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belnerel.http.parser.Tag;
import com.belnerel.moa.web.WmlCard;
import com.belnerel.ui.ButtonView;
import com.belnerel.ui.CheckBoxView;
import com.belnerel.ui.ImageButtonView;
import com.belnerel.ui.RadioButtonView;
import com.belnerel.ui.SelectInSizeView;
import com.belnerel.ui.SelectMulView;
import com.belnerel.ui.SelectView;
import com.belnerel.ui.TextInputView;
import com.belnerel.ui.focus.LinkControlItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Host;
import standin.OfficeServer;
import standin.PageWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's form page (OfficeServer.form), filled in and sent as a user would. */
public class FormTest extends ClientTest {

	private void openForm() {
		login("zhangsan", "123456");
		follow("表单");
	}

	/** The n-th view of the page (in page order) that is a c. */
	private <T extends View> T nth(Class<T> c, int n) {
		// n counts from 0 in page order, so nth(TextInputView.class, 2) is the third text input on
		// the page.
		return views(c).get(n);
	}

	private static void tap(View v) {
		// A down event and then an up event at (5, 5) form a tap for views that react to touches
		// rather than to performClick. The point lies inside any laid-out view wider and taller
		// than 5 pixels.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private static void idle() {
		// The condition is never met, so the call serves only for its 200 ms wait, which lets
		// queued handlers and background work run.
		Host.waitFor(() -> false, 200);
	}

	private void assertShown(String... lines) {
		for (String line : lines) {
			// Matching the line plus "\n" keeps a value from passing as a prefix of a longer one.
			// For example, "count = 42" must not match "count = 420".
			assertTrue(line + " not in\n" + pageText(), pageText().contains(line + "\n"));
		}
	}

	@Test
	public void filledFormIsSentWithEachControlsValue() {
		openForm();
		// Each kind of control must have been laid out with a non-zero width before the test uses
		// it. The simple name labels the failure.
		for (Class<? extends View> kind : Arrays.asList(TextInputView.class, CheckBoxView.class,
				RadioButtonView.class, SelectView.class, SelectMulView.class, SelectInSizeView.class,
				ButtonView.class, ImageButtonView.class)) {
			assertTrue(kind.getSimpleName(), nth(kind, 0).getWidth() > 0);
		}
		// Text inputs 0, 2, 3 and 5 are the title, pwd, count and memo fields, as the echoed lines
		// below show.
		nth(TextInputView.class, 0).setText("新标题");
		nth(TextInputView.class, 2).setText("pw2");
		nth(TextInputView.class, 3).setText("42");
		// Clicking both checkboxes toggles them. news is then sent as 1, while agree is left out
		// and reported as f_agree = uncheck, so agree starts checked on this page.
		nth(CheckBoxView.class, 0).performClick();
		nth(CheckBoxView.class, 1).performClick();
		// Radio button 1 sends color = green, and f_red is reported as unchecked, so choosing one
		// radio clears the other.
		nth(RadioButtonView.class, 1).performClick();
		nth(TextInputView.class, 5).setText("备注内容");
		nth(SelectView.class, 0).setSelection(2);
		// The multi-select opens an AlertDialog list. Items 1 and 2 are ticked and confirmed, so
		// langs is sent twice (zh and en) and never as fr.
		tap(nth(SelectMulView.class, 0));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = choose.getListView();
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The SelectInSizeView's first child holds its option views, and tapping the third option
		// sends level = 3.
		tap(((ViewGroup) nth(SelectInSizeView.class, 0).getChildAt(0)).getChildAt(2));
		// The first ButtonView submits the form. It sends its own value as ok, and its action
		// f_ok.click is echoed.
		nth(ButtonView.class, 0).performClick();
		settle();
		// day and token are never set by the test, so 2024-01-01 and t123 are the values the page
		// starts with.
		assertShown("服务器动作: f_ok.click", "表单 title = 新标题", "表单 pwd = pw2", "表单 count = 42",
				"表单 day = 2024-01-01", "表单 token = t123", "表单 news = 1", "表单 color = green",
				"表单 memo = 备注内容", "表单 city = gz", "表单 langs = zh", "表单 langs = en",
				"表单 level = 3", "表单 ok = 提交", "控件 f_agree = uncheck", "控件 f_red = uncheck");
		assertTrue(pageText(), !pageText().contains("表单 agree") && !pageText().contains("langs = fr"));
	}

	@Test
	public void inputPastItsMaxlengthIsCutWithAnAlert() {
		openForm();
		EditText title = nth(TextInputView.class, 0);
		// Twenty characters fill the maxlength, so appending "x" trips the length guard. The guard
		// shows a toast naming the limit and cuts the text back to exactly 20 characters.
		title.setText("12345678901234567890");
		title.setSelection(20);
		title.getText().append("x");
		assertEquals("该输入框最多允许输入20个字", ShadowToast.getTextOfLatestToast());
		assertEquals("12345678901234567890", title.getText().toString());
	}

	@Test
	public void dateFieldTakesThePickedDate() {
		openForm();
		// Text input 4 is the date field, and clicking it opens a DatePickerDialog instead of
		// taking typed text.
		TextInputView day = nth(TextInputView.class, 4);
		day.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (2025, 2, 9) is March 9 and the field reads
		// 2025-03-09.
		picker.updateDate(2025, 2, 9);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Waits so the date callback can write into the field before it is read.
		idle();
		assertEquals("2025-03-09", day.getText().toString());
		nth(ButtonView.class, 0).performClick();
		settle();
		assertShown("表单 day = 2025-03-09");
	}

	@Test
	public void serverActionsNameTheirControl() {
		openForm();
		TextInputView note = nth(TextInputView.class, 1);
		// Typing into note and then moving focus to title blurs note. The page maps that blur to
		// the server action f_note.blur, which sends note = 注.
		note.requestFocus();
		note.setText("注");
		nth(TextInputView.class, 0).requestFocus();
		settle();
		assertShown("服务器动作: f_note.blur", "表单 note = 注");
		// Going home and then back to the form loads a fresh form, so the later nth calls reach
		// new views rather than the ones already used.
		follow("返回首页");
		follow("表单");
		// The third ButtonView carries its own server action, f_act.click, and sends act with the
		// button's value.
		nth(ButtonView.class, 2).performClick();
		settle();
		assertShown("服务器动作: f_act.click", "表单 act = 服务器动作");
		follow("返回首页");
		follow("表单");
		tap(nth(ImageButtonView.class, 0));
		settle();
		assertShown("服务器动作: f_img.click", "表单 go = img");
	}

	@Test
	public void cardLinkSendsTheCardVariable() {
		openForm();
		// Text input 7 holds the card variable. The 发送卡片变量 link posts only that variable to
		// card/submit, which is why no title line appears.
		nth(TextInputView.class, 7).setText("v2");
		follow("发送卡片变量");
		assertShown("地址: " + standin.OfficeServer.SITE + "card/submit", "表单 cardvar = v2");
		assertTrue(pageText(), !pageText().contains("表单 title"));
		// Builds a link item by hand, with the address given as bytes, and selects it on the
		// current page. The echoed address line then shows that the page went there.
		new LinkControlItem(new WmlCard(), (OfficeServer.SITE + "echo?from=card").getBytes(), false, null)
				.select(client.webPage, true);
		settle();
		assertShown("地址: " + OfficeServer.SITE + "echo?from=card");
	}

	@Test
	public void imageButtonWhoseImageIsMissingKeepsItsSizeAndSends() {
		login("zhangsan", "123456");
		// Serves a page holding one utf-8 form that posts to form/submit, with a single image
		// input named go. Its image address, none.png, is one the server is not expected to serve.
		String form = OfficeServer.SITE + "form/submit", none = OfficeServer.SITE + "img/none.png";
		server.page(OfficeServer.SITE + "noimage", (q, a) -> a.page
				.tag(Tag.TAG_FORM, PageWriter.s(form, "post", null, "utf-8"), null, null)
				.el(Tag.TAG_INPUT, PageWriter.s("image", "go", "img", "f_img", none), PageWriter.i(0, 0, 80, 30), null)
				.end(Tag.TAG_FORM));
		client.webPage.go(OfficeServer.SITE + "noimage");
		settle();
		ImageButtonView button = nth(ImageButtonView.class, 0);
		// The button keeps the 80-pixel width of its declared box even though its image never
		// loads.
		assertEquals(80, button.getWidth());
		tap(button);
		settle();
		assertShown("服务器动作: f_img.click", "表单 go = img");
	}
}
