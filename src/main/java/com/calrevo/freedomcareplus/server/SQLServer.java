package com.calrevo.freedomcareplus.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Blocking client of the app's backend; the tasks call it from their background threads.
 *
 * Every call is an HTTP POST of a JSON body (the request object's fields by name, nulls left out)
 * to the base address plus one path. A 2xx answer is JSON mapped by field name onto the answer
 * type; anything else makes the call return null, and getLastError() then describes it.
 *
 * Base address: the SharedPreferences "AppPrefs" string "serverUrl" when set (runs and tests point
 * it at this machine); otherwise "AppPrefs"/"selectedEnvironment" (DEV, PROD1, PROD2; PROD1 by
 * default) picks R.string.server_url_dev, server_url_prod1 or server_url_prod2. When PROD1 can't
 * be reached the client fails over to PROD2 until resetFailOver().
 *
 * MobileAppToken: requests carry the token the server handed out on "getToken" (fetched on first
 * use and again after setToken()); app events go without one. OfficeID: the
 * logged-in office (MyApplication.getOfficeID()) unless the request set its own.
 *
 * Paths (request -> answer):
 *   getToken        FCPostData                       -> {"MobileAppToken": "..."}
 *   getConfig       FCPostData                       -> ConfigResponseData
 *   caregiverInfo   GetCaregiversData                -> PostResponseData (responseData.cginfo)
 *   azDutyCodes     GetAZDutyCodeData                -> PostResponseData (responseData.poc)
 *   clockIn         ClockInServerData                -> PostResponseData
 *   clockOut        ClockOutServerData               -> PostResponseData (responseData wallet)
 *   surveyAnswer    SurveyAnswer                     -> PostResponseData
 *   surveyQuestion  SurveyQuestionRequest            -> PostResponseData (responseData.getsurveyquestion)
 *   resetSurvey     ResetSurveyRequest               -> PostResponseData
 *   showRPM         GetShowRPMData                   -> PostResponseData (responseData.rpmshowbinah)
 *   instaFund       InstaFundRequest                 -> PostResponseData (responseData.instaresult, wallet)
 *   scheduleChange  ScheduleChangeData               -> PostResponseData (responseData.mfresponse)
 *   appEvent        AppEventServerData               -> PostResponseData
 *   messages        {CaregiverId}                    -> [MessageData, ...]
 *   messageRead     {MessageId}                      -> PostResponseData
 *   cgDemographics  DemographicsPostData             -> {"responseData": {...response codes}}
 */
public class SQLServer {

    private static final String TAG = "SQLServer";

    private static final String PREFS_NAME = "AppPrefs";
    private static final String PREF_ENVIRONMENT = "selectedEnvironment";
    private static final String PREF_SERVER_URL = "serverUrl";
    private static final String ENV_DEV = "DEV";
    private static final String ENV_PROD1 = "PROD1";
    private static final String ENV_PROD2 = "PROD2";

    private static final String PATH_TOKEN = "getToken";
    private static final String PATH_CONFIG = "getConfig";
    private static final String PATH_CAREGIVER_INFO = "caregiverInfo";
    private static final String PATH_AZ_DUTY_CODES = "azDutyCodes";
    private static final String PATH_CLOCK_IN = "clockIn";
    private static final String PATH_CLOCK_OUT = "clockOut";
    private static final String PATH_SURVEY_ANSWER = "surveyAnswer";
    private static final String PATH_SURVEY_QUESTION = "surveyQuestion";
    private static final String PATH_RESET_SURVEY = "resetSurvey";
    private static final String PATH_SHOW_RPM = "showRPM";
    private static final String PATH_INSTA_FUND = "instaFund";
    private static final String PATH_SCHEDULE_CHANGE = "scheduleChange";
    private static final String PATH_APP_EVENT = "appEvent";
    private static final String PATH_MESSAGES = "messages";
    private static final String PATH_MESSAGE_READ = "messageRead";
    private static final String PATH_DEMOGRAPHICS = "cgDemographics";

    private static final String TOKEN_KEY = "MobileAppToken";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static SQLServer mInstance;
    private static String sToken = null;

    private final OkHttpClient client;
    private final Gson gson;
    private boolean failedOver = false;
    private ANError lastError = null;

    // request bodies of the calls that have no request class of their own
    private static class MessagesRequest extends FCPostData {
        public String CaregiverId;
    }

    private static class MessageReadRequest extends FCPostData {
        public Long MessageId;
    }

    private SQLServer() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        // ResponseData is an inner class of PostResponseData
        gson = new GsonBuilder()
                .registerTypeAdapter(PostResponseData.ResponseData.class,
                        (InstanceCreator<PostResponseData.ResponseData>) type -> new PostResponseData().new ResponseData())
                .create();
    }

    public static synchronized SQLServer getInstance() {
        if (mInstance == null) {
            mInstance = new SQLServer();
        }
        return mInstance;
    }

    /**
     * Drops the token, so the next call asks the (newly selected) server for one.
     */
    public static void setToken() {
        sToken = null;
    }

    /**
     * Goes back to the selected environment after a fail-over.
     */
    public synchronized void resetFailOver() {
        if (failedOver) {
            sToken = null;
        }
        failedOver = false;
    }

    public boolean isUsingDemoServer() {
        return ENV_DEV.equals(getEnvironment());
    }

    /**
     * What went wrong in the last call; null after a call that worked.
     */
    public ANError getLastError() {
        return lastError;
    }

    public String lastErrorString() {
        if (lastError == null) {
            return null;
        }
        String text = (lastError.getErrorDetail() != null) ? lastError.getErrorDetail() : lastError.getMessage();
        return lastError.getErrorCode() + ": " + text;
    }

    public ConfigResponseData getConfig() {
        return parse(post(PATH_CONFIG, new FCPostData(), true), ConfigResponseData.class);
    }

    public PostResponseData postGetCaregiverInfo(GetCaregiversData data) {
        return postForResponse(PATH_CAREGIVER_INFO, data);
    }

    public PostResponseData getAZDutyCodes(GetAZDutyCodeData data) {
        return postForResponse(PATH_AZ_DUTY_CODES, data);
    }

    public PostResponseData postClockIn(ClockInServerData data) {
        return postForResponse(PATH_CLOCK_IN, data);
    }

    public PostResponseData postClockOut(ClockOutServerData data) {
        return postForResponse(PATH_CLOCK_OUT, data);
    }

    public PostResponseData postSurveyAnswer(SurveyAnswer data) {
        return postForResponse(PATH_SURVEY_ANSWER, data);
    }

    public PostResponseData getSurveyQuestion(SurveyQuestionRequest data) {
        return postForResponse(PATH_SURVEY_QUESTION, data);
    }

    public PostResponseData resetSurvey(ResetSurveyRequest data) {
        return postForResponse(PATH_RESET_SURVEY, data);
    }

    public PostResponseData getShowRPM(GetShowRPMData data) {
        return postForResponse(PATH_SHOW_RPM, data);
    }

    public PostResponseData instaFund(InstaFundRequest data) {
        return postForResponse(PATH_INSTA_FUND, data);
    }

    public PostResponseData postScheduleChange2(ScheduleChangeData data) {
        return postForResponse(PATH_SCHEDULE_CHANGE, data);
    }

    /**
     * App events go without a token (AppEventServerData clears it).
     */
    public PostResponseData postAppEvent(AppEventServerData data) {
        return parse(post(PATH_APP_EVENT, data, false), PostResponseData.class);
    }

    /**
     * The caregiver's messages, newest as the server orders them; null when the call failed.
     */
    public List<MessageData> getMessages(Long caregiverId) {
        MessagesRequest request = new MessagesRequest();
        request.CaregiverId = (caregiverId == null) ? null : Long.toString(caregiverId);
        Type listType = new TypeToken<List<MessageData>>() {}.getType();
        return parse(post(PATH_MESSAGES, request, true), listType);
    }

    PostResponseData postMessageRead(MessageData message) {
        MessageReadRequest request = new MessageReadRequest();
        request.MessageId = message.MessageId;
        return postForResponse(PATH_MESSAGE_READ, request);
    }

    /**
     * The server's answer as JSON text (the caller reads its response codes); null when the
     * call failed.
     */
    public String postCgDemographics(FCPostData demographics) {
        return post(PATH_DEMOGRAPHICS, demographics, true);
    }

    private PostResponseData postForResponse(String path, FCPostData data) {
        return parse(post(path, data, true), PostResponseData.class);
    }

    private <T> T parse(String json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            T result = gson.fromJson(json, type);
            if (result == null) {
                lastError = makeError(0, "Empty answer from the server", json);
            }
            return result;
        } catch (RuntimeException e) {
            Log.e(TAG, "unreadable answer: " + e.getMessage());
            lastError = makeError(0, "Unreadable answer from the server", json);
            return null;
        }
    }

    /**
     * Posts the body to the path and returns the text of a 2xx answer, or null with lastError set.
     * A connection failure on PROD1 is tried again on PROD2.
     */
    private synchronized String post(String path, FCPostData body, boolean withToken) {
        while (true) {
            try {
                if (withToken) {
                    if (sToken == null && !fetchToken()) {
                        return null;
                    }
                    body.MobileAppToken = sToken;
                }
                if (body.OfficeID == null && MyApplication.getOfficeID().length() > 0) {
                    body.OfficeID = MyApplication.getOfficeID();
                }
                HttpAnswer answer = call(path, gson.toJson(body));
                return answer.ok ? answer.text : null;
            } catch (IOException e) {
                Log.e(TAG, path + ": cannot reach the server: " + e.getMessage());
                lastError = makeError(0, "Cannot reach the server: " + e.getMessage(), null);
                if (!failOver()) {
                    return null;
                }
            }
        }
    }

    private boolean fetchToken() throws IOException {
        HttpAnswer answer = call(PATH_TOKEN, gson.toJson(new FCPostData()));
        if (!answer.ok) {
            return false;
        }
        try {
            JsonObject object = gson.fromJson(answer.text, JsonObject.class);
            if (object != null && object.has(TOKEN_KEY) && !object.get(TOKEN_KEY).isJsonNull()) {
                sToken = object.get(TOKEN_KEY).getAsString();
                return true;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "unreadable token answer: " + e.getMessage());
        }
        lastError = makeError(0, "No token from the server", answer.text);
        return false;
    }

    private static class HttpAnswer {
        boolean ok;
        int code;
        String text;
    }

    private HttpAnswer call(String path, String json) throws IOException {
        String url = getBaseUrl() + path;
        Log.d(TAG, "POST " + url);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            HttpAnswer answer = new HttpAnswer();
            ResponseBody responseBody = response.body();
            answer.code = response.code();
            answer.text = (responseBody != null) ? responseBody.string() : "";
            answer.ok = response.isSuccessful();
            if (answer.ok) {
                lastError = null;
            } else {
                Log.e(TAG, path + ": HTTP " + answer.code + " " + answer.text);
                lastError = makeError(answer.code, describeHttpError(answer.code, answer.text), answer.text);
            }
            return answer;
        }
    }

    /**
     * The first errorDescription of an answer shaped like PostResponseData, else the HTTP code.
     */
    private String describeHttpError(int code, String text) {
        try {
            PostResponseData data = gson.fromJson(text, PostResponseData.class);
            if (data != null && data.errorData != null && data.errorData.size() > 0
                    && data.errorData.get(0).errorDescription != null) {
                return data.errorData.get(0).errorDescription;
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        return "Server error " + code;
    }

    private static ANError makeError(int code, String detail, String body) {
        ANError error = new ANError(detail);
        error.setErrorCode(code);
        error.setErrorDetail(detail);
        if (body != null) {
            error.setErrorBody(body);
        }
        return error;
    }

    private boolean failOver() {
        if (!failedOver && getServerUrlSetting() == null && ENV_PROD1.equals(getEnvironment())) {
            Log.w(TAG, "failing over to " + ENV_PROD2);
            failedOver = true;
            sToken = null;
            return true;
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getEnvironment() {
        String env = prefs().getString(PREF_ENVIRONMENT, ENV_PROD1);
        return (ENV_DEV.equals(env) || ENV_PROD2.equals(env)) ? env : ENV_PROD1;
    }

    private static String getServerUrlSetting() {
        String url = prefs().getString(PREF_SERVER_URL, null);
        return (url == null || url.trim().length() == 0) ? null : url.trim();
    }

    /**
     * The backend address every call goes to (other backend clients, e.g. support tickets, use it too).
     */
    public String getBaseUrl() {
        String url = getServerUrlSetting();
        if (url == null) {
            Context context = MyApplication.getAppContext();
            String env = getEnvironment();
            if (ENV_DEV.equals(env)) {
                url = context.getString(R.string.server_url_dev);
            } else if (ENV_PROD2.equals(env) || failedOver) {
                url = context.getString(R.string.server_url_prod2);
            } else {
                url = context.getString(R.string.server_url_prod1);
            }
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
