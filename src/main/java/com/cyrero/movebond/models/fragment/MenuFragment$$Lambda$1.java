/*
 * Adapts a dialog button click into a call to MenuFragment._lambda$showUnBindBle$0. It passes
 * along the fragment, flag and index captured when lambdaFactory$ built the listener, plus the
 * clicked dialog and button value.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$1 implements android.content.DialogInterface.OnClickListener {
    private final MenuFragment fragment;
    private final boolean flag;
    private final int index;

    private MenuFragment$$Lambda$1(MenuFragment menuFragment, boolean flag, int index) {
        this.fragment = menuFragment;
        this.flag = flag;
        this.index = index;
    }

    /**
     * Each call builds a new listener, because the captured flag and index can differ from one
     * dialog to the next.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(MenuFragment menuFragment, boolean flag, int index) {
        return new MenuFragment$$Lambda$1(menuFragment, flag, index);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showUnBindBle$0(this.fragment, this.flag, this.index, dialogInterface, which);
    }
}
