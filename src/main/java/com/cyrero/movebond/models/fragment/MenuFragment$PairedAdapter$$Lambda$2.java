/*
 * Runnable with no captured state that calls the static
 * MenuFragment.PairedAdapter._lambda$toActiveDevice$1. The single instance below is reused by
 * every caller.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$PairedAdapter$$Lambda$2 implements Runnable {
    private static final MenuFragment$PairedAdapter$$Lambda$2 instance = new MenuFragment$PairedAdapter$$Lambda$2();

    private MenuFragment$PairedAdapter$$Lambda$2() {
    }

    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() {
        MenuFragment.PairedAdapter._lambda$toActiveDevice$1();
    }
}
