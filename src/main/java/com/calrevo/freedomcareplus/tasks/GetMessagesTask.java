/*
 * Loads messages from SQLServer for the Long in params[0] behind a spinner dialog. The SQLServer
 * instance is captured in the constructor and reused in onPostExecute to read the last error when
 * the list comes back null. The listener then receives the list together with that error detail or
 * a null message.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.MessageData;
import com.calrevo.freedomcareplus.server.SQLServer;

import java.util.List;

/**
 * AsyncTask for getting message
 */

public class GetMessagesTask extends AsyncTask<Long, Void, List<MessageData>>  {

    private static final String TAG = "GetMessagesTask";

    private GetMsgCompleteInterface mGetMsgCompleteInterface = null;
    private ProgressDialog mDialog = null;
    /**
     * Held so that onPostExecute can query getLastError on the same instance that made the
     * request.
     */
    private SQLServer sqlServer;

    // the context for the progress dialog and its text
    private Context mContext;


    public GetMessagesTask(Context context){
        sqlServer = SQLServer.getInstance();
        mContext = context;
    }

    public interface GetMsgCompleteInterface{
        void onGetMsgComplete(List<MessageData> list, String errorMsg);
    }

    public void setMsgCompleteInterface(GetMsgCompleteInterface listen){
        mGetMsgCompleteInterface = listen;
    }

    protected List<MessageData> doInBackground(Long ... params) {

        // Has no error handling of its own; a null list is interpreted in onPostExecute.
        List<MessageData> mdList = sqlServer.getMessages(params[0]);

        return mdList;
    }

    protected void onPreExecute(){
        super.onPreExecute();
        // progress dialog
        mDialog = new ProgressDialog(mContext, R.style.DialogTheme);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        String dialogText = mContext.getResources().getString(R.string.get_message_dialog_text);
        mDialog.setMessage(dialogText);
        mDialog.setIcon(R.drawable.ic_launcher);
        mDialog.show();
    }

    protected void onPostExecute(List<MessageData> mdList) {

        // Close progress dialog
        if ((mDialog != null) && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // nothing
            }
        }
        mDialog = null;


        if (mGetMsgCompleteInterface != null) {
            String msg = null;
            // A null list with a recorded error yields that error's detail. A null list with no
            // recorded error reaches the listener with both arguments null, and a non-null list
            // always comes with a null message.
            if (mdList == null) {
                if ((sqlServer != null) && (sqlServer.getLastError() != null)) {
                    msg = sqlServer.getLastError().getErrorDetail();
                    mGetMsgCompleteInterface.onGetMsgComplete(mdList, msg);
                    return;
                }
            }
            mGetMsgCompleteInterface.onGetMsgComplete(mdList, msg);
        }

    }
}
