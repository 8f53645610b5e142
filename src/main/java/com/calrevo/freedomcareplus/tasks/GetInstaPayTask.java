/*
 * Requests caregiver info from SQLServer in the background for the code in params[0]. It copies
 * the wallet totals and wallet visits into static fields on MyApplication, returning null on
 * success or an error string otherwise. onPostExecute passes that string to the listener on the UI
 * thread, so a null argument means the static fields were refreshed.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.server.GetCaregiversData;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;

public class GetInstaPayTask extends AsyncTask<String, Void, String>  {

    private static final String TAG = "GetInstaPayTask";

    private GetInstaPayCompleteInterface mGetInstaPayCompleteInterface = null;

    public void setInstaPayCompleteInterface(GetInstaPayCompleteInterface listen){
        mGetInstaPayCompleteInterface = listen;
    }

    public interface GetInstaPayCompleteInterface{
        void onGetInstapayComplete(String errorMsg);
    }

    @Override
    protected String doInBackground(String ... params) {
        // get the instaPay info for this caregiver
        SQLServer sqlServer = SQLServer.getInstance();
        GetCaregiversData serverData = new GetCaregiversData();
        serverData.CaregiverCode = params[0];

        PostResponseData responseData = sqlServer.postGetCaregiverInfo(serverData);

        // Checks run in order. No response uses the server's last error detail; a rejected post
        // with errors uses only the first error's description; a response without caregiver info
        // gets a fixed message.
        if (responseData == null) {
            return sqlServer.getLastError().getErrorDetail();
        } else if ((responseData.postSuccess == false) && (responseData.errorData != null)
                && (responseData.errorData.size() > 0)) {
            return responseData.errorData.get(0).errorDescription;
        } else if ((responseData.responseData == null) || (responseData.responseData.cginfo == null)) {
            return "Unknown error retreiving instaPay information";
        } else {
            // These static fields are overwritten only on success; any failure leaves earlier
            // values in place.
            MyApplication.instaPayTotals = responseData.responseData.cginfo.caregiverwallettotal;
            MyApplication.instaPayVisits = responseData.responseData.cginfo.caregiverwallet;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String errorMsg) {
        if (mGetInstaPayCompleteInterface != null) {
            mGetInstaPayCompleteInterface.onGetInstapayComplete(errorMsg);
        }
    }
}
