/*
 * Wraps an AWS SDK S3 client whose credentials come from a Cognito identity pool, for uploading
 * files, listing buckets and objects, and downloading objects to files. getInstance builds the
 * single instance on first use, and its constructor runs init with the pool identifier from
 * MyApplication, so the settings read in init take effect only at that moment. Each public method
 * forwards to callAPI with a command code. callAPI runs the matching synchronous SDK call and
 * turns its result, or any exception, into an AWSS3ResponseData instead of throwing.
 */
package com.calrevo.freedomcareplus.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.calrevo.freedomcareplus.Applications.MyApplication;

import java.io.File;

public class AWSS3Server {

    private static final String TAG = "AWSS3Server";

    /**
     * Selectors for the switch in callAPI; any other value makes it return null.
     */
    private static final int CMD_CREATE_S3_OBJECT = 20;
    private static final int CMD_LIST_BUCKETS     = 21;
    private static final int CMD_LIST_OBJECTS     = 22;
    private static final int CMD_GET_FILE         = 23;

    private static AWSS3Server mInstance          = null;
    /**
     * Set once by init and reused for every call.
     */
    private AmazonS3Client s3Client               = null;

    private AWSS3Server () {
        init(MyApplication.AWSS3Cred);
    }

    public static AWSS3Server getInstance() {
        if (mInstance == null) {
            mInstance = new AWSS3Server();
        }
        return mInstance;
    }

    private void init(String cognitoId) {
        // The region is fixed to US_EAST_1 for the credentials provider. The settings
        // "cognitoEndpoint" and "s3Endpoint" (AppPrefs) point the clients at another host.
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // Both settings default to null, which keeps the SDK's standard endpoints.
        String cognitoEndpoint = prefs.getString("cognitoEndpoint", null);
        String s3Endpoint = prefs.getString("s3Endpoint", null);
        CognitoCachingCredentialsProvider credentialsProvider;
        if (cognitoEndpoint == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    MyApplication.getAppContext(),
                    cognitoId,
                    Regions.US_EAST_1);
        } else {
            // The identity client uses anonymous credentials, so its Cognito requests go unsigned,
            // and it is aimed at the configured host.
            AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            identityClient.setRegion(Region.getRegion(Regions.US_EAST_1));
            identityClient.setEndpoint(cognitoEndpoint);
            // The pool identifier is passed along with the custom identity client; the remaining
            // arguments are null.
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    MyApplication.getAppContext(), null, cognitoId, null, null, identityClient, null);
        }

        s3Client = new AmazonS3Client(credentialsProvider);
        if (s3Endpoint != null) {
            s3Client.setEndpoint(s3Endpoint);
            // Path-style access puts the bucket in the URL path instead of the host name, so a
            // custom host works without a separate name per bucket.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }

    /**
     * Returns the S3 client built in init.
     */
    public AmazonS3Client getRekognitionClient() {return s3Client;}

    /**
     * filePath is the local source for uploads and the destination for downloads; key is the
     * object key, or a listing prefix for CMD_LIST_OBJECTS.
     */
    private AWSS3ResponseData callAPI (int CMD, String filePath, String bucket, String key) {

        AWSS3ResponseData response = new AWSS3ResponseData();


        switch (CMD) {
            case CMD_CREATE_S3_OBJECT:
                try {
                    File file   = new File(filePath);
                    PutObjectResult result = s3Client.putObject(bucket, key, file);
                    response.putObjectResult = result;
                    response.success = true;

                } catch (Exception e) {

                    response.success = false;

                    // A service exception means S3 answered, so its error code, message and HTTP
                    // status are copied, e.g. a missing bucket gives NoSuchBucket with 404.
                    if (e instanceof AmazonServiceException) {
                        AmazonServiceException ane = (AmazonServiceException) e;
                        response.errorCode = ane.getErrorCode();
                        response.message = ane.getErrorMessage();
                        response.statusCode = ane.getStatusCode();
                    } else {
                        // Other failures, such as network or file errors, carry no service codes;
                        // toString is used when the message is null, so message is never null on
                        // failure.
                        response.message = e.getMessage();
                        if (response.message == null) {
                            response.message = e.toString();
                        }
                    }
                }
                break;
            case CMD_LIST_BUCKETS:
                try {
                    response.bucketList = s3Client.listBuckets();
                    response.success = true;
                } catch (Exception e) {
                    response.success = false;
                    if (e instanceof AmazonServiceException) {
                        AmazonServiceException ane = (AmazonServiceException) e;
                        response.errorCode = ane.getErrorCode();
                        response.message = ane.getErrorMessage();
                        response.statusCode = ane.getStatusCode();
                    } else {
                        response.message = e.getMessage();
                        if (response.message == null) {
                            response.message = e.toString();
                        }
                    }
                }
                break;
            case CMD_LIST_OBJECTS:
                try {
                    if (key == null) {
                        response.listObjectResult = s3Client.listObjects(bucket);
                    } else {
                        // With a key the listing is limited to objects whose keys start with it.
                        response.listObjectResult = s3Client.listObjects(bucket, key);
                    }
                    response.success = true;
                } catch (Exception e) {
                    response.success = false;
                    if (e instanceof AmazonServiceException) {
                        AmazonServiceException ane = (AmazonServiceException) e;
                        response.errorCode = ane.getErrorCode();
                        response.message = ane.getErrorMessage();
                        response.statusCode = ane.getStatusCode();
                    } else {
                        response.message = e.getMessage();
                        if (response.message == null) {
                            response.message = e.toString();
                        }
                    }
                }
                break;

            case CMD_GET_FILE:

                try {
                    GetObjectRequest gr = new GetObjectRequest(bucket, key);
                    File of = new File (filePath);
                    // The object content is written to the file; a null metadata result is treated
                    // as failure.
                    ObjectMetadata r = s3Client.getObject(gr, of);

                    if (r != null) {
                        response.metadata = r;
                        response.success = true;
                    } else {
                        response.metadata = null;
                        response.success = false;
                    }
                } catch (Exception e) {
                    response.success = false;
                    if (e instanceof AmazonServiceException) {
                        AmazonServiceException ane = (AmazonServiceException) e;
                        response.errorCode = ane.getErrorCode();
                        response.message = ane.getErrorMessage();
                        response.statusCode = ane.getStatusCode();
                    } else {
                        response.message = e.getMessage();
                        if (response.message == null) {
                            response.message = e.toString();
                        }
                    }
                }
                break;

            default:
                return null;
        }

        return response;
    }

    public AWSS3ResponseData createS3Object(String filePath, String bucket, String key) {

        return callAPI(CMD_CREATE_S3_OBJECT, filePath, bucket, key);
    }

    public AWSS3ResponseData listBuckets() {
        return callAPI(CMD_LIST_BUCKETS, null, null, null);
    }

    public AWSS3ResponseData listObjects(String bucket, String key) {
        return callAPI (CMD_LIST_OBJECTS, null, bucket, key);
    }

    /**
     * Reorders the arguments into callAPI's filePath, bucket, key order.
     */
    public AWSS3ResponseData getS3Object(String bucketName, String objectkey, String filePath) {
        return callAPI (CMD_GET_FILE, filePath, bucketName, objectkey);
    }

}
