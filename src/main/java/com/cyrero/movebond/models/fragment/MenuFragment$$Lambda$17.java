/*
 * Stateless dialog click listener that forwards the dialog and clicked button value to the static
 * MenuFragment._lambda$showAskDialog$16.
 */
package com.cyrero.movebond.models.fragment;

import android.content.DialogInterface;

final class MenuFragment$$Lambda$17 implements android.content.DialogInterface.OnClickListener {
    /**
     * Having no fields, one instance serves every caller of lambdaFactory$.
     */
    private static final MenuFragment$$Lambda$17 instance = new MenuFragment$$Lambda$17();

    private MenuFragment$$Lambda$17() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuFragment._lambda$showAskDialog$16(dialogInterface, which);
    }
}
