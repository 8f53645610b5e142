package com.calrevo.freedomcareplus.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds a GET response: success flag, server metadata, raw JSON body and error entries.
 */
public class GetResponseData {

    public boolean getSuccess;
    public String apiVersion;
    public String endpoint;
    public String responseCode;
    public String apiServer;

    public JSONObject responseData;
    public List<ErrorData> errorList;

    public GetResponseData()
    {
        getSuccess = false;
        apiVersion = null;
        endpoint = null;
        responseCode = null;
        apiServer = null;
        responseData = null;
        // Starts as an empty list rather than null, so errors can be added or counted without a
        // null check.
        errorList = new ArrayList<ErrorData>();
    }

}
