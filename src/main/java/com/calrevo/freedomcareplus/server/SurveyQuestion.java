package com.calrevo.freedomcareplus.server;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so a question can be passed between Android components. writeToParcel and the Parcel
 * constructor must keep exactly the same field order.
 */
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
     * Android uses CREATOR to rebuild instances from a Parcel.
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeInt unboxes each Integer field, so every Integer field must be non-null before this is
     * called.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(endofsurvey);
        dest.writeInt(displaynotification);
        dest.writeString(notificationmessage);
        dest.writeString(questionText);
        dest.writeInt(thisquestionid);
        dest.writeInt(nextquestionid);
        dest.writeInt(answertype);
        dest.writeString(multiplechoice1);
        dest.writeString(multiplechoice2);
        dest.writeString(multiplechoice3);
        dest.writeString(multiplechoice4);
        dest.writeString(multiplechoice5);
        dest.writeString(multiplechoice6);
        dest.writeString(multiplechoice7);
        dest.writeString(multiplechoice8);
        dest.writeString(multiplechoice9);
        dest.writeInt(minscalevalue);
        dest.writeInt(maxscalevalue);
        dest.writeInt(numberOfQuestions);
    }

    /**
     * Reads fields in the same order they were written, so adding or moving a field means changing
     * both methods. Integer fields come back as non-null values because readInt returns a plain
     * int.
     */
    public SurveyQuestion(Parcel in) {
        endofsurvey = in.readString();
        displaynotification = in.readInt();
        notificationmessage = in.readString();
        questionText = in.readString();
        thisquestionid = in.readInt();
        nextquestionid = in.readInt();
        answertype = in.readInt();
        multiplechoice1 = in.readString();
        multiplechoice2 = in.readString();
        multiplechoice3 = in.readString();
        multiplechoice4 = in.readString();
        multiplechoice5 = in.readString();
        multiplechoice6 = in.readString();
        multiplechoice7 = in.readString();
        multiplechoice8 = in.readString();
        multiplechoice9 = in.readString();
        minscalevalue = in.readInt();
        maxscalevalue = in.readInt();
        numberOfQuestions = in.readInt();
    }
}
