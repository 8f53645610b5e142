/*
 * Sends signed JSON requests to the Amazon Rekognition web API over HTTP and computes the
 * Signature Version 4 headers itself rather than through the AWS SDK. listCollections and
 * searchByImage call callAPI, which builds the JSON body for the chosen operation and makes the
 * headers with makeHeader. It signs them through getStringToSign, createConicalRequest,
 * getSignatureKey and HmacSHA256, then posts synchronously and wraps the outcome in an
 * AWSResponseData. The signing steps share static state: actionDateTime is set once per call and
 * read by every step, while credentialScope and signedHeaders are written during signing and read
 * afterwards for the Authorization header. The date formatters are created in the private
 * constructor, so callers must go through getInstance.
 */
package com.calrevo.freedomcareplus.server;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.error.ANError;
import com.calrevo.freedomcareplus.Applications.MyApplication;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

// This class is a singleton and is the API for the Service

public class AWSRekognitionServer {
    private static final String TAG = "AWSRekognitionServer";

    private static final String REGION = "us-east-1";
    private static final String SERVICE = "rekognition";
    private static final String HOST = SERVICE + '.' + REGION + ".amazonaws.com";
    private static final String MAIN_URL = "https://" + HOST + "/";
    private static final String SPOOF_URL_POSTFIX = "spdetect";
    private static final String ENROLL_URL_POSTFIX = "enroll";
    private static final String MATCH_URL_POSTFIX = "match";

    private static final String SPOOF_URL = MAIN_URL + SPOOF_URL_POSTFIX;
    private static final String ENROLL_URL = MAIN_URL + ENROLL_URL_POSTFIX;
    private static final String MATCH_URL = MAIN_URL + MATCH_URL_POSTFIX;

    /**
     * Appears as the first line of the string to sign and as the scheme at the start of the
     * Authorization header.
     */
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String AWS4_REQUEST = "aws4_request";
    private static final String AWS_TARGET_KEYWORD = "X-Amz-Target";
    private static final String AWS_DATE_KEYWORD = "X-Amz-Date";
    private static final String CONTENT_TYPE_KEYWORD = "Content-Type";
    private static final String CONTENT_LENGTH_KEYWORD = "Content-Length";
    private static final String HOST_KEYWORD = "Host";
    private static final String AWS_JSON_TYPE_VALUE = "application/x-amz-json-1.1";

    /**
     * Joined with the operation name to form X-Amz-Target, for example
     * "RekognitionService.SearchFacesByImage", which selects the operation since every request
     * posts to the same path.
     */
    private static final String AWS_SERVICE_PREFIX = "RekognitionService.";
    private static final String AWS_DETECT_FACES = "DetectFaces";
    private static final String AWS_SEARCH_FACES = "SearchFacesByImage";
    private static final String AWS_LIST_COLLECTIONS = "ListCollections";

    private static final String NEWLINE = "\n";
    /**
     * With the GMT zone set in the constructor, this gives an eight-digit date, a literal T, six
     * digits of time and a literal Z, the X-Amz-Date form; D_FORMAT gives only the eight-digit
     * date used in the credential scope and signing key.
     */
    private static final String DT_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    private static final String D_FORMAT = "yyyyMMdd";

    /**
     * Selectors for the switch in callAPI; only these two are handled, and any other value makes
     * callAPI return null.
     */
    private static final int CMD_SEARCH_BY_IMAGE = 7;
    private static final int CMD_LIST_COLLECTIONS = 11;

    private static Context appContext;
    private static AWSRekognitionServer mInstance = null;
    /**
     * A single timestamp per call, so the X-Amz-Date header, the string to sign and the credential
     * scope all carry the same instant; if they differed the signature would not match.
     */
    private static Date actionDateTime;
    private static SimpleDateFormat sdfDT;
    private static SimpleDateFormat sdfD;
    /**
     * Holds the request only while callAPI is sending it; it is cleared once the response is
     * processed.
     */
    private static ANRequest request = null;
    /**
     * Updated only when an HTTP attempt completes, so a callAPI call that returns null before
     * sending leaves the previous error in place.
     */
    private static ANError lastError = null;

    /**
     * Rebuilt for every call by makeHeader, then given the Authorization entry once the signature
     * is known.
     */
    private static ArrayMap<String, String> mHeaders;
    // Contain the signed headers - needed for the signature
    private static String signedHeaders;

    /**
     * Written by getStringToSign as a side effect and read when the Authorization header is
     * assembled, so signing must run first.
     */
    private static String credentialScope;

    /**
     * Both formatters need GMT because AWS checks UTC timestamps; with the device zone the date
     * and hour would shift and the server would reject the signature.
     */
    private AWSRekognitionServer() {

        sdfDT = new SimpleDateFormat(DT_FORMAT);
        sdfD = new SimpleDateFormat(D_FORMAT);

        sdfDT.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdfD.setTimeZone(TimeZone.getTimeZone("GMT"));

    }

    /**
     * Creates the single instance on the first call, which is also when the static formatters used
     * by every signing step are created.
     */
    public static AWSRekognitionServer getInstance() {

        if (mInstance == null) {
            mInstance = new AWSRekognitionServer();
        }
        return mInstance;
    }

    //
    //
    // These are the actual calls that invoke the AWS API Calls
    //


    // Build the header, returns it to the caller as an array map

    private ArrayMap<String, String> makeHeader (String command, int bodyLen) {

        // Reads actionDateTime, so callAPI sets it before calling here; bodyLen is the character
        // count of the JSON body string.
        ArrayMap<String,String> headers = new ArrayMap<>();

        headers.put(CONTENT_LENGTH_KEYWORD, Integer.toString(bodyLen));
        headers.put(CONTENT_TYPE_KEYWORD, AWS_JSON_TYPE_VALUE);
        headers.put(HOST_KEYWORD, HOST);
        headers.put(AWS_DATE_KEYWORD, sdfDT.format(actionDateTime));
        headers.put(AWS_TARGET_KEYWORD, AWS_SERVICE_PREFIX + command);

        return headers;

    }

    // Public function that allows the called method to get detailed ANError info
    // Meaningful only if the last call failed (obviously)

    public ANError getLastError() {
        // Null after any HTTP call that got a successful response.
        return lastError;
    }


    // Call AWS API
    private AWSResponseData callAPI (int CMD, String b64Image, String collectionId, String faceId) {

        byte[]          signatureBytes;

        JSONObject body = new JSONObject();
        String url;
        String action;

        // Validate Keys

        if (MyApplication.AWSKey.length() == 0 || MyApplication.AWSSec.length() == 0) {
            // Both keys must be non-empty before anything is signed; without them no request is
            // sent and lastError is left as it was.
            Log.e(TAG, "Could not get the AWS Keys...");
            return null;
        }

        // Get DateTime for signing

        actionDateTime = Calendar.getInstance().getTime();
        // Every operation posts to the root path and is chosen by X-Amz-Target, matching the "/"
        // URI in the canonical request. The setting "rekognitionEndpoint" (AppPrefs) replaces the host.
        url = MyApplication.getAppContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("rekognitionEndpoint", MAIN_URL);

        // Prepare message body based on API operation
        AWSResponseData response;

        try {
            // Created inside the try so any failure while building or signing returns null instead
            // of a half-filled response.
            response = new AWSResponseData();

            switch (CMD) {

                case CMD_SEARCH_BY_IMAGE :
                    action = AWS_SEARCH_FACES;

                // A null image is rejected before the body is built, so no request goes out.
                if (b64Image == null) {
                    Log.e(TAG, "AWS Rekognition Server: API called with null base 64 string...");
                    return null;
                }
                body.put("CollectionId", collectionId);
                // Asks the service for at most one face whose similarity is 50 or more.
                body.put("FaceMatchThreshold", 50.0);
                body.put("MaxFaces", 1);

                JSONObject imageObject = new JSONObject();
                imageObject.put("Bytes", b64Image);
                body.put("Image", imageObject);
                break;

                case CMD_LIST_COLLECTIONS :
                    // ListCollections sends an empty JSON object, so Content-Length is 2 and the
                    // signed payload hash is that of "{}".
                    action = AWS_LIST_COLLECTIONS;
                    break;

                default:
                    // Unknown commands return null without sending anything or touching lastError.
                    return null;
            }

            // Build the headers based on the remote object
            mHeaders = makeHeader(action, body.toString().length());

            // Build the authentication parameters

            signatureBytes = HmacSHA256(getStringToSign(mHeaders, body.toString()), getSignatureKey(MyApplication.AWSSec, sdfD.format(actionDateTime), REGION, SERVICE));

            // credentialScope and signedHeaders were filled in as side effects of getStringToSign
            // in the previous statement, which is why this line must follow it; the result looks
            // like "AWS4-HMAC-SHA256
            // Credential=<key>/<yyyyMMdd>/us-east-1/rekognition/aws4_request,SignedHeaders=content-length;host;x-amz-date;x-amz-target,Signature=<64
            // hex chars>".
            String authen = ALGORITHM + " Credential=" + MyApplication.AWSKey + "/" + credentialScope + ",SignedHeaders=" + signedHeaders + ",Signature=" + bytesToHex(signatureBytes);

            mHeaders.put ("Authorization", authen);


        } catch (IOException io) {

            // Any failure while building the body or signing ends the call with null and no
            // request sent.
            Log.e(TAG, "JAVA io exception");
            return null;

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            return null;
        }

        // Execute the AWS call
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(url);
        builder.addHeaders(mHeaders);
        builder.addJSONObjectBody(body);
        builder.setContentType (AWS_JSON_TYPE_VALUE);
        request = builder.build ();

        // Blocks the calling thread until the response or error arrives.
        ANResponse anr = request.executeForJSONObject ();
        // A successful HTTP response with no parsable JSON object still counts as failure, but
        // lastError is cleared because no network error occurred.
        if (anr.isSuccess ()) {
            lastError = null;
            response.dataObject = (JSONObject) anr.getResult ();
            if (response.dataObject != null) {
                response.success = true;

            } else {
                response.success = false;
            }

        } else {
            lastError = anr.getError ();

            // AWS reports an image without faces as a 400 error;
            // treat it as a successful result with no matches

            if (lastError.getErrorCode() == 400 && lastError.getErrorBody() != null && lastError.getErrorBody().contains("are no faces")) {
                // No dataObject is set here, so searchByImage later yields an empty match list for
                // this case.
                response.success = true;
                response.matches = new ArrayList<>();
                response.message = "No faces found";
            } else {
                response.success = false;

                // Both fields carry the same HTTP code, e.g. 400 becomes "400" and 400.
                response.errorCode = Integer.toString(lastError.getErrorCode());
                response.statusCode = lastError.getErrorCode();

                response.message = lastError.getMessage();

                if (lastError.getErrorBody() != null) {

                    try {
                        // If the error body is JSON, its Message field is appended to the
                        // library's message after " : "; a body that is not JSON makes the parse
                        // throw and the library message stays as is.
                        JSONObject jsonError = new JSONObject (lastError.getErrorBody());
                        String jsonMessage = jsonError.optString("Message", null);

                        // Append to the sdk's string...
                        if (response.message == null) {
                            response.message = jsonMessage;
                        } else {
                            response.message = response.message + " : " + jsonMessage;
                        }

                    } catch (Exception e) {
                    }
                }
            }
        }

        // Cleared so the field only ever refers to a request that is in flight.
        request = null;
        // response.dataObject is passed back
        return response;
    }

    //
    // The API interface methods below
    //

    public AWSResponseData listCollections() {
        return callAPI(CMD_LIST_COLLECTIONS, null, null, null);
    }

    /**
     * Returns null exactly when callAPI does; otherwise matches is always a list, empty when the
     * call failed or the reply has no FaceMatches.
     */
    public AWSResponseData searchByImage(String b64Image, String collectionName) {

        AWSResponseData data = callAPI(CMD_SEARCH_BY_IMAGE, b64Image, collectionName, null);
        if (data == null) {
            return null;
        }

        // Replaces any list set by callAPI; in the no-faces case dataObject is null, so the result
        // is still empty.
        data.matches = new ArrayList<>();

        if (data.dataObject != null) {
            JSONArray matchResults = data.dataObject.optJSONArray("FaceMatches");

            if (matchResults != null) {
                for (int i = 0 ; i < matchResults.length(); i++) {
                    JSONObject match = matchResults.optJSONObject(i);
                    if (match != null) {

                        AWSResponseData.FaceInfo info = new AWSResponseData.FaceInfo();

                        JSONObject face = match.optJSONObject("Face");
                        if (face != null) {
                            // optDouble returns NaN when the key is missing or not numeric, so the
                            // NaN check leaves confidence null in that case; similarity below is
                            // handled the same way.
                            double n = face.optDouble("Confidence");                                                // n is a double
                            if (!Double.isNaN(n)) {
                                info.confidence = n;
                            }                                                                                                       // Confidence
                            // optString returns an empty string for a missing key, so faceId and
                            // imageId stay null only when the whole Face object is absent.
                            info.faceId = face.optString("FaceId");                                                                 // FaceId
                            info.imageId = face.optString("ImageId");                                                               // ImageId
                        }

                        double s = match.optDouble("Similarity");
                        if (!Double.isNaN(s)) {
                            info.similarity = s;
                        }                                                                                                               // Similarity
                        data.matches.add(info);
                    }
                }
            }
        }

        return data;
    }


    //
    //
    // These are functions that implement the "handshake" part of the AWS AJAX call for the API
    // HMAC based process resulting in a signature that is used in the actual API call
    // HTTP header.
    //
    //


    private static byte[] HmacSHA256(String data, byte[] key) throws Exception  {

        // HMAC-SHA256 of the UTF-8 bytes of data under the given key, giving 32 bytes.
        String algorithm="HmacSHA256", charsetName="UTF8";
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(data.getBytes(charsetName));

    }

    /**
     * Derives the SigV4 signing key by chaining HMACs, each output keying the next: secret with
     * the date, then region, service and "aws4_request", so the key is valid only for that day,
     * region and service.
     */
    private static byte[] getSignatureKey(String key, String dateStamp, String regionName, String serviceName) throws Exception {

        String charsetName="UTF8";

        byte[] kDate = HmacSHA256(dateStamp, ("AWS4" + key).getBytes(charsetName));
        byte[] kRegion = HmacSHA256(regionName, kDate);
        byte[] kService = HmacSHA256(serviceName, kRegion);
        byte[] kSigning = HmacSHA256(AWS4_REQUEST, kService);

        return kSigning;

    }

    /**
     * Joins algorithm, timestamp, credential scope and the hex hash of the canonical request with
     * newlines and no trailing newline; it also sets credentialScope, which callAPI reads
     * afterwards.
     */
    private String getStringToSign(ArrayMap<String, String> headers, String body) {

        String stringToSign = "";

        credentialScope = sdfD.format(actionDateTime) + "/" + REGION + "/" + SERVICE + "/" + AWS4_REQUEST;

        String hash = bytesToHex (getHash(createConicalRequest("POST", headers, body)));

        stringToSign = ALGORITHM + NEWLINE +
                        sdfDT.format(actionDateTime) + NEWLINE +
                        credentialScope + NEWLINE +
                        hash;

        return stringToSign;

    }

    /**
     * Builds the canonical request: method, the path "/", an empty query string line, the
     * canonical headers followed by a blank line, the signed header list and the hex SHA-256 of
     * the body. The headers are listed in alphabetical order of their lowercase names, as SigV4
     * requires, e.g. "content-length:2", "host:rekognition.us-east-1.amazonaws.com",
     * "x-amz-date:<stamp>", "x-amz-target:RekognitionService.ListCollections". Content-Type is
     * sent but not signed.
     */
    private String createConicalRequest (String method, ArrayMap<String, String> headers, String body) {

        String conicalRequest;

        // Create the canonical headers per AWS spec
        String canonicalHeaders = "";

        canonicalHeaders = canonicalHeaders + CONTENT_LENGTH_KEYWORD.toLowerCase() + ":" + headers.get(CONTENT_LENGTH_KEYWORD) + NEWLINE;
        canonicalHeaders = canonicalHeaders + HOST_KEYWORD.toLowerCase() + ":" + headers.get(HOST_KEYWORD) + NEWLINE;
        canonicalHeaders = canonicalHeaders + AWS_DATE_KEYWORD.toLowerCase() + ":" + headers.get(AWS_DATE_KEYWORD) + NEWLINE;
        canonicalHeaders = canonicalHeaders + AWS_TARGET_KEYWORD.toLowerCase() + ":" + headers.get(AWS_TARGET_KEYWORD) + NEWLINE;

        // Sign only these keywords in the headers...

        signedHeaders = "";
        // Builds "content-length;host;x-amz-date;x-amz-target" in the same order as the canonical
        // headers; this static value is read later for the Authorization header.
        signedHeaders = signedHeaders + CONTENT_LENGTH_KEYWORD.toLowerCase();
        signedHeaders = signedHeaders + ";" + HOST_KEYWORD.toLowerCase();
        signedHeaders = signedHeaders + ";" + AWS_DATE_KEYWORD.toLowerCase();
        signedHeaders = signedHeaders + ";" + AWS_TARGET_KEYWORD.toLowerCase();

        // Create the hash of the json object for the API call
        String b64request = bytesToHex(getHash(body));

        // Assemble all the parts per AWS spec...
        conicalRequest = method + NEWLINE +
                "/" + NEWLINE +
                NEWLINE +
                canonicalHeaders + NEWLINE +
                signedHeaders + NEWLINE +
                b64request;

        return conicalRequest;

    }

    /**
     * Returns the 32-byte SHA-256 digest of the string, used both for the body hash and for the
     * canonical request hash.
     */
    public byte[] getHash(String password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace ();
        }
        digest.reset();
        return digest.digest(password.getBytes());
    }

    /**
     * Lowercase digits because SigV4 compares hashes and signatures as lowercase hex.
     */
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two hex characters, high nibble first, so 32 bytes give 64 characters;
     * e.g. 0x1A gives "1a".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns a signed byte into 0 to 255, e.g. -1 becomes 255 and yields "ff";
            // without it the shift of a negative int would give an index far outside the array.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
