/*
 * Adapts a dialog button click into a call to MenuFragment._lambda$showAskDialog$15. It forwards
 * the captured fragment, flag and index together with the dialog and the clicked button value.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$16 implements android.content.DialogInterface.OnClickListener {
    private final MenuFragment fragment;
    private final boolean flag;
    private final int index;

    private MenuFragment$$Lambda$16(MenuFragment menuFragment, boolean flag, int index) {
        this.fragment = menuFragment;
        this.flag = flag;
        this.index = index;
    }

    /**
     * A new listener is built on each call, so every dialog keeps its own flag and index.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(MenuFragment menuFragment, boolean flag, int index) {
        return new MenuFragment$$Lambda$16(menuFragment, flag, index);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showAskDialog$15(this.fragment, this.flag, this.index, dialogInterface, which);
    }
}
