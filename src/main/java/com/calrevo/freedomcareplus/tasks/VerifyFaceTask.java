/*
 * Runs a batch of face checks off the UI thread: each command's photo is Base64-encoded,
 * optionally checked for spoofing through TrueFaceServer, then optionally matched against a
 * collection through AWSRekognitionServer. One AppEventServerData record is posted to SQLServer
 * for each check run, per visit. Settings in MyApplication decide for each command whether each
 * check runs and whether a failure flags or blocks, using the login settings when the event type
 * is "Login" and the general check settings otherwise. A check the API answered but that failed
 * stops the batch and uploads the photo to S3 under a FLAG or BLOCK name. An optional progress
 * dialog surrounds the work, and the completion listener then gets one result per command, in
 * command order.
 */
package com.calrevo.freedomcareplus.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.server.AWSRekognitionServer;
import com.calrevo.freedomcareplus.server.AWSResponseData;
import com.calrevo.freedomcareplus.server.AWSS3Server;
import com.calrevo.freedomcareplus.server.AppEventServerData;
import com.calrevo.freedomcareplus.server.SQLServer;
import com.calrevo.freedomcareplus.server.TFResponseData;
import com.calrevo.freedomcareplus.server.TrueFaceServer;
import com.calrevo.freedomcareplus.utils.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VerifyFaceTask extends AsyncTask<VerifyFaceCmd, Void, List<VerifyFaceResult> > {
    private static final String TAG = "VerifyFaceTask";
    private static final String DASH = "_";

    /**
     * Called on the UI thread from onPostExecute with the list built in doInBackground, and only
     * if a listener was set before the task finished.
     */
    public interface VerifyFaceCompleteInterface {
        public void onVerifyFaceComplete(List<VerifyFaceResult> vfResult);
    }

    /**
     * Called from doInBackground, so on the worker thread, around each remote call whose
     * configured timeout is above zero; onStartTimer gets the timeout times 1000, so a setting of
     * 15 arrives as 15000, and onStopTimer follows once the call returns.
     */
    public interface VerifyFaceTimerInterface {
        void onStartTimer(int timerValue);
        void onStopTimer();
    }

    private Context mContext;
    private Resources res;
    private boolean showPD;

    /**
     * Stays null when showPD is false or building the dialog threw, which makes onPostExecute skip
     * the dismiss.
     */
    private ProgressDialog mDialog = null;

    private VerifyFaceCompleteInterface mVerifyFaceCompleteInterface = null;

    private VerifyFaceTimerInterface mVerifyFaceTimerInterface = null;

    public VerifyFaceTask(Context mContext, boolean _showPD) {
        this.mContext = mContext;
        res = mContext.getResources();
        this.showPD = _showPD;
        mDialog = null;
    }

    public void setVerifyFaceCompleteInterface(VerifyFaceCompleteInterface mVerifyFaceCompleteInterface) {
        this.mVerifyFaceCompleteInterface = mVerifyFaceCompleteInterface;
    }

    public void setVerifyFaceTimerInterface(VerifyFaceTimerInterface mVerifyFaceTimerInterface) {
        this.mVerifyFaceTimerInterface = mVerifyFaceTimerInterface;
    }

    /**
     * Builds the one event shared by both checks of a command; Provider, Service, Result and score
     * are filled in later by each check. A null personID leaves ForWhoID unset.
     */
    private AppEventServerData initAppEventData(VerifyFaceCmd cmd) {
        AppEventServerData event = new AppEventServerData();

        event.EventType = cmd.eventType;
        if (cmd.personID != null) {
            event.ForWhoID = cmd.personID.toString();
        }
        // face type 0 is the patient's face
        if (cmd.faceType == 0) {
            event.ForWho = "patient";
        } else {
            event.ForWho = "caregiver";
        }
        event.SessionUUID = MyApplication.SessionUUID;
        event.ErrorString = null;

        return event;

    }

    /**
     * Uploads the command's photo to MyApplication.photoBucket under a name built from the event
     * and the mode; for example ForWho caregiver, ForWhoID 42, Provider AWS and loginType 1 give
     * caregiver_42_AWS_FLAG_ followed by a 14-digit MMddyyyyHHmmss timestamp and .JPG. Any
     * Provider other than AWS, TrueFace included, yields TF, and Provider must already be set,
     * which both callers ensure by running a check first.
     */
    private void sendBlockedPhoto(VerifyFaceCmd cmd, AppEventServerData event, int loginType) {

        AWSS3Server awsS3Server = AWSS3Server.getInstance();
        String photoName = event.ForWho + DASH + event.ForWhoID + DASH;
        if (event.Provider.equals("AWS")) {
            photoName = photoName + "AWS";
        } else {
            photoName = photoName + "TF";
        }

        // login type 2 blocks, anything else flags
        if (loginType == 2) {
            photoName = photoName + "_BLOCK";
        } else {
            photoName = photoName + "_FLAG";
        }

        SimpleDateFormat f = new SimpleDateFormat("MMddyyyyHHmmss");
        Date d = new Date();
        String dateStr = f.format(d);

        photoName = photoName + "_" + dateStr + ".JPG";

        awsS3Server.createS3Object(cmd.photoFilePath, MyApplication.photoBucket, photoName);

    }

    /**
     * Processes commands in order, adding at most one result per command, and stops early on the
     * first answered check that fails; spooflogin and reqlogin are re-read for every command from
     * either the login or the general settings.
     */
    @Override
    protected List<VerifyFaceResult> doInBackground(VerifyFaceCmd... faceCheckCmds){
        AWSRekognitionServer awsServer = AWSRekognitionServer.getInstance();
        TrueFaceServer trueFaceServer = TrueFaceServer.getInstance();

        SQLServer sqlServer = SQLServer.getInstance();

        int spooflogin, reqlogin;

        List<VerifyFaceResult> resultList = new ArrayList();

        VerifyFaceResult result;

        String face64;


        int i, j;

        for (i = 0; i < faceCheckCmds.length; i++) {

            result = new VerifyFaceResult();
            result.faceType = faceCheckCmds[i].faceType;

            AppEventServerData event = initAppEventData(faceCheckCmds[i]);
            if (event.EventType.equals("Login")) {
                spooflogin = MyApplication.facespooflogin;
                reqlogin = MyApplication.facerecognitionlogin;
            } else {
                spooflogin = MyApplication.FaceSpoofCheck;
                reqlogin = MyApplication.FaceReqCheck;
            }

            // face64 is reset for each command so this command can never reuse the previous photo;
            // a null path and any encoding exception both end up as null.
            face64 = null;
            try {
                if (faceCheckCmds[i].photoFilePath != null) {
                    face64 = Base64.encodeFromFileAsString(faceCheckCmds[i].photoFilePath);
                }

            } catch (Exception e) {
                face64 = null;
            }

            // Without image data neither service can be called, so both halves are marked -1, no
            // event is posted and the loop moves on to the next command.
            if (face64 == null) {
                Log.e(TAG, "face check base64 failed!!!!");
                result.spoofResult.APISuccess = -1;
                result.recognitionResult.APISuccess = -1;
                result.spoofResult.errorString = "Base64 Conversion Failed";
                result.recognitionResult.errorString = "Base64 Conversion Failed";
                resultList.add(result);
                continue;
            }


            // check modes: 1 = flag, 2 = block
            if ((spooflogin == 1) ||
                    (spooflogin == 2)) {

                // Any spoof mode other than 1 or 2 skips TrueFace entirely and leaves spoofResult
                // untouched here.
                if (MyApplication.FaceSpoofTimeout > 0) {
                    if (mVerifyFaceTimerInterface != null) {
                        mVerifyFaceTimerInterface.onStartTimer(MyApplication.FaceSpoofTimeout * 1000);
                    }
                }
                TFResponseData data =  trueFaceServer.checkForSpoof(face64);
                if (MyApplication.FaceSpoofTimeout > 0) {
                    if (mVerifyFaceTimerInterface != null) {
                        mVerifyFaceTimerInterface.onStopTimer();
                    }
                }


                event.Provider = "TrueFace";
                event.Service = "Spoof";

                // A successful call with a score passes when the score is at least
                // FaceSpoofMinConfidence; for example 0.8 against a minimum of 0.75 passes and is
                // logged as 0.8000. A success without a score counts as a failed check.
                if ((data != null) && (data.success)) {
                    result.spoofResult.APISuccess = 1;
                    if (data.spoofScore != null) {
                        result.spoofResult.checkPassed = (data.spoofScore >= MyApplication.FaceSpoofMinConfidence);
                        result.spoofResult.confidence = data.spoofScore;
                        if (data.spoofScore != null) {
                            event.ConfidenceScore = String.format("%.4f", data.spoofScore);
                        } else {
                            event.ConfidenceScore = null;
                        }
                    } else {
                        result.spoofResult.checkPassed = false;
                        event.ConfidenceScore = null;
                    }

                    if (result.spoofResult.checkPassed) {
                        event.Result = "Success";
                    } else {
                        if (spooflogin == 1) {
                            event.Result = "Flag";
                        } else {
                            event.Result = "Block";
                        }
                    }
                } else {
                    // APISuccess 0 marks a call that did not answer, which does not stop the batch
                    // below; a zero error code whose detail contains connectionError is reported
                    // as a timeout, otherwise the error detail or a message with the code is used.
                    result.spoofResult.APISuccess = 0;
                    if (data != null) {
                        result.spoofResult.errorString = data.message;
                    }
                    event.Result = "APICallFailed";
                    ANError error = trueFaceServer.getLastError();
                    if (error != null) {
                        if ((error.getErrorCode() == 0) && error.getErrorDetail().contains("connectionError")) {
                            event.ErrorString = "API call timed out";
                        } else {
                            event.ErrorString = error.getErrorDetail();
                            if (event.ErrorString == null) {
                                event.ErrorString = "Unknown TrueFace error occurred " + error.getErrorCode();
                            }
                        }

                    } else {
                        event.ErrorString = "Unknown TrueFace Error";
                    }
                    event.ConfidenceScore = null;
                }
                // The same event object is posted once per visit with only VisitID changed, or
                // once with a null VisitID when the command has no visits.
                if (faceCheckCmds[i].visits.size() == 0) {
                    event.VisitID = null;
                    sqlServer.postAppEvent(event);
                } else {
                    Iterator<Long> it = faceCheckCmds[i].visits.iterator();
                    while (it.hasNext()) {
                        event.VisitID = it.next().toString();
                        sqlServer.postAppEvent(event);
                    }
                }


            }

            // Only an answered spoof check that failed ends the batch: the result is added here
            // because the break skips the add further down, recognition is not run, and the photo
            // name carries the TrueFace provider.
            if (((spooflogin == 2) ||
                    (spooflogin == 1))
                    && (result.spoofResult.APISuccess == 1) &&
                    (!result.spoofResult.checkPassed)) {
                resultList.add(result);
                sendBlockedPhoto(faceCheckCmds[i], event, spooflogin);
                break;
            }



            // Recognition still runs when the spoof call itself failed or spoof checking is off.
            if ((reqlogin == 1) ||
                (reqlogin == 2)) {

                if (MyApplication.FaceReqTimeout > 0) {
                    if (mVerifyFaceTimerInterface != null) {
                        mVerifyFaceTimerInterface.onStartTimer(MyApplication.FaceReqTimeout * 1000);
                    }
                }
                AWSResponseData data = awsServer.searchByImage(face64, faceCheckCmds[i].collectionID);
                if (MyApplication.FaceReqTimeout > 0) {
                    if (mVerifyFaceTimerInterface != null) {
                        mVerifyFaceTimerInterface.onStopTimer();
                    }
                }
                event.Provider = "AWS";
                event.Service = "Recognition";


                // ErrorString is cleared because the shared event may still carry text from a
                // failed spoof call. Confidence comes from the first match and is divided by 100
                // before comparing with FaceReqMinConfidence, so 92.5 becomes 0.925, is logged as
                // 0.9250 and passes a minimum of 0.9. No matches count as a failed check, with the
                // service message or a default as the error text.
                if ((data != null) && (data.success)) {
                    result.recognitionResult.APISuccess = 1;
                    event.ErrorString = null;
                    if (data.matches.size() > 0) {
                        result.recognitionResult.confidence = data.matches.get(0).confidence;
                        Double percent = result.recognitionResult.confidence / 100;
                        event.ConfidenceScore = String.format("%.4f", percent);

                        if (percent < MyApplication.FaceReqMinConfidence) {
                            result.recognitionResult.checkPassed = false;
                        } else {
                            result.recognitionResult.checkPassed = true;
                        }
                    } else {
                        result.recognitionResult.checkPassed = false;
                        event.ConfidenceScore = null;
                        if (data.message == null) {
                            event.ErrorString = "No face match found";
                        } else {
                            event.ErrorString = data.message;
                        }
                    }
                    if (result.recognitionResult.checkPassed) {
                        event.Result = "Success";
                    } else {
                        if (reqlogin == 1) {
                            event.Result = "Flag";
                        } else {
                            event.Result = "Block";
                        }
                    }

                } else {
                    result.recognitionResult.APISuccess = 0;
                    if (data != null) {
                        result.recognitionResult.errorString = data.message;
                    }
                    event.Result = "APICallFailed";
                    event.ConfidenceScore = null;
                    ANError error = awsServer.getLastError();
                    // The timeout test comes first; after it a service message is preferred over a
                    // message built from the bare error code.
                    if ((error != null) && (error.getErrorCode() == 0) && error.getErrorDetail().contains("connectionError")) {
                        event.ErrorString = "API call timed out";
                    } else if ((data != null) && (data.message != null)){
                        event.ErrorString = data.message;
                    } else if (error != null) {
                        event.ErrorString = "Unknown AWS error occurred " + error.getErrorCode();
                    } else {
                        event.ErrorString = "Unknown AWS Error";
                    }
                }

                if (faceCheckCmds[i].visits.size() == 0) {
                    event.VisitID = null;
                    sqlServer.postAppEvent(event);
                } else {
                    Iterator<Long> it = faceCheckCmds[i].visits.iterator();
                    while (it.hasNext()) {
                        event.VisitID = it.next().toString();
                        sqlServer.postAppEvent(event);
                    }
                }
            }
            // The result is added before the recognition break so a flagged or blocked command
            // still returns its filled result.
            resultList.add(result);

            // As with spoofing, only an answered match that failed stops processing and uploads
            // the photo, now named with the AWS provider.
            if (((reqlogin == 2) ||
                    (reqlogin == 1))
                    && (result.recognitionResult.APISuccess == 1) &&
                    (!result.recognitionResult.checkPassed)) {
                sendBlockedPhoto(faceCheckCmds[i], event, reqlogin);
                break;
            }



        }
        //Make sure that the return list has an entry for all of the checks
        // If we aborted then we need to add an empty one
        if (resultList.size() < faceCheckCmds.length) {
            // Commands skipped by a break get empty VerifyFaceResult entries; with three commands
            // that stop after the first, two are appended so the list size matches the command
            // count.
            int missing = faceCheckCmds.length - resultList.size();
            for (j = 0; j < missing; j++) {
                result = new VerifyFaceResult();
                resultList.add(result);
            }
        }


        return resultList;
    }

    /**
     * Shows a non-cancelable spinner only when showPD is true; any exception while building it is
     * swallowed and leaves no dialog.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        if (showPD == false) {
            return;
        }
        try {
            mDialog = new ProgressDialog(mContext, R.style.DialogTheme);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setCancelable(false);
            mDialog.setIndeterminate(true);
            String msg = res.getString(R.string.verifying_face_msg);
            mDialog.setMessage(msg);
            mDialog.setIcon(R.drawable.ic_launcher);
            mDialog.show();
        } catch (Exception e) {
            mDialog = null;
        }
    }
    /**
     * Runs on the UI thread: dismisses the dialog, ignoring dismissal errors, clears it, then
     * hands the full result list to the completion listener if one is set.
     */
    @Override
    protected void onPostExecute(List<VerifyFaceResult> result) {


        try {
            if ((mDialog != null) && (mDialog.isShowing())){
                mDialog.dismiss();
            }
        } catch (Exception e) {

        }

        mDialog = null;

        if (mVerifyFaceCompleteInterface != null) {
            mVerifyFaceCompleteInterface.onVerifyFaceComplete(result);
        }
    }

}
