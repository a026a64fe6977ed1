/*
 * Runnable that calls MenuFragment.Receiver._lambda$onReceive$0 with the receiver captured at
 * construction. A new instance is built on each lambdaFactory$ call.
 */
package com.cyrero.movebond.models.fragment;

final class MenuFragment$Receiver$$Lambda$1 implements Runnable {
    private final MenuFragment.Receiver receiver;

    private MenuFragment$Receiver$$Lambda$1(MenuFragment.Receiver receiver) {
        this.receiver = receiver;
    }

    public static Runnable lambdaFactory$(MenuFragment.Receiver receiver) {
        return new MenuFragment$Receiver$$Lambda$1(receiver);
    }

    @Override
    public void run() {
        MenuFragment.Receiver._lambda$onReceive$0(this.receiver);
    }
}
