/*
 * A scroll view that shows the options of a select control inline, as stacked rows in one vertical
 * LinearLayout. For a single select, the rows are TextViews and the chosen row is drawn white on
 * blue. Tapping a row moves the highlight and calls click, which stores the index and, for a
 * network-connected control, submits the form or a lone clientAction pair through
 * parentPage.start. For a multi-select, the rows are MultiSelectItemViews, and tapping any row
 * opens one dialog for all options. Confirming that dialog writes the choices back to the model
 * and the rows, then submits the same way.
 */
package com.belnerel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.focus.SelectControlItem;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class SelectInSizeView extends ScrollView {
	private SelectControlItem control;

	private WebPage parentPage;

	/**
	 * This is the only child of the scroll view. Child j shows option j, and the touch handlers
	 * and the dialog rely on that when they call getChildAt with an option index.
	 */
	private LinearLayout finalLayout;

	private String[] options;

	private Context context;
	
	int height;
	

	/**
	 * Only calls the superclass. parentPage, context and finalLayout stay null, so setControl and
	 * onTouchEvent need the WebPage constructor.
	 */
	public SelectInSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectInSizeView(Context context, WebPage webPage) {
		super(context);
		this.parentPage = webPage;
		this.context = context;
		finalLayout = new LinearLayout(context);
		finalLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		finalLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(finalLayout);
		// A ViewGroup skips onDraw by default. Clearing this flag lets the border drawn in onDraw
		// appear.
		this.setWillNotDraw(false);
	}

	public void setSize(int w, int h) {
		this.setMinimumHeight(h);
		height = h;
		this.setLayoutParams(new FrameLayout.LayoutParams(w, h));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch, including a scroll, first hides the soft keyboard.
		parentPage.mmWebClient.hideSoftInput(parentPage);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		Rect rect = new Rect();
		// getDrawingRect includes the scroll offsets, so the border follows the visible area while
		// the content scrolls. The second rectangle, inset by one pixel, makes the border two
		// pixels thick.
		getDrawingRect(rect);
		
		canvas.drawRect(rect, mPaint);

		canvas.drawRect(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1, mPaint);
	}

	public void setControl(SelectControlItem select) {
		this.control = select;
		// A null control or an empty option list leaves the layout with no rows.
		if (control == null) {
			return;
		}
		if (control.mySelect == null
				|| control.mySelect.optionList.size() <= 0) {
			return;
		}
		int index = 0;
		if (!select.mySelect.multiple) {
			Font f = parentPage.defaultFont;
			// Single select: the highlighted row is the first option flagged selected.
			index = getSelected();
			options = getLabels();
			addDispLabel(index, f, false);

		} else {
			Font f = parentPage.defaultFont;

			options = getLabels();
			// The index argument is passed as 0 here; the multi-select branch of addDispLabel does
			// not use it.
			addDispLabel(index, f, true);
		}
	}

	/**
	 * Adds one row per option. The options array must already be filled by getLabels, because row
	 * j takes its text from options[j].
	 */
	private void addDispLabel(int index, Font f, boolean multi) {
		for (int j = 0; j < control.mySelect.optionList.size(); j++) {

			if (multi) {
				MultiSelectItemView mv = new MultiSelectItemView(context, f);
				mv.setText(options[j]);
				mv.setEnabled(true);
				mv.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							showMultiChoiceDialog();
						}
						// Returning true consumes the touch, so a release on any row only opens
						// the dialog.
						return true; 
					}
				});
				if (control.mySelect.optionList.get(j).isSelected) {
					mv.setChecked(true);
				}
				mv.setColor(Color.BLACK);
				finalLayout.addView(mv);
			} else {
				
				final TextView tv = new TextView(context);
				tv.setEnabled(true);
				final int curJ = j;
				tv.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							// Only a different row repaints the highlight. The bounds check skips
							// clearing the old row when the selected index is -1 or past the rows.
							// Example: option 2 is selected and row 0 is tapped, so row 0 turns
							// blue, row 2 goes back to black on transparent, then click(0) runs.
							// click runs even when the tapped row was already selected.
							if (control.mySelect.getSelectedIndex() != curJ) {
								tv.setTextColor(Color.WHITE);
								tv.setBackgroundColor(Color.BLUE);
								if (control.mySelect.getSelectedIndex() >= 0 && control.mySelect.getSelectedIndex() < finalLayout.getChildCount()) {
									TextView t = (TextView) finalLayout.getChildAt(control.mySelect.getSelectedIndex());
									t.setTextColor(Color.BLACK);
									t.setBackgroundColor(Color.TRANSPARENT);
									t.postInvalidate();
								}
							
							}
							click(curJ);
						}
						return true; 
					}
				});
				// The text size is in pixels, two below the page font size; a font of 16 becomes
				// 14px.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, f.size - 2);
				tv.setText(options[j]);
				// When no option is flagged, getSelected returns 0, so the first row is
				// highlighted.
				if (index == j) {
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundColor(Color.BLUE);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				finalLayout.addView(tv);

			}
		}

	}

	/**
	 * Returns the first flagged option, so later flags are ignored. Returns 0 when none is
	 * flagged.
	 */
	private int getSelected() {
		int index = 0;
		for (int i = 0; i < control.mySelect.optionList.size(); i++) {
			if (control.mySelect.optionList.get(i).isSelected) {
				index = i;
				break;
			}
		}
		return index;
	}

	private String[] getLabels() {
		// As well as returning the labels, this also replaces the options field.
		options = new String[control.mySelect.optionList.size()];
		for (int i = 0; i < control.mySelect.optionList.size(); i++) {
			options[i] = control.mySelect.optionList.get(i).getLabel();
		}
		return options;
	}

	private void showMultiChoiceDialog() {
		boolean[] isSelected = getSelectionS();
		// result is the same array the dialog shows and toggles. It is built fresh from the model
		// on each call, so cancelling leaves the model and the rows as they were.
		final boolean[] result = isSelected;
		AlertDialog ad = new AlertDialog.Builder(context).setTitle("请选择")
				.setMultiChoiceItems(options, isSelected,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton, boolean clickStatus) {
								result[whichButton] = clickStatus;
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < control.mySelect.optionList.size(); i++) {
							control.mySelect.setMultiSelected(i, result[i]);
							// Relies on child i being the MultiSelectItemView for option i.
							MultiSelectItemView mv = (MultiSelectItemView)finalLayout.getChildAt(i);
							mv.setChecked(result[i]);
							mv.postInvalidate();
						}
						if (control.blnConnectNetWork && control.htmlForm != null) {
							Enumeration em = control.htmlForm.elements();
							HtmlFormControl htmlControl = null;
							// A null id becomes empty, so the expected value is ".click" rather
							// than "null.click".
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
							// The matching clientAction form control is checked only while the
							// pairs are collected and the page is started, then it is reset.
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
							// Without a form, only a single pair clientAction=<controlID>.click is
							// sent. forwardPageControlID is set after start here, but before it in
							// the form branch.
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

		ad.show();
	}

	/**
	 * The index is stored before any submission, so the form values sent reflect the new choice.
	 */
	private void click(int which) {
		control.mySelect.setSelectedIndex(which);
		if (control.blnConnectNetWork && control.htmlForm != null) {
			Enumeration em = control.htmlForm.elements();
			HtmlFormControl htmlControl = null;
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
			if (control.blnConnectNetWork) {
				NameValuePair[] pairs = { new NameValuePair("clientAction", control.controlID + ".click") };
				parentPage.setUrlRef();
				parentPage.start(null, null, null, pairs, null, false,
						true, true, false, false, parentPage.info.server, parentPage.info.model, "_self", null);
				parentPage.forwardPageControlID = control.controlID;
			}

		}
	}

	/**
	 * Builds a new array of each option's selected flag on every call.
	 */
	private boolean[] getSelectionS() {
		boolean[] isSelected = new boolean[control.mySelect.optionList.size()];
		for (int i = 0; i < control.mySelect.optionList.size(); i++) {
			isSelected[i] = control.mySelect.optionList.get(i).isSelected;
		}
		return isSelected;
	}
}
