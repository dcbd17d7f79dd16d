// Stand-in for the image picker library: asks the system for one image
// (ACTION_GET_CONTENT) and turns the returned Uri into a file path, copying the image into the
// cache folder when its Uri has no path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Builder that starts the system picker for a single image. */
public class ImagePicker {

    /** Request code used with startActivityForResult. */
    private static final int RC = 553;

    /** Application context, kept to resolve content Uris in getFirstImageOrNull. */
    private static Context appContext;

    private final Activity activity;
    private ReturnMode returnMode = ReturnMode.ALL;
    private boolean folderMode;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** Creates a picker for the given activity. */
    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /** Stores the return mode (a single image is always returned). */
    public ImagePicker returnMode(ReturnMode returnMode) {
        this.returnMode = returnMode;
        return this;
    }

    /** Stores the folder mode (the system picker decides its own layout). */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    /** Asks for a single image (always the case). */
    public ImagePicker single() {
        return this;
    }

    /** Starts the system picker for one image. */
    public void start() {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC);
    }

    /** True when the result comes from this picker and holds data. */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC && resultCode == Activity.RESULT_OK && data != null;
    }

    /** Returns the picked image as a readable file, or null when the image can't be read. */
    public static Image getFirstImageOrNull(Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        String path = pathOf(data.getData());
        if (path == null) {
            path = copyToCache(data.getData());
        }
        return path == null ? null : new Image(path);
    }

    /** Copies the image's bytes into a new file in the cache folder; null when they can't be read. */
    private static String copyToCache(Uri uri) {
        if (appContext == null) {
            return null;
        }
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("picked", ".img", appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    private static String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme()) || appContext == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column < 0 ? null : cursor.getString(column);
        }
    }
}
