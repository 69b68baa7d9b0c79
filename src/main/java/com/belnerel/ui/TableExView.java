/*
 * Shows a TableEx as a tappable list, one row per TrEx, and opens the row's href through
 * webPage.go when a row is tapped. The view keeps tableEx's own trs list object, and the adapter
 * reads it for count, items and rows. Each row is built from scratch from three horizontal
 * columns. The first is an icon decoded from bytes in webPage.imageHash. The middle column holds
 * the title and an optional description and takes the spare width. The last is an optional arrow
 * image. One Paint, set up from the page's default font, gives all row texts the same size and
 * typeface.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerel.moa.R;
import com.belnerel.ui.focus.TableEx;
import com.belnerel.ui.focus.TrEx;

import java.util.ArrayList;

public class TableExView extends ListView {
	public TableEx tableEx;
	protected Context context;
	protected WebPage webPage;
	/**
	 * Row height in pixels; rows are drawn 2 pixels shorter and their side columns 3 pixels
	 * shorter.
	 */
	public int height=10;
	public ArrayList<TrEx> trs=new ArrayList<TrEx>();
	private Paint paint=new Paint();
	
	public TableExView(Context c,TableEx tableEx,WebPage wp,int h){
		super(c);
		this.context=c;
		this.tableEx=tableEx;
		// The list object is shared with tableEx, so rows come from that same list.
		this.trs=tableEx.trs;
		this.webPage=wp;
		this.height=h;
		paint.setTextSize(webPage.defaultFont.size);
		paint.setTypeface(webPage.defaultFont.typeFace);
		paint.setAntiAlias(true);//set antialias 
		this.setAdapter(new MyAdapter() );
		this.setSelector(R.drawable.tableex_bg);
		this.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setBackgroundResource(R.drawable.tableex_bg);
				// The clicked position indexes trs directly, since getItemId returns the position.
				webPage.go(trs.get(position).href,null, null);
			}
		});

	}
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return trs.size();
		}
		@Override
		public Object getItem(int position)
		{
			return trs.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			LinearLayout linear=new LinearLayout(context);
    		// New views are built on every call and convertView is ignored.
    		linear.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height-2));
    		linear.setOrientation(LinearLayout.HORIZONTAL);
    		linear.setGravity(Gravity.CENTER_VERTICAL);
    		linear.setBackgroundResource(R.drawable.selector_background);
    		LinearLayout linear1=new LinearLayout(context);
    		linear1.setLayoutParams(new AbsListView.LayoutParams(tableEx.iconW, height-3));
    		linear1.setGravity(Gravity.CENTER_VERTICAL);
    		TrEx tr=trs.get(position);
    		// The image key is src, "#", width, ",", height, e.g. "a.png#32,32"; a null src
    		// becomes "null" through String.valueOf.
    		String imageName=new StringBuilder(String.valueOf(tr.src)).append("#").append(tr.imgW).append(",").append(tr.imgH).toString();
    		// The key must be in imageHash, because b.length is read without a null check.
    		byte[] b=webPage.imageHash.get(imageName);
    		Bitmap bit=BitmapFactory.decodeByteArray(b, 0, b.length);
    		if(bit!=null){
    			android.widget.ImageView leftImage=new android.widget.ImageView(context);
    			leftImage.setImageBitmap(bit);
    			linear1.addView(leftImage,param);
    		}else{
    			TextView text=new TextView(context);
    			// When the bytes cannot be decoded, an empty TextView fills the icon column so the
    			// row layout stays the same.
    			linear1.addView(text,param);
    		}
    		linear.addView(linear1);
    		
    		LinearLayout linear2=new LinearLayout(context);
    		LinearLayout.LayoutParams param2=new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		// Weight 1 gives the text column all width left over by the icon and arrow columns.
    		param2.weight=1;
    		linear2.setOrientation(LinearLayout.VERTICAL);
    		linear2.setGravity(Gravity.CENTER_VERTICAL);
    		TextView title=new TextView(context);
    		
    		title.setText(tr.title);
    		// Copies the shared Paint's text size, typeface and antialiasing into this TextView's
    		// paint.
    		title.getPaint().set(paint);
    		title.setPadding(10, 0, 0, 0);
    		title.setTextColor(Color.BLACK);
    		linear2.addView(title,param);
    		if(tableEx.showDes){
	    		TextView des=new TextView(context);
	    		des.setText(tr.des);
	    		des.getPaint().set(paint);
	    		des.setPadding(10, 0, 0, 0);
	    		des.setTextColor(Color.BLACK);
	    		linear2.addView(des,param);
    		}
    		linear.addView(linear2,param2);
    		
    		LinearLayout linear3=new LinearLayout(context);
    		Bitmap rightBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.right_u);
    		// The arrow column is as wide as the right_u image plus 10 even when the arrow is
    		// hidden, so text columns line up across rows.
    		linear3.setLayoutParams(new AbsListView.LayoutParams(rightBitmap.getWidth()+10, height-3));
    		linear3.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    		if(tableEx.showFlag){
    			android.widget.ImageView rightImage=new android.widget.ImageView(context);
    			rightImage.setBackgroundResource(R.drawable.right_u);
    			linear3.addView(rightImage,param);
    		}else{
    			TextView text=new TextView(context);
    			linear3.addView(text,param);
    		}
    		linear.addView(linear3);
    		return linear;

		}

	}
	
}
