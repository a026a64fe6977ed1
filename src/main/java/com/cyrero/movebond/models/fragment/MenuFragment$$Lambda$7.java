/*
 * Stateless dialog click listener that passes the dialog and button value to the static
 * MenuFragment._lambda$showPermissionAlertDialog$6.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$7 implements android.content.DialogInterface.OnClickListener {
    /**
     * With nothing captured, every lambdaFactory$ call returns this single instance.
     */
    private static final MenuFragment$$Lambda$7 instance = new MenuFragment$$Lambda$7();

    private MenuFragment$$Lambda$7() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showPermissionAlertDialog$6(dialogInterface, which);
    }
}
