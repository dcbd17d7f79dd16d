package com.ralretec.nature.photo.frames.util;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.ralretec.nature.photo.frames.R;

public class SnackbarHelper {

    /**
     * Shows a snackbar with the given message.
     *
     * @param activity Activity whose content view hosts the snackbar
     * @param message  Message to show
     */
    public static void showSnackbar(Activity activity, String message) {
        // android.R.id.content is the activity's root content view, so this only works after a
        // content view is set.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        // This replaces the theme's snackbar background with blue_dark.
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.blue_dark));
        snackbar.show();
    }
}
