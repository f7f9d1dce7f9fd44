package com.cytaria.callshow.omnipotent.util;

import android.app.Activity;
import android.view.View;

public class StatusBarUtil {

    /**
     * Pads the view by the status bar height so a bar drawn behind the status bar stays readable.
     */
    public static void setPaddingSmart(Activity activity, View view) {
        // getIdentifier returns 0 when no such resource exists; the height is then 0 and the
        // padding stays unchanged.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // Adds to the current top padding, so calling this twice on the same view pads it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void darkMode(Activity activity) {
        darkMode(activity, true);
    }

    /**
     * Dark status bar icons on a light bar when dark is true.
     */
    public static void darkMode(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; any other system UI flags already set are kept.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
