/*
 * Dialog click listener that calls MenuFragment._lambda$showNetWorkDialog$5 with the fragment
 * captured at creation, followed by the dialog and clicked button value.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$6 implements android.content.DialogInterface.OnClickListener {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$6(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    /**
     * A new listener is made on each call so that it refers to the given fragment.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$6(menuFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showNetWorkDialog$5(this.fragment, dialogInterface, which);
    }
}
