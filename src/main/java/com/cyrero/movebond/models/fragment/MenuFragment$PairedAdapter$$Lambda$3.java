/*
 * Runnable that hands the captured adapter and Device to
 * MenuFragment.PairedAdapter._lambda$toActiveDevice$2 when run.
 */
package com.cyrero.movebond.models.fragment;

import com.cyrero.movebond.data.uiEntity.Device;

final class MenuFragment$PairedAdapter$$Lambda$3 implements Runnable {
    private final MenuFragment.PairedAdapter adapter;
    /**
     * Held by reference, so the call sees the Device object as it is when run executes, not as it
     * was at capture time.
     */
    private final Device device;

    private MenuFragment$PairedAdapter$$Lambda$3(MenuFragment.PairedAdapter pairedAdapter, Device device) {
        this.adapter = pairedAdapter;
        this.device = device;
    }

    public static Runnable lambdaFactory$(MenuFragment.PairedAdapter pairedAdapter, Device device) {
        return new MenuFragment$PairedAdapter$$Lambda$3(pairedAdapter, device);
    }

    @Override
    public void run() {
        MenuFragment.PairedAdapter._lambda$toActiveDevice$2(this.adapter, this.device);
    }
}
