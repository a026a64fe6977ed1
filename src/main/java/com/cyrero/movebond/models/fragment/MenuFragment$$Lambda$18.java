/*
 * Runnable that calls MenuFragment._lambda$hundleUnbindDevice$17 with the captured fragment.
 * Running it more than once repeats the call each time.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$$Lambda$18 implements Runnable {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$18(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    public static Runnable lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$18(menuFragment);
    }

    @Override
    public void run() {
        MenuFragment._lambda$hundleUnbindDevice$17(this.fragment);
    }
}
