/*
 * Runnable that forwards to MenuFragment._lambda$startScan$11 with the fragment captured by
 * lambdaFactory$. Each factory call yields a separate instance.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$$Lambda$12 implements Runnable {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$12(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    public static Runnable lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$12(menuFragment);
    }

    @Override
    public void run() {
        MenuFragment._lambda$startScan$11(this.fragment);
    }
}
