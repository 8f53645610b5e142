/*
 * Holds the outcome of one Rekognition call: the success flag, error text and codes, the raw JSON
 * reply, and the face matches that searchByImage parses into FaceInfo entries, whose boxed fields
 * stay null when absent.
 */
package com.calrevo.freedomcareplus.server;

import java.util.List;

import org.json.JSONObject;

public class AWSResponseData {
    public boolean   success          = false;
    public String    message          = null;
    public String    errorCode        = null;
    public Integer   statusCode       = null;
    public JSONObject dataObject      = null;

    public List<FaceInfo> matches = null;

    public static class FaceInfo {
        public Double confidence = null;
        public String faceId = null;
        public String imageId = null;
        public Double similarity = null;
    }
}
