/*
 * Runnable with no captured state that calls the static MenuFragment._lambda$goConnectBle$13.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$$Lambda$14 implements Runnable {
    /**
     * One shared instance is enough because there is nothing to capture, so every lambdaFactory$
     * call returns it.
     */
    private static final MenuFragment$$Lambda$14 instance = new MenuFragment$$Lambda$14();

    private MenuFragment$$Lambda$14() {
    }

    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() {
        MenuFragment._lambda$goConnectBle$13();
    }
}
