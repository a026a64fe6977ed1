/*
 * Runnable that passes the fragment captured at construction to
 * MenuFragment._lambda$goConnectBle$14. A fresh instance is made for each lambdaFactory$ call.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$$Lambda$15 implements Runnable {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$15(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    public static Runnable lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$15(menuFragment);
    }

    @Override
    public void run() {
        MenuFragment._lambda$goConnectBle$14(this.fragment);
    }
}
