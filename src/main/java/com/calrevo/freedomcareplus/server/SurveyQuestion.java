/*
 * Holds one survey question, with its text, answer type, scale bounds, next-question link and nine
 * multiple-choice labels, so Android can pass it between components as a Parcelable. writeToParcel
 * flattens all nineteen fields in a fixed order. The Parcel constructor, reached through CREATOR,
 * reads them back in that same order. Strings go through writeString/readString, and the seven
 * Integer fields go through writeValue/readValue.
 */
package com.calrevo.freedomcareplus.server;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyQuestion implements Parcelable {

    public String endofsurvey;
    public Integer displaynotification;
    public String notificationmessage;
    public String questionText;
    public Integer thisquestionid;
    public Integer nextquestionid;
    public Integer answertype;
    public String multiplechoice1;
    public String multiplechoice2;
    public String multiplechoice3;
    public String multiplechoice4;
    public String multiplechoice5;
    public String multiplechoice6;
    public String multiplechoice7;
    public String multiplechoice8;
    public String multiplechoice9;
    public Integer minscalevalue;
    public Integer maxscalevalue;
    public Integer numberOfQuestions;

    /**
     * Android uses this factory to rebuild questions from a Parcel, one at a time or as a typed
     * array. Without it, a SurveyQuestion cannot be read back out of an Intent or Bundle.
     */
    public static final Creator<SurveyQuestion> CREATOR
            = new Creator<SurveyQuestion>() {
        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }

        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue writes each Integer field as a boxed value, so Integer fields may be null when
     * this is called.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endofsurvey);
        dest.writeValue(displaynotification);
        dest.writeString(notificationmessage);
        dest.writeString(questionText);
        dest.writeValue(thisquestionid);
        dest.writeValue(nextquestionid);
        dest.writeValue(answertype);
        dest.writeString(multiplechoice1);
        dest.writeString(multiplechoice2);
        dest.writeString(multiplechoice3);
        dest.writeString(multiplechoice4);
        dest.writeString(multiplechoice5);
        dest.writeString(multiplechoice6);
        dest.writeString(multiplechoice7);
        dest.writeString(multiplechoice8);
        dest.writeString(multiplechoice9);
        dest.writeValue(minscalevalue);
        dest.writeValue(maxscalevalue);
        dest.writeValue(numberOfQuestions);
    }

    /**
     * Reads fields in the same order they were written, so adding or moving a field means changing
     * both methods. Integer fields come back exactly as written, including null, because
     * readValue returns the boxed value.
     */
    public SurveyQuestion(Parcel in) {
        endofsurvey = in.readString();
        // The Integer class loader lets readValue resolve the boxed type. The cast then gives back
        // the same value written, or null.
        displaynotification = (Integer) in.readValue(Integer.class.getClassLoader());
        notificationmessage = in.readString();
        questionText = in.readString();
        thisquestionid = (Integer) in.readValue(Integer.class.getClassLoader());
        nextquestionid = (Integer) in.readValue(Integer.class.getClassLoader());
        answertype = (Integer) in.readValue(Integer.class.getClassLoader());
        multiplechoice1 = in.readString();
        multiplechoice2 = in.readString();
        multiplechoice3 = in.readString();
        multiplechoice4 = in.readString();
        multiplechoice5 = in.readString();
        multiplechoice6 = in.readString();
        multiplechoice7 = in.readString();
        multiplechoice8 = in.readString();
        multiplechoice9 = in.readString();
        minscalevalue = (Integer) in.readValue(Integer.class.getClassLoader());
        maxscalevalue = (Integer) in.readValue(Integer.class.getClassLoader());
        numberOfQuestions = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
