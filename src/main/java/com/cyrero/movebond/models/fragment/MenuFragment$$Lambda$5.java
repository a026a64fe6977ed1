/*
 * Stateless dialog click listener that hands the dialog and button value to the static
 * MenuFragment._lambda$showNetWorkDialog$4.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$5 implements android.content.DialogInterface.OnClickListener {
    /**
     * Shared single instance, returned on every lambdaFactory$ call since there are no fields to
     * vary.
     */
    private static final MenuFragment$$Lambda$5 instance = new MenuFragment$$Lambda$5();

    private MenuFragment$$Lambda$5() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showNetWorkDialog$4(dialogInterface, which);
    }
}
