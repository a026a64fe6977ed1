/*
 * Stateless dialog click listener that passes the dialog and button value to the static
 * MenuFragment._lambda$showUnBindBle$1.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$2 implements android.content.DialogInterface.OnClickListener {
    /**
     * Because nothing is captured, every lambdaFactory$ call returns this single shared instance.
     */
    private static final MenuFragment$$Lambda$2 instance = new MenuFragment$$Lambda$2();

    private MenuFragment$$Lambda$2() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showUnBindBle$1(dialogInterface, which);
    }
}
