/*
 * Sends a face image to a remote spoof-detection service and turns its JSON reply into a
 * TFResponseData. checkForSpoof passes the base64 image to callAPI. callAPI posts it as JSON to
 * MyApplication.TFURL with an auth header from makeHeader, then hands any body to processResponse.
 * The post is a synchronous Fast Android Networking call, so it blocks the calling thread.
 * lastError is shared static state, overwritten by each call that reaches the network.
 */
package com.calrevo.freedomcareplus.server;

import android.util.ArrayMap;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.Applications.MyApplication;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrueFaceServer {

    private static final String TAG = "TrueFaceServer";

    // API Commands
    private static final int CMD_SPOOF = 4;

    // JSON keywords
    private static final String IMAGE_KEYWORD = "img";          // base64 string
    private static final String IMAGE_0_KEYWORD = "img0";       // base64 string
    private static final String ENROLL_ID_KEYWORD = "enrollment_id";
    private static final String NAME_KEYWORD = "name";
    private static final String ID_KEYWORD = "id";

    // result processing
    private static final String MESSAGE_KEYWORD = "message";
    private static final String STATUS_KEYWORD = "status";
    private static final String SUCCESS_KEYWORD = "success";
    private static final String DATA_KEYWORD = "data";

    // HTTP headers
    private static final String MOBILE_APP_TOKEN_KEYWORD = "x-auth";
    private static final String CONTENT_TYPE_KEYWORD = "Content-Type";
    private static final String JSON_TYPE_KEYWORD = "application/json";

    // Singleton
    private static TrueFaceServer mInstance;

    // local fields
    private static ANError lastError = null;
    private static TFResponseData lastGetResponse = null;

    // methods
    private TrueFaceServer() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TrueFaceServer getInstance() {
        if( mInstance == null) {
            mInstance = new TrueFaceServer();
        }
        return mInstance;
    }

    /**
     * Gives null after the last networked call succeeded, or the library's error after it failed.
     * Calls that return early on a null image or a null response leave it as it was.
     */
    public ANError getLastError() { return lastError; }

    /**
     * Missing keys leave message and status null, success false and dataObject null. For example,
     * {"success":true,"data":{"score":0.8}} gives success true, a null message, and a dataObject
     * holding score.
     */
    public TFResponseData processResponse(JSONObject cloudResp) {
        TFResponseData pResult = new TFResponseData();

        pResult.message = cloudResp.optString(MESSAGE_KEYWORD, null);
        pResult.status = cloudResp.optString(STATUS_KEYWORD, null);
        pResult.success = cloudResp.optBoolean(SUCCESS_KEYWORD, false);

        // this is 'data' response
        pResult.dataObject = cloudResp.optJSONObject(DATA_KEYWORD);

        return pResult;
    }

    /**
     * Every request carries the MyApplication.TFSec token under x-auth, plus the given content
     * type.
     */
    private Map<String, String> makeHeader(String contentType) {
        Map<String, String> map = new ArrayMap<>();
        map.put(MOBILE_APP_TOKEN_KEYWORD, MyApplication.TFSec);
        map.put(CONTENT_TYPE_KEYWORD, contentType);
        return map;
    }

    /**
     * The request body holds only the image, under the img key. The result is null when the image
     * is null, on a JSON error, on a null or failed response, or on a success with no body.
     */
    private TFResponseData callAPI(int command,  String base64Img,
                                   String arg0, String arg1) {

        // data to send
        JSONObject body = new JSONObject();
        // url string
        String url;

        // data to return
        TFResponseData rData = null;

        JSONObject jsonObject;
        try {
            // JSON body
            if (base64Img == null) {
                Log.e(TAG, "Trueface Server: API called with null base 64 string...");
                return null;
            }
            url = MyApplication.TFURL;
            body.put(IMAGE_KEYWORD, base64Img);
        } catch (JSONException e) {
            Log.e(TAG, "JSON exception");
            return null;
        }

        // Make the POST call
        ANResponse<JSONObject> resp = AndroidNetworking.post(url)
                .addHeaders(makeHeader(JSON_TYPE_KEYWORD))
                .addJSONObjectBody(body)
                .build()
                .executeForJSONObject();

        // A null response returns early, also without updating lastError.
        if( resp == null ) {
            Log.e(TAG, "TF response from network lib is NULL");
            return null;
        }
        else if( resp.getError() != null ) {
            Log.e(TAG, "response error code = " + resp.getError().getErrorCode());
            Log.e(TAG, "response error message = " + resp.getError().getMessage());
            Log.e(TAG, "response error errorDetail = " + resp.getError().getErrorDetail());
            Log.e(TAG, "response error body = " + resp.getError().getErrorBody());
            // The raw OkHttp response is logged only when one exists.
            if( resp.getOkHttpResponse() != null ) {
                Log.e(TAG, "response error body = " + resp.getOkHttpResponse().toString());
            }
        }

        // did it work?
        if (resp.isSuccess()) {
            // post failures won't populate this to local var
            lastError = null;
            // this is the JSON object we received back
            jsonObject = resp.getResult();
            // A success with no JSON body still clears lastError but returns null.
            if (jsonObject != null) {
                rData = processResponse(jsonObject);
            }
        } else {
            // post failures will populate this to local var
            lastError = resp.getError();
        }

        // all done
        return rData;
    }

    public TFResponseData checkForSpoof(String base64Image) {
        TFResponseData rData = callAPI(CMD_SPOOF, base64Image, null, null);
        if( rData != null && rData.dataObject != null ){
            // optDouble yields NaN when score is missing or not numeric, and NaN leaves spoofScore
            // null. For example, data {"score":0.92} sets spoofScore to 0.92, while data {} leaves
            // it null.
            double dval = rData.dataObject.optDouble("score");
            if(!Double.isNaN(dval)) rData.spoofScore = dval;
        }
        return rData;
    }
}
