/*
 * Declares an Activity subclass that overrides nothing, so it behaves as a plain Activity.
 */
package com.cyrero.movebond.data.dataBase;

import android.app.Activity;

public class MainDataActivity extends Activity {
}
