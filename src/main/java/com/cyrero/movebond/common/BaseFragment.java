/*
 * Keeps one count of started fragments shared by every BaseFragment subclass. isCurrentFragment()
 * therefore tells whether any such fragment is between onStart and onStop.
 */
package com.cyrero.movebond.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Static, so it is shared by all fragments. It stays set while any fragment is started.
     */
    private static boolean isCurrentFragment = false;
    private static int startedFragmentCount = 0;

    public static boolean isCurrentFragment() {
        return isCurrentFragment;
    }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "yxy " + this.getClass().getName());

        }

        @Override
        public void onResume() {
            super.onResume();
        }

    @Override
    public void onStop() {
        super.onStop();
        // The guard keeps the count from going below zero if a stop arrives without a matching
        // start. Example: two started fragments give 2, and stopping one leaves 1 with the flag
        // still true.
        if (startedFragmentCount > 0) {
            startedFragmentCount--;
        }
        isCurrentFragment = startedFragmentCount > 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        startedFragmentCount++;
        isCurrentFragment = true;
    }
}
