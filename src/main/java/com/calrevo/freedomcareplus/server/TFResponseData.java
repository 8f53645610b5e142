package com.calrevo.freedomcareplus.server;

import org.json.JSONObject;

/**
 * The defaults describe a failed call: success is false and every other field is null.
 */
public class TFResponseData {
    // public fields
    public boolean success = false;
    public String message = null;
    public String status = null;
    public JSONObject dataObject = null;
    // TF spoof score (if used)
    public Double spoofScore = null;
}
