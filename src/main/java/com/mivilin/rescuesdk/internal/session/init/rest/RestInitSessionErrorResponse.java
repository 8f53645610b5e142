/*
 * Holds the parsed error body of a session-initialization reply; the SerializedName annotations
 * bind the JSON keys ErrorCode, ErrorMessage and NoTechnicianAvailableUrl to the three fields,
 * which are read only through getters.
 */
package com.mivilin.rescuesdk.internal.session.init.rest;

import com.google.gson.annotations.SerializedName;

public class RestInitSessionErrorResponse {

    /**
     * Key into the error converter's code-to-event table.
     */
    @SerializedName("ErrorCode")
    private int code;

    @SerializedName("ErrorMessage")
    private String message;

    @SerializedName("NoTechnicianAvailableUrl")
    private String noTechnicianAvailableUrl;

    public RestInitSessionErrorResponse(int code, String message, String noTechnicianAvailableUrl) {
        this.code = code;
        this.message = message;
        this.noTechnicianAvailableUrl = noTechnicianAvailableUrl;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getNoTechnicianAvailableUrl() {
        return noTechnicianAvailableUrl;
    }
}
