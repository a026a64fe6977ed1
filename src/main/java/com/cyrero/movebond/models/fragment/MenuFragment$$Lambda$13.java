/*
 * Runnable that hands the captured fragment and Intent to MenuFragment._lambda$goToNewComer$12
 * when run.
 */
package com.cyrero.movebond.models.fragment;

import android.content.Intent;

final class MenuFragment$$Lambda$13 implements Runnable {
    private final MenuFragment fragment;
    /**
     * Held by reference, so changes made to this same Intent object before run executes are seen
     * by the call.
     */
    private final Intent intent;

    private MenuFragment$$Lambda$13(MenuFragment menuFragment, Intent intent) {
        this.fragment = menuFragment;
        this.intent = intent;
    }

    public static Runnable lambdaFactory$(MenuFragment menuFragment, Intent intent) {
        return new MenuFragment$$Lambda$13(menuFragment, intent);
    }

    @Override
    public void run() {
        MenuFragment._lambda$goToNewComer$12(this.fragment, this.intent);
    }
}
