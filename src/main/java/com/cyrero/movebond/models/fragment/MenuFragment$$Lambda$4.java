/*
 * Stateless dialog click listener that forwards the dialog and clicked button value to the static
 * MenuFragment._lambda$showUnBindBleAvailable$3.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$4 implements android.content.DialogInterface.OnClickListener {
    /**
     * No captured values, so one instance is shared by every lambdaFactory$ caller.
     */
    private static final MenuFragment$$Lambda$4 instance = new MenuFragment$$Lambda$4();

    private MenuFragment$$Lambda$4() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showUnBindBleAvailable$3(dialogInterface, which);
    }
}
