/*
 * View helpers: one detaches a view from its parent, and one asks whether an activity draws with
 * hardware acceleration.
 */
package com.nordelin.common.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

public class Views {
    public static void removeFromParent(View view) {
        // Null views, detached views and parents that are not ViewGroups are left as they are.
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * True when the activity's window or its manifest entry is hardware accelerated.
     */
    public static boolean hasHardwareAcceleration(Activity activity) {
        // The window flag set at runtime is checked first. Only when it is absent is the manifest
        // entry read through the package manager, and an unknown component counts as not
        // accelerated.
        if (activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) {
            return true;
        }
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            return (info.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
