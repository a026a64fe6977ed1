/*
 * Holds one untitled, wrap-content, non-cancelable Dialog that shows the refresh layout. It is
 * built once in the constructor, and show and hide then open and close that same dialog.
 */
package com.cyrero.movebond.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.cyrero.movebond.R;

public class RefreshDialog {

	private View mDlgView;
	private Dialog mRefreshDlg;

	public RefreshDialog(Context context) {
 		createDialog(context);
	}

	private void createDialog(Context context) {
		mDlgView = LayoutInflater.from(context).inflate(R.layout.dialog_refresh, null);
		mRefreshDlg = new Dialog(context, R.style.dialog);
		
		Window window = mRefreshDlg.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		mRefreshDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRefreshDlg.setContentView(mDlgView);
		mRefreshDlg.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// Back presses and outside touches do not close it; only hide does.
		mRefreshDlg.setCancelable(false);
	}
	
	public void show(){
		if ( mRefreshDlg != null ){
			mRefreshDlg.show();
		}
	}
	
	public void hide() {
		if ( mRefreshDlg != null ){
			// Uses dismiss, not Dialog.hide, yet the same object can be shown again by show.
			mRefreshDlg.dismiss();
		}
	}

	
	
}
