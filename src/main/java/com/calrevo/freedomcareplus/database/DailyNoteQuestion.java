/*
 * Describes a daily note question that can nest: parentQIdFK refers to its parent and subQuestions
 * holds its children. Both are null for a question built by the default constructor.
 */
package com.calrevo.freedomcareplus.database;

import java.util.List;

public class DailyNoteQuestion {

    /**
     * These use the same numbers as DailyNoteAnswer's answer codes (yes 1, no 2, unsure 3), with 0
     * meaning the open text is never shown.
     */
    public static final int SHOW_ON_YES = 1;
    public static final int SHOW_ON_NO = 2;
    public static final int DO_NOT_SHOW = 0;
    public static final int SHOW_ON_UNSURE = 3;

    public static final int YES_NO_TYPE = 1;
    public static final int YES_NO_UNSURE_TYPE = 2;

    public Long parentQIdFK;
    public Long id;
    public String mainText;
    public Integer qType;
    public String openTextLabel;
    public Integer showOpenOn;

    public List<DailyNoteQuestion> subQuestions;

    public DailyNoteQuestion()
    {
        id = null;
        mainText = null;
        qType = YES_NO_TYPE;
        openTextLabel = null;
        showOpenOn = DO_NOT_SHOW;
        parentQIdFK = null;
        subQuestions = null;
    }

    /**
     * Leaves mainText, openTextLabel and subQuestions null for the caller to fill.
     */
    public DailyNoteQuestion(Long qId, Integer qT, Integer showOpenOnType, Long parentId)
    {
        id = qId;
        mainText = null;
        qType = qT;
        openTextLabel = null;
        showOpenOn = showOpenOnType;
        parentQIdFK = parentId;
        subQuestions = null;
    }
}
