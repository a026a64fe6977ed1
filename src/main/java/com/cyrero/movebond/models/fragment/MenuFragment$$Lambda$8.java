/*
 * Dialog click listener that forwards the captured fragment, the dialog and the clicked button
 * value to MenuFragment._lambda$showPermissionAlertDialog$7.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$8 implements android.content.DialogInterface.OnClickListener {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$8(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    /**
     * Each call wraps the fragment it is given in a new listener.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$8(menuFragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showPermissionAlertDialog$7(this.fragment, dialogInterface, which);
    }
}
