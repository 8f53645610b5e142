/*
 * Writes a Bitmap to a file in the background and reports the outcome through a listener as an
 * error string, null meaning success. executeWithParams packs the bitmap, format, file name and
 * quality into the untyped argument array that doInBackground unpacks, and onPostExecute passes
 * the string on.
 */
package com.calrevo.freedomcareplus.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteBitmapTask extends AsyncTask<Object, Void, String> {

    public interface WriteBitmapCompleteInterface {
        public void onWriteBitmapComplete(String error);
    }

    private static final String TAG = "WriteBitmapTask";

    private WriteBitmapCompleteInterface mWriteBitmapCompleteInterface = null;

    public WriteBitmapTask() {
        super();
    }

    public void setWriteBitmapCompleteInterface(WriteBitmapCompleteInterface mWriteBitmapCompleteInterface) {
        this.mWriteBitmapCompleteInterface = mWriteBitmapCompleteInterface;
    }

    /**
     * The argument order here must match the positional casts in doInBackground, which would throw
     * on a mismatch.
     */
    public void executeWithParams(Bitmap bitmap,
                                  Bitmap.CompressFormat format,
                                  String fileName,
                                  Integer quality) {
        execute(bitmap, format, fileName, quality);

    }

    @Override
    protected String doInBackground(Object...args) {
        Bitmap theBitmap = (Bitmap) args[0];
        Bitmap.CompressFormat mFormat = (Bitmap.CompressFormat) args[1];
        String fileName = (String) args[2];
        Integer quality = (Integer) args[3];

        FileOutputStream fileOutputStream = null;
        try {
            // An open failure returns before any stream exists, so nothing needs closing.
            fileOutputStream = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            return "File Not Found Exception opening file for write";
        }

        // The boolean returned by compress is kept so that an encode that returns false is
        // reported as an error after the stream is closed.
        boolean compressed = theBitmap.compress(mFormat, quality, fileOutputStream);

        // A close failure is reported in place of the compress result, since it returns first.
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            return "IOException while closing file";
        }

        if (!compressed) {
            return "Bitmap compress failed writing file";
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread; the listener gets null on success or the message from doInBackground.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mWriteBitmapCompleteInterface != null) {
            mWriteBitmapCompleteInterface.onWriteBitmapComplete(result);
        }
    }
}
