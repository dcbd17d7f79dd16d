/*
 * Static helpers to check and request external storage permissions from an activity.
 */
package com.ralretec.nature.photo.frames.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static void requestPermission(AppCompatActivity activity) {
        // Request code 1 is what the activity receives back in its permission result callback for
        // this request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    // Runtime permissions only exist from Android M on; older versions grant at install.
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks the write storage permission through the shared helper, which requires every
            // name passed to be granted.
            return hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            return true;
        }
    }

    private static boolean hasPermissions(Context context, String... permissions) {
        boolean hasAllPermissionsGranted = true;
        for (String permission : permissions) {
            // The && short-circuits, so once one permission is denied the remaining ones are not
            // queried; with no names passed the result is true.
            hasAllPermissionsGranted = hasAllPermissionsGranted && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return hasAllPermissionsGranted;
    }
}
