package com.ralretec.nature.photo.frames.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.ralretec.nature.photo.frames.R;

public class ProgressDialogHelper {

    /**
     * Builds, but does not show, a full-window progress dialog from a custom layout.
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        // The title feature must be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progress_dialog);
        return dialog;
    }
}
