/*
 * Static helpers that build app storage directory paths from the Runtime singleton's Context, each
 * ending in a separator so callers can append a file name directly. Two further helpers insert a
 * PNG image entry into MediaStore and test whether a content URI can be opened for reading.
 */
package com.lornevo.view.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lornevo.runtime.Runtime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageCacheUtils {
	
	public static String getCachePath() {
		String path = Runtime.getInstance().getContext().getCacheDir()
				.getPath();
		return path+File.separator;
	}

	public static String getCacheImagePath(){
		// Only the path string is built here; the image subdirectory under the cache directory is
		// not created.
		return getCachePath()+"image"+ File.separator;
	}

	public static String getLogPath() {
		// getDir creates the named private directory if it does not exist yet, so the returned
		// path already points at an existing folder.
		String logPath  = Runtime.getInstance().getContext().getDir("log", Context.MODE_PRIVATE)
				.getPath();
		return logPath+File.separator;
	}

	public static String getTempPath() {
		String tempPath  = Runtime.getInstance().getContext().getDir("temp", Context.MODE_PRIVATE).getPath();
		return tempPath+File.separator;
	}

	
	public static String getThumbPath() {
		String thumbPath  = Runtime.getInstance().getContext().getDir("thumb", Context.MODE_PRIVATE).getPath();
		return thumbPath+File.separator;
	}

	public static String getDownloadPath() {

        // getExternalFilesDir returns null when shared storage is unavailable, and that null is
        // passed on to the caller instead of a path.
        File file = Runtime.getInstance().getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (file != null) {
            return file.getPath() + File.separator;
        } else {
            return null;
        }
	}

	public static String getVideoPath(){
		String thumbPath = Runtime.getInstance().getContext().getDir("Video", Context.MODE_PRIVATE).getPath();
		return thumbPath+File.separator;
	}

	public static String getAudioPath(){
		String thumbPath = Runtime.getInstance().getContext().getDir("Audio", Context.MODE_PRIVATE).getPath();
		return thumbPath+File.separator;
	}

	public static Uri createImageUri(String name) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DESCRIPTION, "image from acuchat");
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// From Android 10 (API 29) the location is given as DCIM relative to the storage volume;
		// older versions need an absolute file path under external storage instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
		}else{
			values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory().getPath() +
					File.separator + Environment.DIRECTORY_DCIM + File.separator + name);
		}

		// Returns the content URI of the new entry, or null if the resolver does not accept the
		// insert.
		return Runtime.getInstance().getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static boolean isFileExists(Context context,String url) {
		boolean result = false;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.parse(url);
		ParcelFileDescriptor input = null;
		try {
			// Opening read-only serves as the existence test: FileNotFoundException yields false,
			// and the finally block closes the descriptor whenever one was opened.
			input = cr.openFileDescriptor(uri, "r");
			if (input != null) {
				result = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
