/*
 * Runs one S3 operation, chosen by the first S3Command's cmd value, against the shared AWSS3Server
 * instance off the UI thread. It passes the resulting AWSS3ResponseData to the registered listener
 * on the UI thread.
 */
package com.calrevo.freedomcareplus.tasks;

import android.os.AsyncTask;

import com.calrevo.freedomcareplus.server.AWSS3ResponseData;
import com.calrevo.freedomcareplus.server.AWSS3Server;

/*
  This class runs async S3 Command Calls -
  createS3Object, listBuckets, listObjects, getS3Object
*/
public class S3ActionsTask extends AsyncTask<S3Command, Void, AWSS3ResponseData> {

    private static final String TAG = "S3ActionsTask";

    private S3ActionComplete mActionComplete = null;

    public void setS3ActionComplete(S3ActionComplete actionComplete) {
        mActionComplete = actionComplete;
    }

    @Override
    protected AWSS3ResponseData doInBackground(S3Command... params) {
        AWSS3ResponseData returnData;
        // Only the first command is run; any further commands are ignored.
        S3Command cmdParams = params[0];
        AWSS3Server server = AWSS3Server.getInstance();

        // Each case reads only the command fields that operation needs. For example,
        // LIST_S3_BUCKETS ignores every field.
        switch (cmdParams.cmd) {
            case S3Command.CREATE_S3_OBJECT:
                returnData = server.createS3Object(cmdParams.imagePath, cmdParams.bucketName, cmdParams.objectName);
                break;
            case S3Command.LIST_S3_BUCKETS:
                returnData = server.listBuckets();
                break;
            case S3Command.LIST_S3_OBJECTS:
                returnData = server.listObjects(cmdParams.bucketName, cmdParams.objectPrefix);
                break;
            case S3Command.GET_OBJECT:
                returnData = server.getS3Object(cmdParams.bucketName,cmdParams.objectName, cmdParams.imagePath);
                break;
            // Any other cmd value falls back to listing objects with the command's bucket name and
            // prefix.
            default:
                returnData = server.listObjects(cmdParams.bucketName, cmdParams.objectPrefix);
                break;
        }
        return returnData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(AWSS3ResponseData result) {
        if (mActionComplete != null) {
            // The listener gets the server's response data for whichever operation ran.
            mActionComplete.onActionComplete(result);
        }
    }

    public interface S3ActionComplete {
        void onActionComplete(AWSS3ResponseData results);
    }
}
