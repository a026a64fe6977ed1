/*
 * Row click listener that calls MenuFragment.DeviceSimpleAdapter._lambda$getView$0 with the
 * captured adapter and row position, plus the clicked view.
 */
package com.cyrero.movebond.models.fragment;

import android.view.View;

final class MenuFragment$DeviceSimpleAdapter$$Lambda$1 implements android.view.View.OnClickListener {
    private final MenuFragment.DeviceSimpleAdapter adapter;
    /**
     * The position is fixed when the listener is built, so a view reused for another row reports
     * the old position unless it is given a new listener.
     */
    private final int position;

    private MenuFragment$DeviceSimpleAdapter$$Lambda$1(MenuFragment.DeviceSimpleAdapter deviceSimpleAdapter, int position) {
        this.adapter = deviceSimpleAdapter;
        this.position = position;
    }

    public static View.OnClickListener lambdaFactory$(MenuFragment.DeviceSimpleAdapter deviceSimpleAdapter, int position) {
        return new MenuFragment$DeviceSimpleAdapter$$Lambda$1(deviceSimpleAdapter, position);
    }

    @Override
    public void onClick(View view) {
        MenuFragment.DeviceSimpleAdapter._lambda$getView$0(this.adapter, this.position, view);
    }
}
