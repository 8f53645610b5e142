/*
 * Dumps the device log buffer to a logcat.txt file in a cache directory and reports the file's
 * path to a listener. onPreExecute shows a non-cancelable spinner, and doInBackground runs the
 * logcat command and copies its output line by line into the file. onPostExecute dismisses the
 * dialog and passes the path, or null after an IOException, to the listener.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calrevo.freedomcareplus.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * AsyncTask for getting logcat records
 */

public class GetLogCatTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "GetLogCatTask";
    private GetLogCompleteInterface mGetLogCompleteInterface = null;
    private ProgressDialog mDialog = null;

    // the context for the cache directory and the progress dialog
    private Context mContext;


    public GetLogCatTask(Context context){
        mContext = context;
    }

    public interface GetLogCompleteInterface{
        void onGetLogComplete(String filePath);
    }

    public void setLogCompleteInterface(GetLogCompleteInterface listen){
        mGetLogCompleteInterface = listen;
    }

    protected String doInBackground(Void ... params) {
        // The external cache directory is used when available. getExternalCacheDir returns null
        // when shared storage is not mounted, and the internal cache is the fallback.
        File f = mContext.getExternalCacheDir();
        String path;
        if (f != null)
            path = f.getAbsolutePath() + File.separator + "logcat.txt";
        else {
            f = mContext.getCacheDir();
            path = f.getAbsolutePath() + File.separator + "logcat.txt";
        }
        FileOutputStream fos = null;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            File outFile = new File(path);
            // createNewFile does nothing if the file exists; the FileOutputStream then truncates
            // it, so each run replaces the previous dump.
            outFile.createNewFile();
            fos = new FileOutputStream(outFile);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
            // The -d flag makes logcat print the current buffer and exit, so the read loop ends at
            // end of stream instead of blocking.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                outputStreamWriter.write(line);
                // readLine strips line terminators, so one is written back after every line.
                outputStreamWriter.write(System.lineSeparator());
            }
            // Closing the writer flushes its buffered characters into fos; doing this before
            // closing fos keeps the tail of the log from being lost.
            outputStreamWriter.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // The finally block still runs before null is returned: it closes the reader, destroys
            // the process and closes the stream.
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                // destroy ends the logcat process if it is still running after the read.
                process.destroy();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return path;
    }

    protected void onPreExecute(){
        super.onPreExecute();
        // progress dialog
        mDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        mDialog.setMessage("Retrieving logs, please wait...");
        mDialog.setIcon(R.drawable.ic_launcher);
        mDialog.show();
    }

    protected void onPostExecute(String result) {


        // Close progress dialog
        try {
            if ((mDialog != null) && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        } catch (Exception e) {
            // eat it
        }

        if (mGetLogCompleteInterface != null) {
            mGetLogCompleteInterface.onGetLogComplete(result);
        }

    }
}
