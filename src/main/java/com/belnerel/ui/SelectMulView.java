/*
 * A compact multi-select control drawn as a box with a "(多选)" label and a down-arrow button. A
 * press sets beOnFocus so the box paints highlighted. A release near the box opens a multi-choice
 * dialog filled from the control's options. Confirming reads the checked positions from the
 * dialog's ListView, writes them into the model, shows an alert listing the choices, and, for a
 * network-connected control, submits the form or a clientAction pair through parentPage.start.
 * setSize and setControl must come first, because painting and the dialog read control and the
 * stored size.
 */
package com.belnerel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belnerel.entry.CommonTools;
import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.SelectControlItem;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 多选框
 */
public class SelectMulView extends ViewItem {
	private WebPage parentPage;

	private Context context;

	private SelectControlItem control;

	private String[] options;

	private boolean[] isSelected;

	private int width, height;

	private ListView lv;

	public SelectMulView(final Context context, final WebPage parentPage) {
		super(context);
		this.context = context;
		this.parentPage = parentPage;
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				parentPage.mmWebClient.hideSoftInput(parentPage);
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					beOnFocus = false;
					// A release more than 10px outside the view is ignored. With width 100, x =
					// 108 still opens the dialog, but x = 111 does not.
					if (event.getX() < -10 || event.getY() < -10 || event.getX() > width + 10 || event.getY() > height + 10) {
						break;
					}
					// The touch listener runs even when setClickable(false) was called, so this
					// check is what keeps a disabled control from opening the dialog.
					if (control == null || control.disabled) {
						break;
					}
					showMultiChoiceDialog();
					break;
				case MotionEvent.ACTION_DOWN:
					beOnFocus = true;
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					beOnFocus = false;
					break;
				}
				// The view redraws after every event, so the fill follows the beOnFocus press
				// state.
				postInvalidate();
				return true;
			}
		});
	}

	private void showMultiChoiceDialog() {
		// Labels and flags are rebuilt from the model each time the dialog opens.
		options = new String[control.mySelect.optionList.size()];
		isSelected = new boolean[control.mySelect.optionList.size()];
		
		for(int i= 0; i < control.mySelect.optionList.size(); i++){
			options[i] = control.mySelect.optionList.get(i).getLabel();
			isSelected[i] = control.mySelect.optionList.get(i).isSelected;
		}
		
		AlertDialog ad = new AlertDialog.Builder(context).setTitle("请选择")
				.setMultiChoiceItems(options, isSelected, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton, boolean clickStatus) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = "您选择了:\n";
						for (int i = 0; i < control.mySelect.optionList.size(); i++) {
							// lv is assigned after create and before show, so it is set by the
							// time this button can be pressed.
							if (lv.getCheckedItemPositions().get(i)) {
								s += lv.getAdapter().getItem(i) + " ";
								control.mySelect.setMultiSelected(i, true);
							} else {
								control.mySelect.setMultiSelected(i, false);
							}
						}
						// The message still equals its prefix only when nothing was checked.
						if (!s.equals("您选择了:\n")) {
							CommonTools.showAlert(context, s);
						} else {
							CommonTools.showAlert(context, "您什么都没选");
						}

						if (control.blnConnectNetWork && control.htmlForm != null) {
							Enumeration em = control.htmlForm.elements();
							HtmlFormControl htmlControl = null;
							// A null id becomes empty, so the expected value is ".click".
							if (control.controlID == null)
								control.controlID = "";
							while (em.hasMoreElements()) {
								htmlControl = (HtmlFormControl) em.nextElement();
								String name = htmlControl.getName();
								if (name != null && name.equals("clientAction")
										&& htmlControl.getValue().equals(control.controlID + ".click")) {
									break;
								} else
									htmlControl = null;
							}

							// The matching clientAction control is checked only for this
							// submission and cleared afterwards.
							if (htmlControl != null)
								htmlControl.checked = true;
							parentPage.forwardPageControlID = control.controlID;

							if (control.mySelect != null && control.mySelect.optionList != null)
								parentPage.optionCount = control.mySelect.optionList.size();
							Vector vector = control.htmlForm.getNVs();
							NameValuePair pairs[] = new NameValuePair[vector.size()];
							vector.copyInto(pairs);
							parentPage.setUrlRef();
							parentPage.start(control.htmlForm.getAction(), control.htmlForm.getMethod(), control.htmlForm.getEncoding(), pairs, control.htmlForm
									.getCharset(), false, true, true, false, false, parentPage.info.server, parentPage.info.model, "_self", null);
							if (htmlControl != null) {
								htmlControl.checked = false;
							}

						} else {
							// Without a form, only clientAction=<controlID>.click is sent.
							if (control.blnConnectNetWork) {
								NameValuePair[] pairs = { new NameValuePair("clientAction", control.controlID + ".click") };
								parentPage.setUrlRef();
								parentPage.start(null, null, null, pairs, null, false,
										true, true, false, false, parentPage.info.server, parentPage.info.model, "_self", null);
								parentPage.forwardPageControlID = control.controlID;
							}
						}
					}
				}).setNegativeButton("取消", null).create();
		lv = ad.getListView();
		
		ad.show();
	}

	@Override
	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from setSize and is 0 by 0 before it is called.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		doPaint(g);
	}

	private void doPaint(Graphics g) {
		g.setColor(Color.BLACK);
		// Two nested outlines form a two-pixel border. The fill colours differ between the pressed
		// and unpressed states, and a disabled control gets one more fill on top.
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawRect(1, 1, width - 2, height - 2);
		if (!beOnFocus) {
			g.fillRoundRectGradiently(1, 1, width - 2, height - 2, 0, 0, new int[] { 0xffffffff - 1037, 0xffffffff - 0 }, 1);
		} else {
			g.fillRoundRectGradiently(1, 1, width - 2, height - 2, 0, 0, new int[] { 0xffffffff - 29695, 0xffffffff - 29695 }, 1);
		}
		if (control != null && control.disabled) {
			g.fillRoundRectGradiently(1, 1, width - 2, height - 2, 0, 0, new int[] { 0xffffffff - 2236962, 0xffffffff - 2236962 }, 1);
		}
		g.setColor(Color.LTGRAY);
		// The arrow button widens with the client width: 14px for widths up to 240, 18px up to
		// 320, and 28px above that. The triangle points down, from y = height/3 to y = height*2/3;
		// with a height of 30, it runs from 10 to 20.
		if (WebClient.width <= 240) {
			g.fillRoundRectGradiently(width - 16, 2, 14, height - 4, 0, 0, new int[] { 0xfff8f8f8, 0xffc0c0c0 }, 1);
			g.setColor(0xffaaaaaa);
			g.drawRect(width - 16, 2, 14, height - 4);
			g.setColor(Color.BLACK);
			g.fillTriangle(width - 12, height / 3, width - 6, height / 3, width - 9, height * 2 / 3);
			// Needs control and its region to be set, because their font is used for the label.
			g.setFont(control.getRegion().font, 0);
			g.drawString("(多选)", 5, 0, 0);
		} else if (WebClient.width <= 320) {
			g.fillRoundRectGradiently(width - 20, 2, 18, height - 4, 0, 0, new int[] { 0xfff8f8f8, 0xffc0c0c0 }, 1);
			g.setColor(0xffaaaaaa);
			g.drawRect(width - 20, 2, 18, height - 4);
			g.setColor(Color.BLACK);
			g.fillTriangle(width - 16, height / 3, width - 6, height / 3, width - 11, height * 2 / 3);
			g.setFont(control.getRegion().font, 0);
			g.drawString("(多选)", 5, 0, 0);
		} else {
			g.fillRoundRectGradiently(width - 30, 2, 28, height - 4, 0, 0, new int[] { 0xfff8f8f8, 0xffc0c0c0 }, 1);
			g.setColor(0xffaaaaaa);
			g.drawRect(width - 30, 2, 28, height - 4);
			g.setColor(Color.BLACK);
			g.fillTriangle(width - 23, height / 3, width - 9, height / 3, width - 16, height * 2 / 3);
			g.setFont(control.getRegion().font, 0);
			g.drawString("(多选)", 7, 0, 0);
		}
	}

	@Override
	public void setControl(FocusItem fi) {
		this.control = (SelectControlItem) fi;
		if (control != null && control.disabled) {
			this.setClickable(false);
			this.setBackgroundResource(R.drawable.input_bg_readonly);
		}
	}
}
