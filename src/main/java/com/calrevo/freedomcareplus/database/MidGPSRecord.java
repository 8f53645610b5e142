package com.calrevo.freedomcareplus.database;

/**
 * The mid-shift location sample of a visit (its id is the visit id). -1 marks a value that was
 * not taken; DatabaseHelper stores it as NULL.
 */
public class MidGPSRecord {

    private long mId = -1;
    private double mLat = -1;
    private double mLon = -1;
    private int mDistance = -1;
    private long mCaptureTime = -1;

    public long getId() { return mId; }
    public double getLat() { return mLat; }
    public double getLon() { return mLon; }
    public int getDistance() { return mDistance; }
    public long getCaptureTime() { return mCaptureTime; }

    public void setId(long id) { mId = id; }
    public void setLat(double lat) { mLat = lat; }
    public void setLon(double lon) { mLon = lon; }
    public void setDistance(int distance) { mDistance = distance; }
    public void setCaptureTime(long captureTime) { mCaptureTime = captureTime; }
}
