package com.calrevo.freedomcareplus.server;

/**
 * One error entry from a server response: code, field and description.
 */
public class ErrorData {
    public String errorCode, errorField, errorDescription;
}
