/*
 * Applies one of four bundled asset fonts to a single text view or to every leaf of a view tree.
 * Created Typefaces are kept in a static map keyed by file name, so each font file is loaded from
 * assets once per process.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class FontManager {

	public static final boolean ENABLE = true;
	public static HashMap<String, Typeface> stringTypefaceHashMap;

	// fonts in assets/fonts/
	public static final String File_Lohit_Tamil = "Lohit-Tamil.ttf";
	public static final String File_Padauk = "Padauk.ttf";
	public static final String File_Roboto_Medium = "Roboto-Medium.ttf";
	public static final String File_Roboto_Regular = "Roboto-Regular.ttf";

	/**
	 * Selectors for the font argument; any other value makes changeFonts return without touching
	 * the view.
	 */
	public static final int Lohit_Tamil = 0;
	public static final int Padauk = 1;
	public static final int Roboto_Medium = 2;
	public static final int Roboto_Regular = 3;

	public static void changeFonts(View view, Context act, int font) {
		String fontFileName = "";

		switch (font) {
		case FontManager.Roboto_Regular:
			fontFileName = File_Roboto_Regular;
			break;
		case FontManager.Roboto_Medium:
			fontFileName = File_Roboto_Medium;
			break;
		case FontManager.Lohit_Tamil:
			fontFileName = File_Lohit_Tamil;
			break;
		case FontManager.Padauk:
			fontFileName = File_Padauk;
			break;
		default:
			return;
		}

		// Typefaces are cached by file name
		if (null == stringTypefaceHashMap) {
			stringTypefaceHashMap = new HashMap<String, Typeface>();
		}

		Typeface tf = stringTypefaceHashMap.get(fontFileName);
		if (tf == null) {
			AssetManager assets = act.getAssets();
			tf = Typeface.createFromAsset(assets, "fonts/" + fontFileName);
			stringTypefaceHashMap.put(fontFileName, tf);
		}

		// Button and EditText both extend TextView, so the first branch handles them; views that
		// are not TextViews stay unchanged.
		if (view instanceof TextView) {
			((TextView) view).setTypeface(tf);
		} else if (view instanceof Button) {
			((Button) view).setTypeface(tf);
		} else if (view instanceof EditText) {
			((EditText) view).setTypeface(tf);
		}
	}

	/**
	 * Recurses depth first and applies the font to every non-group child; a null root does
	 * nothing. A ViewGroup passed with static type View binds to the other overload and is not
	 * traversed.
	 */
	public static void changeFonts(ViewGroup root, Context act, int font) {
		if (null != root) {
			for (int i = 0; i < root.getChildCount(); i++) {
				View v = root.getChildAt(i);
				if (v instanceof ViewGroup) {
					changeFonts((ViewGroup) v, act, font);
				} else {
					changeFonts(v, act, font);
				}
			}
		}
	}
}
