/*
 * Fetches an integer RPM flag for one patient id off the UI thread and hands it to a listener.
 * doInBackground builds a GetShowRPMData request from the first string parameter, sends it through
 * the SQLServer singleton and maps any failure to 0. onPostExecute then passes the value to the
 * callback registered through setRPMCompleteInterface, which has to be set before the task
 * finishes for the value to be delivered.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.server.GetShowRPMData;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;

public class GetRPMFlagTask extends AsyncTask<String, Void, Integer>
{
    private static final String TAG = "GetRPMFlagTask";

    private GetRPMCompleteInterface mRPMComplete = null;

    public GetRPMFlagTask()
    {

    }

    public void setRPMCompleteInterface(GetRPMCompleteInterface target)
    {
        mRPMComplete = target;
    }

    @Override
    protected Integer doInBackground(String... params)
    {
        SQLServer server = SQLServer.getInstance();
        PostResponseData responseData;
        GetShowRPMData getShowRPMData = new GetShowRPMData();
        // The listener gets this default of 0 for a null response, a failed post or a missing
        // rpmshowbinah field, so a zero flag and an error look the same to the caller.
        Integer result = 0;

        String CG_Id = params[0];
        getShowRPMData.PatientId=CG_Id;
        responseData = server.getShowRPM(getShowRPMData);

        if(responseData == null)
        {
            Log.e(TAG, "Get RPM flag failed, error = " + server.getLastError().getErrorDetail());
            return result;
        }

        if(responseData.postSuccess == false)
        {
            String error = "Get RPM flag failed, error = ";
            if(responseData.errorData != null && responseData.errorData.size() > 0)
                error += responseData.errorData.get(0).errorDescription;
            Log.e(TAG, error);
            return result;
        }

        // Both the response payload and its rpmshowbinah field are checked for null before it is
        // unboxed into result.
        if(responseData.responseData != null && responseData.responseData.rpmshowbinah != null)
        {
           result=responseData.responseData.rpmshowbinah;
        }
        else
        {
            String error = "Unknown error retreiving instaPay information";
            Log.e(TAG, error);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener is optional; when none is set, the result is dropped.
        if (mRPMComplete != null) {
            mRPMComplete.onGetRPMComplete(result);
        }
    }

    public interface GetRPMCompleteInterface
    {
        void onGetRPMComplete(Integer result);
    }
}
