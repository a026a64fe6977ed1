/*
 * Callback for when a settings sync has completed.
 */
package com.cyrero.movebond.sync;

public interface SettingsSyncManagerListener {
	public void onSettingsSyncComplete();
	
}
