/*
 * Holds a visit's id, start and end times, and a count of selected data collections, and passes
 * them between Android components as a Parcelable.
 */
package com.calrevo.freedomcareplus.Activities;

import android.os.Parcel;
import android.os.Parcelable;

public class DCIncludedVisitInfo implements Parcelable {

    public long visitID;               // id of the visit

    public long visitStart;            // time that visit started
    public long visitEnd;              // time visit ended

    public int selectedDCCount;        // number of selected DataCollections

    /**
     * Reads fields in exactly the order writeToParcel writes them (three longs, then an int);
     * changing one side without the other shifts every later value.
     */
    protected DCIncludedVisitInfo(Parcel in) {
        visitID = in.readLong();
        visitStart = in.readLong();
        visitEnd = in.readLong();
        selectedDCCount = in.readInt();
    }

    public DCIncludedVisitInfo() {

    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DCIncludedVisitInfo> CREATOR = new Creator<DCIncludedVisitInfo>() {
        @Override
        public DCIncludedVisitInfo createFromParcel(Parcel in) {
            return new DCIncludedVisitInfo(in);
        }

        @Override
        public DCIncludedVisitInfo[] newArray(int size) {
            return new DCIncludedVisitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(visitID);
        dest.writeLong(visitStart);
        dest.writeLong(visitEnd);
        dest.writeInt(selectedDCCount);
    }

}
