package com.cyrero.movebond.util;

import android.widget.AdapterView;

/**
 * Item click handler for the share popup grid (AchievementPopupWindow). Each share screen extends
 * it with its own onItemClick, which gets the position of the tapped entry in the popup's lists.
 */
public abstract class ItemClickEventForPopup implements AdapterView.OnItemClickListener {
}
