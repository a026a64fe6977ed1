/*
 * Adapts a dialog button click into a call to MenuFragment._lambda$showUnBindBleAvailable$2. It
 * forwards the fragment, flag and index captured at creation along with the clicked dialog and
 * button value.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$3 implements android.content.DialogInterface.OnClickListener {
    private final MenuFragment fragment;
    private final boolean flag;
    private final int index;

    private MenuFragment$$Lambda$3(MenuFragment menuFragment, boolean flag, int index) {
        this.fragment = menuFragment;
        this.flag = flag;
        this.index = index;
    }

    /**
     * Each call creates a separate listener, because the flag and index belong to the dialog being
     * built.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(MenuFragment menuFragment, boolean flag, int index) {
        return new MenuFragment$$Lambda$3(menuFragment, flag, index);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showUnBindBleAvailable$2(this.fragment, this.flag, this.index, dialogInterface, which);
    }
}
