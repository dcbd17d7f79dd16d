package com.ralretec.nature.photo.frames.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ralretec.nature.photo.frames.ImageSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * FileStorage assists in managing the application's internal directories
 * and the directories on external storage where images are saved.
 */
public class FileStorage {

    /**
     * Only the application context is kept, so the singleton never holds on to an activity.
     */
    private static Context appContext;
    private static FileStorage instance;

    /**
     * Creates the internal app directory when external storage is readable and writable.
     */
    private FileStorage() {
        // Only the internal files directory is created here, and only when external storage is
        // both readable and writable.
        if (isStorageWritable()) {
            ensureDir("Nature Photo Frames");
        }
    }

    /**
     * Instances the FileStorage, while maintaining the singleton pattern
     *
     * @param context The context whose application context is kept
     * @return FileStorage Singleton, by reference.
     */
    public static FileStorage getInstance(Context context) {

        // appContext must be set before the constructor runs, because ensureDir reads it through
        // getFilesDirPath.
        if (instance == null) {
            synchronized (FileStorage.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    instance = new FileStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the absolute path of the saved PNG, or null if anything fails, so callers must check
     * for null.
     */
    public static String saveBitmap(ImageSource src, Bitmap bitmap, Context context) {
        String path = null;
        try {

            File photoFile = FileStorage.getInstance(context).createImageFile(src, "IMG_", ".png");

            try (FileOutputStream out = new FileOutputStream(photoFile)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
            path = photoFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("path", e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("path", e.getMessage());
        } catch (Exception e) {
            Log.e("path", e.getMessage());
            e.printStackTrace();
        }

        return path;
    }


    /**
     * Reads the an assets folder from the `assets` folder in the project.
     *
     * @param activity Activity
     * @param folder   Folder of assets
     * @return List of assets, with an intact path to it appended
     */
    public static List<String> listAssetFiles(Activity activity, String folder) {
        List<String> list = new ArrayList<>();
        try {
            // If listing fails, an empty list is returned instead of an exception being thrown.
            list.addAll(Arrays.asList(activity.getAssets().list(folder)));

            // This line ensures that the string follows the specified include convention "file:///android_asset/"
            for (int i = 0; i < list.size(); i++) {
                list.set(i, "file:///android_asset/" + folder + File.separator + list.get(i));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void scanMediaFile(Context context, String image_path) {
        String[] imageFile = new String[]{image_path};
        // Adds the file to the media store so galleries can find it. The callback only logs the
        // result.
        MediaScannerConnection.scanFile(context, imageFile, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }

    /**
     * Retrieves the name of the sub directory
     * used for the given image source.
     *
     * @return Name of the sub directory.
     */
    private String getFolderName(ImageSource imageSource) {
        // CAMERA uses "Camera Dir". Every other source, including TEXT, uses "Nature Photo
        // Frames".
        if (imageSource == ImageSource.CAMERA) {
            return "Camera Dir";
        } else if (imageSource == ImageSource.TEXT) {

            return "Nature Photo Frames";
        } else return "Nature Photo Frames";
    }

    /**
     * Ensures a directory exists, and, if it does not,
     * then creates one.
     *
     * @param dirName Directory name, without path.
     * @return The directory.
     */
    public File ensureDir(String dirName) {
        // getFilesDirPath already ends with "/", so dirName is appended directly. An existing
        // directory is left as it is.
        File filesDir = new File(getFilesDirPath() + dirName);
        filesDir.mkdirs(); // Creates a new dir if it doesn't already exist
        return filesDir;
    }

    /**
     * Retrieves the application internal path for files
     *
     * @return Application internal file path.
     */
    private static String getFilesDirPath() {
        return appContext.getFilesDir().getAbsolutePath() + "/";
    }


    /**
     * App Root dir to save the Image
     *
     * @return App root dir
     */
    public String getAppRootPath() {
        // This is under external storage, not the internal files directory, and it is created on
        // every call if missing.
        File appRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Nature Photo Frames");

        if (!appRoot.exists()) {
            appRoot.mkdirs();
        }

        return appRoot.getAbsolutePath();
    }

    /**
     * Returns the directory for the given image source, creating it if needed.
     *
     * @return Directory path
     */
    public String getCategoryPath(ImageSource src) {
        // For CAMERA this gives "<external root>/Nature Photo Frames/Camera Dir".
        File dir = new File(getAppRootPath() + File.separator + getFolderName(src));

        if (!dir.exists()) {
            dir.mkdirs();

            if (src == ImageSource.TEXT) {
                File noMediaFile = new File(dir, ".nomedia");
                if (!noMediaFile.exists()) {
                    try {
                        noMediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dir.getAbsolutePath();
    }

    /**
     * Checks if external storage is available for read and write
     **/
    public boolean isStorageWritable() {
        boolean state = false;

        String extStorageState = Environment.getExternalStorageState();
        // The state must be mounted and the root must allow both writing and reading.
        if (extStorageState.equals(Environment.MEDIA_MOUNTED) && Environment
                .getExternalStorageDirectory().canWrite() && Environment
                .getExternalStorageDirectory().canRead()) {
            state = true;
        }
        return state;
    }

    /**
     * Creates a new, time stamped image file in the directory of the given image source.
     *
     * @param src         Image source that selects the directory
     * @param imagePrefix Prefix of the file name
     * @param imageSuffix Suffix of the file name
     * @return The created image file
     */
    public File createImageFile(ImageSource src, String imagePrefix, String imageSuffix) throws IOException {

        // This gives a name like "IMG_<current millis>.png". Two calls in the same millisecond get
        // the same name.
        String path = getCategoryPath(src) + File.separator + imagePrefix + System.currentTimeMillis() + imageSuffix;
        File imageFile = new File(path);
        // If the file already exists, it is left in place and returned, so saveBitmap overwrites
        // it.
        imageFile.createNewFile();
        return imageFile;
    }
}
