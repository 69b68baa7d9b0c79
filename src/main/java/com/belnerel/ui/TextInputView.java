/*
 * Text input for a TextInputItem, built on EditText. setControl applies the model: read-only
 * state, click handler, font size, initial value, single line, and the password, number, date or
 * file-upload modes. A TextWatcher copies the trimmed text into the HTML control and its
 * InputRegion after each edit and enforces maxlength. Losing focus sends the blur action once for
 * each new non-empty value. onMeasure reports the size given to setSize. After every size change
 * the text is reloaded from the HTML control 200 ms later.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.belnerel.entry.CommonTools;
import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.ui.focus.TextInputItem;
import com.belnerel.ui.region.InputRegion;

public class TextInputView extends EditText {
	private String value; /* 输入框初始默认值 */
	byte number; /* 输入框类型 */
	Context context;
	/**
	 * The watcher, focus and size callbacks all dereference input, so setControl must be called
	 * before the view is edited, focused or resized.
	 */
	public TextInputItem input;
	private static final int Offset_To_Default = 2;
	WebPage webPage;
	int width;
	int height;
	public int textType;
	String text;

	public TextInputView(Context context, final WebPage webPage) {
		super(context);
		this.context = context;
		this.webPage = webPage;
		/** 文本输入框文本框 监控 **/
		this.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Stored so afterTextChanged can compare its length with maxlength.
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				text = s.toString();
				if (input.htmlControl != null) {
					// The HTML form value and the region get the trimmed text, so surrounding
					// spaces are never submitted.
					input.htmlControl.setValue(text.trim());
					((InputRegion) input.getRegion()).setValue(text.trim());
				}
				// 输入长度限制
				selectionStart = getSelectionStart();
				selectionEnd = getSelectionEnd();
				if (input.maxlength > 0 && temp.length() > input.maxlength) {
					CommonTools.showAlert(context, "该输入框最多允许输入"
							+ input.maxlength + "个字");
					// Deletes the character just before the cursor, i.e. the one just typed; e.g.
					// with maxlength 5 and the sixth character typed at the end, delete(5, 6).
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					TextInputView.this.setText(s);
					TextInputView.this.setSelection(tempSelection);
				}
			}
		});

	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Only a loss of focus is acted on, and only when the model has a blur control.
		if (focused == false && input.htmlControlOnblur != null) {
			String value = getEditableText().toString().trim();
			if (value != null && !"".equals(value) && input.blnOnblur
					&& !input.oldvalue.equals(value)) {
				// oldvalue is updated before go, so leaving the field again with the same value
				// sends nothing; e.g. oldvalue "a" and text " b " send "b" once.
				input.oldvalue = value;
				input.go(webPage, 1);
			}
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The Handler is bound to the calling thread's looper; the 200 ms delay lets the resize
		// finish before the text is replaced by the HTML control's current value.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (input.htmlControl != null) {
					TextInputView.this.setText(input.htmlControl.getValue());
				}
			}
		}, 200);
	}

	public void setControl(TextInputItem control){
		this.input = control;
		/* 输入框只读 */
		if (input.blnOnlyRead) {
			// A read-only field cannot take focus, and its read-only background is kept because
			// the normal background below is applied only to editable fields.
			this.setFocusable(false);

			this.setBackgroundResource(R.drawable.input_bg_readonly);
		}
		/** 输入框点击事件 **/
		if (input.htmlControlOnclick != null) {
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					input.go(webPage, 0);
				}
			});
		}
		if (input.getRegion() != null) {
			this.setGravity(Gravity.LEFT);
			this.setPadding(0, 0, 0, 0);
			if (!input.blnOnlyRead) {
				this.setBackgroundResource(R.drawable.input_bg);
			}
			// Font size is scaled to a 320-pixel-wide screen, e.g. size 24 on a 640-pixel screen
			// gives 12.
			this.setTextSize(320*input.getRegion().font.getSize()/(float)WebClient.width);
			this.setTextColor(Color.BLACK);
			if (input.getRegion().getString() != null) {
				value = input.getRegion().getString();
				this.setText(value);
			}

			// The cast assumes the region is an InputRegion; only a one-row region becomes
			// single-line.
			if (((InputRegion) input.getRegion()).row == 1) {

				this.setSingleLine(true);
			}

			if (input.textType == 65536) {// password
				this.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			/* 输入框类型控制 */
			number = input.input.getNumber();
			if (number == 1) { // 数值
				// Applied after the password check, so a numeric field loses the password
				// variation.
				this.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (number == 2) { // 日期
				this.setFocusable(false);
				// A View keeps one click listener, so this replaces the onclick handler set above.
				this.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						webPage.setTitle(context.getResources().getString(
								R.string.app_name));
						webPage.mmWebClient.setDate(TextInputView.this);
					}
				});
			}
			if (input.textType == 6) {
				this.setFocusable(false);
				// Set last, this listener replaces any earlier click handler, and the field opens
				// the upload picker instead of taking typed text.
				this.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						webPage.setTitle(context.getResources().getString(
								R.string.app_name));
						webPage.mmWebClient.setUpLoadFile(TextInputView.this);
					}
				});
			}
			
		}
	}

}
