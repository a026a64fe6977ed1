/*
 * Row click listener that forwards the captured adapter and position, plus the clicked view, to
 * MenuFragment.PairedAdapter._lambda$getView$0.
 */
package com.cyrero.movebond.models.fragment;

import android.view.View;

final class MenuFragment$PairedAdapter$$Lambda$1 implements android.view.View.OnClickListener {
    private final MenuFragment.PairedAdapter adapter;
    /**
     * The position is set once at construction, so a view reused for a different row keeps
     * reporting this value until a new listener replaces it.
     */
    private final int position;

    private MenuFragment$PairedAdapter$$Lambda$1(MenuFragment.PairedAdapter pairedAdapter, int position) {
        this.adapter = pairedAdapter;
        this.position = position;
    }

    public static View.OnClickListener lambdaFactory$(MenuFragment.PairedAdapter pairedAdapter, int position) {
        return new MenuFragment$PairedAdapter$$Lambda$1(pairedAdapter, position);
    }

    @Override
    public void onClick(View view) {
        MenuFragment.PairedAdapter._lambda$getView$0(this.adapter, this.position, view);
    }
}
