package com.calrevo.freedomcareplus.server;

/**
 * Device details: RAM sizes, clock speed, OS version and SDK level, maker, model, architecture and
 * display.
 */
public class PhoneInfo {
    public Long totalRAM;
    public Long availRAM;
    public Long clockSpeed;
    public String OSVersion;
    public Integer OSSDK;
    public String mfg;
    public String model;
    public String architecture;
    public String display;
}
