package com.calrevo.freedomcareplus.tasks;

public class VerifyFaceResult {

    /**
     * A result of 0 means the API was called and failed, while -1 means it was never called.
     */
    public static final int API_NOT_CALLED = -1;
    public static final int API_SUCCESS = 1;
    public static final int API_FAILED = 0;

    public int faceType = VerifyFaceCmd.PATIENT_FACE;  //can be re-using VerifyFaceCmd's definition

    public ServerResult spoofResult = new ServerResult();
    public ServerResult recognitionResult = new ServerResult();

    public static class ServerResult {
        public int APISuccess = API_NOT_CALLED;
        public boolean checkPassed = false; //whether the check passed
        public String errorString = null; //used for server communications errors (API failures, etc)
        public Double confidence = null;
    }
}
