/*
 * Shows an HTML select control as an Android Spinner and sends the form or a click action to the
 * server when the user picks an option. setControl copies the option labels and the preselected
 * index out of the SelectControlItem and installs a custom adapter. A touch-down on the spinner
 * sets the model's clicked flag. The overridden one-argument setSelection checks that flag, so
 * only a selection that follows a touch starts a page request through parentPage. onDraw paints a
 * gray border when the control is disabled and a gradient arrow button whose size depends on the
 * screen width.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.SelectControlItem;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SelectView extends Spinner {
	/**
	 * Assigned by setControl; the touch listener, setSelection and onDraw dereference it, so
	 * setControl has to run before the view is touched, selected or drawn.
	 */
	private SelectControlItem control;// 控件
	private Context context;
	private Graphics graphics;
	/**
	 * Labels in optionList order, so spinner position i is optionList index i.
	 */
	private String[] options;// 选项数组
	private WebPage parentPage;// 当前页面
	private int selectedItem=0;// 默认选中项索引
	
	public SelectView(Context context,WebPage wp){
		super(context);
		this.context=context;
		this.parentPage=wp;
		// A press only marks the model as clicked; the submit itself happens later in setSelection
		// when the user picks an item.
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
		    		case MotionEvent.ACTION_DOWN:
		    			control.mySelect.setBlnClicked(true);
		    			break;
		    		case MotionEvent.ACTION_UP:
		    			
		    			break;
		    		case MotionEvent.ACTION_CANCEL:
		    			
		    			break;
		    		default:
		    			break;
				}
				// Returning false leaves the event to the Spinner, so it still opens its
				// drop-down.
				return false;
			}
		});
	}
	
	/**
	 * 设置标识 并 提交表单
	 */
	public void setSelection(int position) {
		// The model's selected index is recorded first, so the form values gathered below already
		// hold the new choice.
		control.mySelect.setSelectedIndex(position);
		setSelection(position,true);
		
		// Without a preceding touch-down the flag is false, and the call only moves the selection
		// without contacting the server.
		if (control.mySelect.isBlnClicked()) {
			if (!control.disabled) {
				if (control.blnConnectNetWork && control.htmlForm!=null) {// 下拉框通过表单提供的ajax交互
					Enumeration elements = control.htmlForm.elements();
					HtmlFormControl htmlControl = null;
					// A null id becomes "", so the value matched below is ".click" and not a
					// string built from null.
					if (control.controlID==null) {
						control.controlID = "";
					}
					// Looks for the form element named clientAction whose value is the control id
					// plus ".click", e.g. "city.click" for id "city"; each element that does not
					// match resets htmlControl to null, so it stays null when no element matches.
					while (elements.hasMoreElements()) {
						htmlControl = (HtmlFormControl) elements.nextElement();
						String name= htmlControl.getName();
						if(name!=null&& name.equals("clientAction") && htmlControl.getValue().equals(control.controlID+".click")){
							break;
						}else{
							htmlControl=null;
						}
					}
					if(htmlControl!=null){
						// Marked checked before getNVs is read below, so the pairs are collected
						// while it is checked; it is unchecked again once start returns.
						htmlControl.checked=true;
					}
					parentPage.forwardPageControlID=control.controlID;
					// 设置option的数量
					if (control.mySelect != null && control.mySelect.optionList != null) {
						parentPage.optionCount = control.mySelect.optionList.size();
					}
					// The form's name/value Vector is copied into an array, in order, because
					// start takes an array.
					Vector vector = control.htmlForm.getNVs();
					NameValuePair[] nameValuePairs = new NameValuePair[vector.size()];
					vector.copyInto(nameValuePairs);
					parentPage.setUrlRef();
					parentPage.start(control.htmlForm.getAction(), 
							control.htmlForm.getMethod(), 
							control.htmlForm.getEncoding(),
							nameValuePairs, 
							control.htmlForm.getCharset(), 
							false, 
							true, 
							true, 
							false, 
							false, 
							parentPage.info.server, 
							parentPage.info.model, 
							"_self",
							null);
					if(htmlControl!=null){
						htmlControl.checked=false;
					}
				} else if (control.blnConnectNetWork) {// 下拉框通过onclick ajax提供的交互
					// With no form, the request carries only one pair, clientAction = id +
					// ".click", and null action, method, encoding and charset.
					NameValuePair[] nameValuePairs = { new NameValuePair("clientAction", control.controlID + ".click") };
					parentPage.setUrlRef();
					parentPage.start(null,
							null, 
							null, 
							nameValuePairs, 
							null, 
							false, 
							true, 
							true, 
							false, 
							false, 
							parentPage.info.server, 
							parentPage.info.model, 
							"_self", 
							null);
					parentPage.forwardPageControlID=control.controlID;
				}
			}
			// Cleared whether or not a request was sent, so the next selection submits only after
			// another touch.
			control.mySelect.setBlnClicked(false);
		}
	}
	
	/**
	 * 获取控件对象 
	 */
	public void setControl(FocusItem fi){
		// The cast throws ClassCastException if the item is not a SelectControlItem.
		this.control=(SelectControlItem)fi;
		setBackgroundResource(R.drawable.spinner_bg);
		setPadding(0, 0, 0, 0);
		int index=0;
		
		// With no options the spinner gets no adapter, only the prompt.
		if(control!=null&&control.mySelect!=null&&control.mySelect.optionList.size()>0){ 
			options=new String[control.mySelect.optionList.size()];
			for(int i=0;i<control.mySelect.optionList.size();i++){
				options[i]=control.mySelect.optionList.get(i).getLabel();
				if(control.mySelect.optionList.get(i).isSelected){
					// Later options overwrite earlier ones, so if options 1 and 3 are both flagged
					// selected, index 3 is shown.
					index=i;
				}
			}
			// Built through the array constructor, the only one that fills the adapter's opts and
			// textId, which getView reads.
			ArrayAdapter<String> adapter = new MySpinnerAdapter<String>(context,
					 R.layout.myspinner,options);
			 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	         this.setAdapter(adapter);
	         setPrompt("请选择");
	         // Calls the two-argument overload, which this class does not override, so the initial
	         // selection does not run the submit logic.
	         setSelection(index,true);
	         // A disabled select ignores clicks and shows the read-only background in place of the
	         // spinner background.
	         if(control.disabled){
	        	 this.setClickable(false);
	        	 setBackgroundResource(R.drawable.input_bg_readonly);
	         }
		}else{
			setPrompt("请选择");
		}
	}
	
	public void handlerDataChanged(){
		Log.i("handlerDataChanged","handlerDataChanged");
	}
	
	public class MySpinnerAdapter<String> extends ArrayAdapter<String>{
		private String[] opts;
		private int textId;
	
		public MySpinnerAdapter(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}
	
		public MySpinnerAdapter(Context context, int resource, int textViewResourceId,
				String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}
	
		public MySpinnerAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}
	
		public MySpinnerAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}
	
		public MySpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			opts=objects;
			textId=textViewResourceId;
		}
	
		public MySpinnerAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row from textId and ignores the recycled convertView.
			TextView textView=(TextView)parentPage.mmWebClient.getLayoutInflater().inflate(textId, null);
			// Scales the region font to a 320-pixel-wide screen, e.g. font size 16 on a 480-pixel
			// screen gives 320*16/480 ≈ 10.67.
			float fontSize=320.0F*control.getRegion().font.getSize()/WebClient.width;
			textView.setTextSize(fontSize);
			textView.setGravity(Gravity.LEFT);
			textView.setTextColor(Color.BLACK);
			textView.setText((CharSequence)opts[position]);
			// The prepared TextView is passed as convertView, so ArrayAdapter reuses it and does
			// not inflate its own row.
			return super.getView(position, textView, parent);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A new Graphics wraps this call's canvas on every draw.
		graphics=new Graphics();
		graphics.setCanvas(canvas);
		if(control!=null&&control.disabled){
			graphics.setColor(0xff999999);
			graphics.drawRect(0, 0, control.getRegion().getWidth()-1, control.getRegion().getHeight()-1);
			graphics.drawRect(1, 1, control.getRegion().getWidth()-2, control.getRegion().getHeight()-2);
		}
		graphics.setColor(0xffCCCCCC);
		// Three screen-width bands choose the button width: 14 pixels up to 240, 18 up to 320, 28
		// above that, each placed 2 pixels from the right edge.
		if(WebClient.width<=240){
			graphics.fillRoundRectGradiently(control.getRegion().getWidth()-16, 2,14, control.getRegion().getHeight()-4, 0, 0, new int[]{0xffF8F8F8,0xffC0C0C0},1);
			graphics.setColor(0xffAAAAAA);
			graphics.drawRect(control.getRegion().getWidth()-16, 2, 14, control.getRegion().getHeight()-4);
			graphics.setColor(0xff000000);
			graphics.fillTriangle(control.getRegion().getWidth()-12, control.getRegion().getHeight()/3, control.getRegion().getWidth()-6, control.getRegion().getHeight()/3, control.getRegion().getWidth()-9, control.getRegion().getHeight()*2/3);
		}else if(WebClient.width<=320){
			graphics.fillRoundRectGradiently(control.getRegion().getWidth()-20, 2,18, control.getRegion().getHeight()-4, 0, 0, new int[]{0xffF8F8F8,0xffC0C0C0},1);
			graphics.setColor(0xffAAAAAA);
			graphics.drawRect(control.getRegion().getWidth()-20, 2, 18, control.getRegion().getHeight()-4);
			graphics.setColor(0xff000000);
			graphics.fillTriangle(control.getRegion().getWidth()-16, control.getRegion().getHeight()/3, control.getRegion().getWidth()-6, control.getRegion().getHeight()/3, control.getRegion().getWidth()-11, control.getRegion().getHeight()*2/3);
		}else{
			// For a 100x30 region on a 480-pixel screen the button is at x 70, y 2, 28 wide and 26
			// high, and the triangle points are (77,10), (91,10) and (84,20), using integer
			// division of the height.
			graphics.fillRoundRectGradiently(control.getRegion().getWidth()-30, 2,28, control.getRegion().getHeight()-4, 0, 0, new int[]{0xffF8F8F8,0xffC0C0C0},1);
			graphics.setColor(0xffAAAAAA);
			graphics.drawRect(control.getRegion().getWidth()-30, 2, 28, control.getRegion().getHeight()-4);
			graphics.setColor(0xff000000);
			graphics.fillTriangle(control.getRegion().getWidth()-23, control.getRegion().getHeight()/3, control.getRegion().getWidth()-9, control.getRegion().getHeight()/3, control.getRegion().getWidth()-16, control.getRegion().getHeight()*2/3);
		}
	}
	
	public void setSize(int width,int height){
		this.setMinimumHeight(height);
		// The height is set both as minimum height and in the layout params, so the spinner does
		// not shrink below it.
		this.setLayoutParams(new LayoutParams(width, height));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch hides the soft keyboard before the Spinner handles the event.
		parentPage.mmWebClient.hideSoftInput(parentPage);
		return super.onTouchEvent(event);
	}
	

}
