/*
 * Shows lists of names and images as a three-column grid in a popup that spans the screen width,
 * pinned to the bottom of a full-size RelativeLayout. The constructor builds the whole view tree,
 * hands the lists to a BodyAdatper and wires taps to the given click handler.
 * PopupWindow_Rearrange later swaps a new adapter onto the same GridView, so it works only after
 * construction. Focus and the translucent backdrop are set once, in the constructor.
 */
package com.cyrero.movebond.models.me;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyrero.movebond.util.AppVersionCheck;
import com.cyrero.movebond.util.ItemClickEventForPopup;

import java.util.List;

public class AchievementPopupWindow extends PopupWindow {
	@SuppressWarnings("unused")
	private static final String TAG = "AchievementPopupWindow";
	private BodyAdatper bodyAdapter;
	private GridView gv_body;
	// GridView padding
	private static final int JRD_POPUP_GRID_VIEW_MADDING = 8;

	private static final int JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM = 40;

	// GridView Vertical Spacing
	private static final int JRD_POPUP_VER_SPACE = 26;

	// GridView Horizontal Spacing
	private static final int JRD_POPUP_HOR_SPACE = 10;

	public static final String JRD_POPUP_POPUP_WINDOW_BEHAVIOR_BASE_VERSION = "4.4.2";
	
	private Context context;
	private List<String> g_item_names;
	private List<Drawable> g_item_images;

	private boolean v_arrange = false;

	
	public AchievementPopupWindow(Context context, List<String> item_names,
			List<Drawable> item_images, ItemClickEventForPopup itemClickEvent, int show_count,
			DisplayMetrics metric) {

		super(context);

		this.context = context;

		// Pixels per dp for the given display. Only the vertical spacing is scaled by it; padding
		// and horizontal spacing stay in raw pixels.
		final float scale = metric.density;

		RelativeLayout relative_layout = new RelativeLayout(context);
		relative_layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		g_item_names = item_names;
		g_item_images = item_images;
		bodyAdapter = new BodyAdatper(context, item_names, item_images);
		gv_body = new GridView(context);
		gv_body.setNumColumns(3);
		
		

		gv_body.setPadding(JRD_POPUP_GRID_VIEW_MADDING, JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM,
				JRD_POPUP_GRID_VIEW_MADDING, JRD_POPUP_GRID_VIEW_MADDING_TOP_BOTTOM);
		

		gv_body.setHorizontalSpacing(JRD_POPUP_HOR_SPACE);
		// Converts 26 dp to pixels, rounding to nearest: at density 2.0 that is 26*2+0.5 = 52.5,
		// cast to 52; at 1.5 it is 39.5, cast to 39.
		gv_body.setVerticalSpacing((int) (JRD_POPUP_VER_SPACE * scale + 0.5f));
		gv_body.setBackgroundColor(Color.WHITE);
		gv_body.setAdapter(bodyAdapter);
		gv_body.setOnItemClickListener(itemClickEvent);

		RelativeLayout.LayoutParams rpMini = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the grid to the bottom of its match-parent host, so a short grid leaves empty space
		// above it.
		rpMini.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		gv_body.setLayoutParams(rpMini);
		relative_layout.addView(gv_body);

		this.setContentView(relative_layout);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Compares the versions part by part as numbers. "4.4" and "4.1.2" sort at or below
		// "4.4.2", while "5.0" and "10" sort above it.
		if (AppVersionCheck.compareVersions(Build.VERSION.RELEASE, JRD_POPUP_POPUP_WINDOW_BEHAVIOR_BASE_VERSION) <= 0) {
			
			this.setFocusable(true);
		}

		// ARGB colour with alpha 0x60 (96 of 255) over black, giving a partly transparent dark
		// backdrop.
		ColorDrawable dw = new ColorDrawable(0x60000000);
		this.setBackgroundDrawable(dw);

	}

	public void PopupWindow_Set_Arrange(boolean arrange_flag) {
		v_arrange = arrange_flag;
	}

	public void PopupWindow_Rearrange(List<String> item_names,
			List<Drawable> item_images) {

		// Replaces the adapter rather than updating the old one; the click listener set in the
		// constructor stays attached to the grid.
		bodyAdapter = new BodyAdatper(context, item_names, item_images);

		// The new params carry no rules, so the ALIGN_PARENT_BOTTOM rule from the constructor no
		// longer applies and the grid fills its parent's height.
		RelativeLayout.LayoutParams rpMini = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		gv_body.setLayoutParams(rpMini);

		gv_body.setAdapter(bodyAdapter);
	}

}
