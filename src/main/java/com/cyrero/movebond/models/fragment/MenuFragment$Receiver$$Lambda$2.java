/*
 * Runnable that calls MenuFragment.Receiver._lambda$onReceive$1 with the captured receiver. Each
 * lambdaFactory$ call builds a new instance around the receiver it is given.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$Receiver$$Lambda$2 implements Runnable {
    private final MenuFragment.Receiver receiver;

    private MenuFragment$Receiver$$Lambda$2(MenuFragment.Receiver receiver) {
        this.receiver = receiver;
    }

    public static Runnable lambdaFactory$(MenuFragment.Receiver receiver) {
        return new MenuFragment$Receiver$$Lambda$2(receiver);
    }

    @Override
    public void run() {
        MenuFragment.Receiver._lambda$onReceive$1(this.receiver);
    }
}
