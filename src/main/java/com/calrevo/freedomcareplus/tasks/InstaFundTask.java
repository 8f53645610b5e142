/*
 * Submits an instant-pay request for a set of visits and reports an error message, or null on
 * success, to a listener. doInBackground sends params[0] as the visits field through the SQLServer
 * singleton and copies any returned wallet totals and visits into static fields on MyApplication.
 * It then checks the first instaresult, and on result code "999" uploads the file at params[1] to
 * the instapay S3 bucket under a key built from params[2]. Failures of that upload are only logged
 * and do not change the result passed to the listener.
 */
package com.calrevo.freedomcareplus.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.server.AWSS3ResponseData;
import com.calrevo.freedomcareplus.server.AWSS3Server;
import com.calrevo.freedomcareplus.server.InstaFundRequest;
import com.calrevo.freedomcareplus.server.InstaResult;
import com.calrevo.freedomcareplus.server.PostResponseData;
import com.calrevo.freedomcareplus.server.SQLServer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InstaFundTask  extends AsyncTask<String, Void, String>
{
    private static final String TAG = "InstaFundTask";

    /**
     * Returned when the server reports failure without any error details, or when the expected
     * response data or result list is missing.
     */
    private static final String UNKNOWN_ERROR = "Unknown error with Instafund";

    private Context mContext;

    private InstaFundCompleteInterface mInstaFundCompleteInterface = null;

    public InstaFundTask(Context context)
    {
        mContext = context;
    }

    public void setInstaPayCompleteInterface(InstaFundCompleteInterface target)
    {
        mInstaFundCompleteInterface = target;
    }

    @Override
    protected String doInBackground(String... params)
    {
        PostResponseData responseData;

        SQLServer server = SQLServer.getInstance();

        InstaFundRequest instaFundRequest = new InstaFundRequest();
        // Parameters are [0] the visits payload, [1] the local receipt file path and [2] the
        // caregiver id used in the S3 key.
        instaFundRequest.visits = params[0];

        responseData = server.instaFund(instaFundRequest);
        if(responseData == null)
        {
            return server.getLastError().getErrorDetail();
        }

        if(responseData.postSuccess == false)
        {
            // Only the first error entry's description is reported.
            if (responseData.errorData != null && responseData.errorData.size() > 0) {
                return responseData.errorData.get(0).errorDescription;
            }

            return UNKNOWN_ERROR;
        }

        if(responseData.responseData == null)
        {
            if(server.getLastError() != null && server.getLastError().getErrorDetail() != null)
                return server.getLastError().getErrorDetail();

            return UNKNOWN_ERROR;
        }

        // Wallet values are stored before the result code is checked, so they are updated even
        // when the insta result reports a failure.
        if(responseData.responseData != null) {
            if (responseData.responseData.caregiverwallettotal != null) {
                MyApplication.instaPayTotals = responseData.responseData.caregiverwallettotal;
            }
            if (responseData.responseData.caregiverwallet != null) {
                MyApplication.instaPayVisits = responseData.responseData.caregiverwallet;
            }
        }

        if(responseData.responseData.instaresult != null && responseData.responseData.instaresult.size() > 0)
        {
            InstaResult instaResult = responseData.responseData.instaresult.get(0);

            // Did we succeed?
            if(instaResult.resultcode.equalsIgnoreCase("999") == false) {
                return "(" + instaResult.resultcode + ") " + instaResult.resultdescription;
            }
            else {
                // send the instafund receipt to S3
                AWSS3Server awsS3Server = AWSS3Server.getInstance();
                // The upload runs on this background thread before the task completes, so the
                // listener is called only after it returns.
                AWSS3ResponseData s3Response = awsS3Server.createS3Object(params[1], MyApplication.instapayBucket, createS3KeyName(params[2]));
                if (s3Response == null) {
                    Log.e(TAG, "Attempt to create the instafund receipt in S3 returned null");
                }
                else if(s3Response.success == false){
                    Log.e(TAG, "Attempt to create instafund S3 failed, error = " + s3Response.message);
                }
            }
        }
        else
        {
            return UNKNOWN_ERROR;
        }

        // Null tells the listener the payment went through, whatever happened with the receipt
        // upload.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if(mInstaFundCompleteInterface != null)
            mInstaFundCompleteInterface.onInstaFundComplete(result);
    }

    private String createS3KeyName(String caregiverId)
    {
        // instareceipt_CG{CaregiverID}__{MMddyyyyhhmmss_DateOfRequest}.pdf
        String timeStamp = new SimpleDateFormat("MMddyyyyhhmmss").format(new Date());
        // The timestamp uses the 12-hour "hh" field, so 3 PM and 3 AM both give "03". For
        // caregiver 42 the key is "instareceipt_CG42__" followed by 14 digits and ".pdf".
        return "instareceipt_CG" + caregiverId + "__" + timeStamp + ".pdf";
    }

    public interface InstaFundCompleteInterface
    {
        void onInstaFundComplete(String errorMessage);
    }
}
