/*
 * Deletes a list of files on the AsyncTask background thread and logs each path. Only the first
 * list passed to execute is read. A failure on one path is logged, and the loop goes on to the
 * rest. The result is always null, and the pre- and post-execute hooks only call their superclass
 * versions.
 */
package com.lornevo.server;

import android.os.AsyncTask;

import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.List;

public class DestructDeleteTask extends AsyncTask<List<String>, String, String> {
    private static final String TAG = "DestructDeleteTask";

    @Override
    @SafeVarargs
    protected final String doInBackground(List<String>... strings) {
        List<String> filePaths = strings[0];
        // A null or empty list returns at once, and nothing is logged.
        if(filePaths == null || filePaths.size()<=0){
            return null;
        }

        for(String filePath : filePaths){
            try {
                Utils.deleteFile(filePath);
                LogEx.d(TAG, "Deleted file filePath= " + filePath);
            } catch (Exception e){
                LogEx.d(TAG, "Some error happened in delete filePath = " + filePath);
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String returnValue) {
        super.onPostExecute(returnValue);
    }
}
