/*
 * Gives static helpers for files on shared storage: getSDPath and getSDStoragePath make a folder
 * under the external storage root, backupDB copies an app database into the getSDStoragePath
 * folder, and getSDStorageDisplayPath turns that folder into a short label. When external storage
 * is not mounted, getSDStoragePath uses the app's internal files directory instead.
 * storagePermissionNotGranted and verifyStoragePermissions check and request read and write
 * storage access through the support library.
 */
package com.privenix.utils.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privenix.utils.AppResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StorageUtils {
    /**
     * Both permissions are asked for in the single prompt that verifyStoragePermissions shows.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code sent with the prompt, so the activity's permission-result callback can tell
     * this request apart.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    

    public StorageUtils() {
    }
    
    /**
     * Makes a folder named filename under the external storage root and returns a dated CSV path
     * inside it, or null if the folder can't be made. For filename "log" the result ends in
     * log/log_yyyyMMdd.csv.
     */
    public static String getSDPath(String filename) {
        String path;
        String fileNameTimestamp;
        String filepath = filename;
        // exists is checked first because mkdirs returns false for a folder that is already there;
        // mkdirs also makes missing parents, and only a failed creation gives null.
        if (!(new File(Environment.getExternalStorageDirectory(),filepath)).exists()) {
            if (!(new File(Environment.getExternalStorageDirectory(),filepath)).mkdirs())
                return null;
        }
        String formatString = "yyyyMMdd";
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.US);
        Calendar now = Calendar.getInstance();
        // Locale.US keeps the digits Western whatever the device language, and
        // Calendar.getInstance uses the device's default time zone for the day.
        fileNameTimestamp =  "_" + formatter.format(now.getTime()) + ".csv";
        path = new File(Environment.getExternalStorageDirectory(), filepath).getPath() +
                File.separator + filepath + fileNameTimestamp;

        return path;
    }

    public static String getDbPath(Context context, String dbName) {
        // Leading slash is kept for joining under the data directory: "/data" plus
        // "/data/pkg/databases/x.db" gives "/data/data/pkg/databases/x.db".
        return "/data/" + context.getPackageName() + "/databases/" + dbName;
    }

    /**
     * Copies the database dbName byte for byte into the getSDStoragePath folder under the same
     * name, replacing any earlier copy there. Nothing is copied when that folder is null or not
     * writable or the database file does not exist, and IOException and NullPointerException are
     * caught without any report, so callers get no sign of success.
     */
    public static void backupDB(Context context, String dbName) {
        File sd_main;

        if ((sd_main = StorageUtils.getSDStoragePath(context)) == null)
            return;

        try {
            if (sd_main.canWrite()) {
                File currentDB = context.getDatabasePath(dbName);
                File backupDB = new File(sd_main, dbName);

                if (currentDB.exists()) {
                    FileChannel src = null, dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Moves src.size() bytes from offset 0, which is the whole file as it
                        // stood when its size was read.
                        dst.transferFrom(src, 0, src.size());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        src.close();
                        dst.close();
                    }
                }
            }
        } catch (IOException | NullPointerException e) {

        }
    }

    /**
     * Returns a folder named after the app_name string under the external root when storage is
     * mounted, making it if needed, or the internal files directory otherwise. null comes back
     * only when mkdir fails; mkdir makes one level, so the external root must already exist.
     */
    public static File getSDStoragePath(Context context) {
        File sd_main;
        if (StorageUtils.isExternalStorageWritable()) {
            sd_main = new File(Environment.getExternalStorageDirectory(), context.getResources().getString(AppResources.string.app_name));
            if (!sd_main.exists()) {
                if (!sd_main.mkdir())
                    return null;
            }
        } else {
            sd_main = context.getFilesDir();
        }


        return sd_main;
    }


    /**
     * Shortens the storage folder by putting "Storage" in place of the external root prefix, so
     * root/AppName shows as Storage/AppName; an internal files path has no such prefix and is
     * shown whole. A null folder gives the permission message instead.
     */
    public static String getSDStorageDisplayPath(Context context) {
        String displayPath;
        File sd_main;
        if ((sd_main = StorageUtils.getSDStoragePath(context))==null) {
            displayPath = "Storage permission not granted";
        } else {
            displayPath = sd_main.toString().replace(Environment.getExternalStorageDirectory().toString(), "Storage");
        }
        return displayPath;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or any other state gives false, which sends
     * getSDStoragePath to internal storage.
     */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean storagePermissionNotGranted(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // checkSelfPermission gives 0 for granted and -1 for denied, so OR-ing the two is 0 only
        // when both are granted: 0 | -1 is -1, which reports not granted.
        permission |= ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission != 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Shows the system prompt only when one or both permissions are missing; the answer comes
     * later through the activity's permission-result callback, so this returns before the user
     * decides.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read and write permission
        if (storagePermissionNotGranted(activity)) {
            //  we do not have the permission. Prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
}
