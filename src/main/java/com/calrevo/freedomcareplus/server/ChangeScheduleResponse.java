/*
 * Carries the HTTP code, HTTP text and visit id of a schedule change response.
 */
package com.calrevo.freedomcareplus.server;

public class ChangeScheduleResponse {
    public Integer httpcode;
    public String httptext;
    public Long visitid;
}
