/*
 * Runnable that calls MenuFragment._lambda$updateSwitchDelay$10 with the captured fragment.
 * Whoever runs it decides when and on which thread the call happens.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$$Lambda$11 implements Runnable {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$11(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    public static Runnable lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$11(menuFragment);
    }

    @Override
    public void run() {
        MenuFragment._lambda$updateSwitchDelay$10(this.fragment);
    }
}
