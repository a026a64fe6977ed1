/*
 * Turns a compound-button toggle into a call to MenuFragment._lambda$updateSwitch$9.
 */
package com.cyrero.movebond.models.fragment;

import android.widget.CompoundButton;

final class MenuFragment$$Lambda$10 implements android.widget.CompoundButton.OnCheckedChangeListener {
    private final MenuFragment fragment;

    private MenuFragment$$Lambda$10(MenuFragment menuFragment) {
        this.fragment = menuFragment;
    }

    public static CompoundButton.OnCheckedChangeListener lambdaFactory$(MenuFragment menuFragment) {
        return new MenuFragment$$Lambda$10(menuFragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The fragment comes from construction time; the toggled button and its new checked state
        // come from the event itself.
        MenuFragment._lambda$updateSwitch$9(this.fragment, compoundButton, isChecked);
    }
}
