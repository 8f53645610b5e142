/*
 * Refills the daily note question table: deleteAllDNQ runs first, then each of the twelve
 * DailyNoteQuestion records gets its main text, and its open-text label where one exists, from
 * string resources before createDNQ stores it. The three arrays are parallel by index, so an entry
 * added to one must go at the same position in the other two.
 */
package com.calrevo.freedomcareplus.utils;

import android.content.Context;
import android.content.res.Resources;

import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DailyNoteQuestion;
import com.calrevo.freedomcareplus.database.DatabaseHelper;

/**
 * Fills the database with the daily note questions.
 */
public class DailyNoteUtils {

    /**
     * Main question text resources, in the same order as dnQuestions, so index i here belongs to
     * dnQuestions[i].
     */
    private static final int[] MAIN_Q_IDS = {
            R.string.dnq_1,
            R.string.dnq_1_1,
            R.string.dnq_1_2,
            R.string.dnq_2,
            R.string.dnq_2_1,
            R.string.dnq_2_2,
            R.string.dnq_3,
            R.string.dnq_4,
            R.string.dnq_5,
            R.string.dnq_6,
            R.string.dnq_7,
            R.string.dnq_8
    };

    /**
     * Open-text label resources in the same order; 0 marks a question with no label, and the loop
     * then skips getString and leaves openTextLabel as it was.
     */
    private static final int[] OPEN_Q_IDS = {
            R.string.dnq_1_open,
            0,
            0,
            R.string.dnq_2_open,
            0, 0,
            R.string.dnq_3_open,
            R.string.dnq_4_open,
            R.string.dnq_5_open,
            R.string.dnq_6_open,
            R.string.dnq_7_open,
            R.string.dnq_8_open
    };

    /**
     * Static records shared by every call and changed in place: each call overwrites their text
     * fields from the current resources before they are stored.
     */
    private static final DailyNoteQuestion[] dnQuestions = {
            new DailyNoteQuestion(100L, 1, 1, null),
            new DailyNoteQuestion(110L, 1, 0, 100L),
            new DailyNoteQuestion(120L, 2, 0, 100L),
            new DailyNoteQuestion(200L, 1, 1, null),
            new DailyNoteQuestion(210L, 1, 0, 200L),
            new DailyNoteQuestion(220L, 2, 0, 200L),
            new DailyNoteQuestion(300L, 1, 1, null),
            new DailyNoteQuestion(400L, 1, 2, null),
            new DailyNoteQuestion(500L, 1, 2, null),
            new DailyNoteQuestion(600L, 1, 2, null),
            new DailyNoteQuestion(700L, 1, 2, null),
            new DailyNoteQuestion(800L, 1, 1, null)
    };

    public static void fillDatabaseWithDNQ (Context context, DatabaseHelper dbHelper) {
        Resources r = context.getResources();
        dbHelper.deleteAllDNQ();
        for (int i=0; i<dnQuestions.length; i++) {
            DailyNoteQuestion dnq = dnQuestions[i];
            dnq.mainText = r.getString(MAIN_Q_IDS[i]);
            if (OPEN_Q_IDS[i] != 0) {
                dnq.openTextLabel = r.getString(OPEN_Q_IDS[i]);
            }
            dbHelper.createDNQ(dnq);
        }
    }

}
