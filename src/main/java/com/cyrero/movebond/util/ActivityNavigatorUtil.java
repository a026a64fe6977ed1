/*
 * Starts an activity and then sets the animation pair for that switch, with three entry points
 * that differ only in which pair they use. Each one builds the intent the same way. If only a
 * target class is given, it creates a new explicit intent. If both a class and an intent are
 * given, it points the caller's intent at the class. If no class is given, it uses the caller's
 * intent as it is.
 */
package com.cyrero.movebond.util;

import android.app.Activity;
import android.content.Intent;

import com.cyrero.movebond.R;

public class ActivityNavigatorUtil {
    /**
     * Uses the left_in_next_task and left_out_next_task pair; the intent is built as the other two
     * methods build it.
     */
    public static void navigateToNextTask(Activity sourceAct, Class<? extends Activity> clazz,
                                          Intent srcIntent) {
        // With no source activity there is nothing to start from, so the call does nothing.
        if (sourceAct == null) {
            return;
        }

        Intent intent;
        if (clazz != null) {
            if (srcIntent == null) {
                intent = new Intent(sourceAct, clazz);
            } else {
                intent = srcIntent;
                // setClass changes the caller's own Intent object, so the caller sees the new
                // target component after this returns.
                intent.setClass(sourceAct, clazz);
            }
        } else {
            intent = srcIntent;
        }

        sourceAct.startActivity(intent);
        // overridePendingTransition only affects the switch started by the startActivity call just
        // before it, so these two calls must stay in this order.
        sourceAct.overridePendingTransition(R.anim.left_in_next_task, R.anim.left_out_next_task);
    }


    public static void navigateToInSameTaskHomePage(Activity sourceAct, Class<? extends Activity> clazz,
                                                    Intent srcIntent) {
        if (sourceAct == null) {
            return;
        }

        Intent intent;
        if (clazz != null) {
            if (srcIntent == null) {
                intent = new Intent(sourceAct, clazz);
            } else {
                intent = srcIntent;
                intent.setClass(sourceAct, clazz);
            }
        } else {
            intent = srcIntent;
        }
        sourceAct.startActivity(intent);

        // Same intent handling as navigateToNextTask; only the animation pair differs.
        sourceAct.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    public static void navigateToInSameTaskActivity(Activity sourceAct, Class<? extends Activity> clazz,
                                                    Intent srcIntent) {
        if (sourceAct == null) {
            return;
        }

        Intent intent;
        if (clazz != null) {
            if (srcIntent == null) {
                intent = new Intent(sourceAct, clazz);
            } else {
                intent = srcIntent;
                intent.setClass(sourceAct, clazz);
            }
        } else {
            intent = srcIntent;
        }

        sourceAct.startActivity(intent);

        // Same intent handling as navigateToNextTask, with the left_in and left_out pair.
        sourceAct.overridePendingTransition(R.anim.left_in, R.anim.left_out);

    }
}
