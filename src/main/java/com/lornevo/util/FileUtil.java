package com.lornevo.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean isFileIsExist(String filePath) {
        return Utils.isFileIsExist(filePath);
    }

    /**
     * Creates the folder a file is to be written into.
     */
    public static void checkFolderExist(String filePath) {
        if (filePath == null) {
            return;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LogEx.e(TAG, "checkFolderExist() cannot create " + parent);
        }
    }

    /**
     * Saves the bitmap as a JPEG in the folder of that name under the app's storage and returns
     * its path, or "" when it could not be written.
     */
    public static String saveBitmap(String folderName, Bitmap bitmap) {
        File folder = new File(Utils.getSDAbsPath() + folderName);
        if (!folder.exists() && !folder.mkdirs()) {
            return "";
        }
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            LogEx.e(TAG, "saveBitmap() failed: " + e.getMessage());
            return "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
