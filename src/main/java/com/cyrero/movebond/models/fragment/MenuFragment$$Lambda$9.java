/*
 * Stateless dialog click listener that forwards the dialog and clicked button value to the static
 * MenuFragment._lambda$showAlertDialog$8.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$9 implements android.content.DialogInterface.OnClickListener {
    /**
     * Holds no state, so every lambdaFactory$ call returns this one shared instance.
     */
    private static final MenuFragment$$Lambda$9 instance = new MenuFragment$$Lambda$9();

    private MenuFragment$$Lambda$9() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showAlertDialog$8(dialogInterface, which);
    }
}
