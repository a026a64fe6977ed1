/*
 * Turns parallel lists of labels and icons into item views, each a vertical layout with a square
 * icon above a centred black label. The row count follows the icon list, so the name list needs at
 * least as many entries.
 */
package com.cyrero.movebond.models.me;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrero.movebond.R;

import java.util.List;

public class BodyAdatper extends BaseAdapter {

	/**
	 * Labels longer than 20 characters are cut to 20 and followed by "...", so a 25-character
	 * label shows its first 20 characters plus the ellipsis.
	 */
	private static final int NAME_ITM_L = 20;

	private static final int IMAGE_ITM_W_H = 150;

	private Context context;
	private List<String> item_names;
	
	private List<Drawable> item_images;

	public BodyAdatper(Context context, List<String> item_names, List<Drawable> item_images)
	{
		this.context=context;	
	    this.item_names=item_names;
	    this.item_images=item_images;
	}
	@Override
	public int getCount() {

		// The count comes from item_images; getView also reads item_names at the same index.
		return item_images.size();
	}
	/**
	 * Returns the position itself, not a label or icon; callers look up the data by index.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}
	@Override
	public long getItemId(int position) {

		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new layout is built on every call and convertView is not used.
		LinearLayout layout = new LinearLayout(context);
		// The icon's width and height, in pixels, come from the popup_window_show_image dimension.
		int dimension = (int) context.getResources().getDimension(R.dimen.popup_window_show_image);
		Log.d("log", "jdoe add getView " + dimension);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);	
		
		TextView tv_item = new TextView(context);		
		tv_item.setGravity(Gravity.CENTER);
		tv_item.setLayoutParams
		(new AbsListView.LayoutParams
				(AbsListView.LayoutParams.MATCH_PARENT,
				 AbsListView.LayoutParams.WRAP_CONTENT));
               
		if(item_names.get(position).length()>NAME_ITM_L)
		{    
			tv_item.setText(item_names.get(position).substring(0, NAME_ITM_L)+"...");
		}
		else
		{
			tv_item.setText(item_names.get(position));
		}       
		    tv_item.setTextColor(Color.BLACK);		
		ImageView img_item = new ImageView(context);
                
		img_item.setLayoutParams(new ViewGroup.LayoutParams(dimension,dimension));
		
		img_item.setImageDrawable(item_images.get(position));

		layout.addView(img_item);
		layout.addView(tv_item);
		return layout;
	}

	private int getResources() {
		return 0;
	}

	private Display getDefaultDisplay() {
		return null;
	}

	private Object getWindowManager() {
		return null;
	}
	
}
