package com.calrevo.freedomcareplus.server;

/**
 * Plan-of-care duty code entry received with a patient; all fields may be null.
 */
public class DutyCodePOC {
    public Integer dutycode;
    public Integer servicecode;
    public String description;
    public Integer required;
    public String frequency;
    public String duration;

}
