/*
 * Fetches the configuration record from the shared SQLServer instance off the UI thread. When
 * nothing comes back it logs the server's last error code, then hands the result, possibly null,
 * to the registered listener in onPostExecute.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.server.ConfigResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;

public class GetConfigTask extends AsyncTask<Void, Void, ConfigResponseData> {

    private static final String TAG = "GetConfigTask";

    private GetConfigCompleteInterface mGetConfigCompleteInterface = null;

    public void setConfigCompleteInterface(GetConfigCompleteInterface listen){
        mGetConfigCompleteInterface = listen;
    }

    public interface GetConfigCompleteInterface{
        void onGetConfigComplete(ConfigResponseData responseData);
    }

    @Override
    protected ConfigResponseData doInBackground(Void ... params) {
        // get the config info for the rescue key
        SQLServer sqlServer = SQLServer.getInstance();
        ConfigResponseData responseData = sqlServer.getConfig();
        // A null response is only logged here and is still passed on, so the listener receives
        // null on failure.
        if (responseData == null) {

            String errString = "Could not get config record for rescue key, error = ";
            // Falls back to "unknown" when the server recorded no error.
            if (sqlServer.getLastError() != null) {
                errString += sqlServer.getLastError().getErrorCode();
            } else {
                errString += "unknown";
            }
            Log.e(TAG, errString);
        }
        return responseData;
    }

    @Override
    protected void onPostExecute(ConfigResponseData responseData) {
        if (mGetConfigCompleteInterface != null) {
            mGetConfigCompleteInterface.onGetConfigComplete(responseData);
        }

    }
}
