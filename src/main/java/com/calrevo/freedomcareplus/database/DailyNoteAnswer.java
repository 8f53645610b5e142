/*
 * Holds one answer to a daily note question for a visit; all fields are boxed, so each starts null
 * until assigned.
 */
package com.calrevo.freedomcareplus.database;

public class DailyNoteAnswer {

    /**
     * ANSWER_INVALID (0) marks no usable answer; yes, no and unsure are 1 to 3.
     */
    public static final int ANSWER_INVALID = 0;
    public static final int ANSWER_YES = 1;
    public static final int ANSWER_NO = 2;
    public static final int ANSWER_UNSURE = 3;

    public static final int YES_NO_TYPE = 1;
    public static final int YES_NO_UNSURE_TYPE = 2;

    public Long id;
    public Long visitID;
    public Integer answer;
    public String answerText;
}
