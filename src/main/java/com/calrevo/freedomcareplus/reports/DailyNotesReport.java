package com.calrevo.freedomcareplus.reports;

import android.content.Context;
import android.content.res.Resources;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DailyNoteAnswer;
import com.calrevo.freedomcareplus.database.DailyNoteQuestion;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.Point;

import java.io.File;
import java.util.List;

/*
 * Generates the daily notes PDF report of one visit: the questions with the answers stored for
 * the visit, the location check, the photos and the company information.
 */
public class DailyNotesReport {

    public static final String REPORT_FILE_POSTFIX = "_daily_notes_report.pdf";

    private static final float LEFT_MARGIN_SPACING = 30.0F;

    // Photo box size
    private static final float PHOTO_HEIGHT = 150.0F;
    private static final float PHOTO_WIDTH = 300.0F;

    // Text colors (RGB)
    private static final int RGB_RED = 16711680;
    private static final int RGB_GREEN = 32768;
    private static final int RGB_ALERT_COLOR = 14329120;

    private Context mContext;
    private DatabaseHelper db;

    private PdfGenerator mPdfGen;

    public DailyNotesReport(Context context) {
        mContext = context;
        db = new DatabaseHelper(mContext);
    }

    private boolean notNullExists(final String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Generates the PDF report for the visit of reportData.
     */
    public void generatePdfReport(DailyNotesReportData reportData) throws Exception {
        String path = mContext.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator + reportData.getCaregiverId() + "_" + reportData.getVisitId() + REPORT_FILE_POSTFIX;

        mPdfGen = new PdfGenerator(mContext, path, false);
        try {

        PersonRecord rPatient = db.getPatient(reportData.getPatientId());
        PersonRecord rCaregiver = db.getCaregiver(reportData.getCaregiverId());

        setupPdfReportTitle(reportData, rCaregiver, rPatient);
        mPdfGen.drawFullLineSeparator();

        // Questions in order, each sub-question right after its main question. Sub-questions
        // without a stored answer were not asked.
        List<DailyNoteQuestion> questions = db.getAllDNQ();
        int number = 1;
        for (DailyNoteQuestion question : questions) {
            addQuestion(Integer.toString(number), question, reportData.getVisitId(), true);
            if (question.subQuestions != null) {
                char letter = 'a';
                for (DailyNoteQuestion subQuestion : question.subQuestions) {
                    if (addQuestion(number + "" + letter, subQuestion, reportData.getVisitId(), false)) {
                        letter++;
                    }
                }
            }
            number++;
        }

        mPdfGen.drawFullLineSeparator();
        addLocationLine(reportData);

        // Photos, with the company information to their right
        float companyInfoX;
        if (notNullExists(reportData.getPatientPhoto()) && notNullExists(reportData.getCaregiverPhoto())) {
            Point point = mPdfGen.setLabeledJpgImages(R.string.report_patient_photo_label,
                    reportData.getPatientPhoto(), R.string.report_caregiver_photo_label,
                    reportData.getCaregiverPhoto(), 40f, PHOTO_WIDTH, PHOTO_HEIGHT);
            companyInfoX = point.getX() + LEFT_MARGIN_SPACING;
        } else if (notNullExists(reportData.getPatientPhoto())) {
            Point point = mPdfGen.setLabeledJpgImage(R.string.report_patient_photo_label,
                    reportData.getPatientPhoto(), PHOTO_WIDTH, PHOTO_HEIGHT);
            companyInfoX = point.getX() + 50f;
        } else if (notNullExists(reportData.getCaregiverPhoto())) {
            Point point = mPdfGen.setLabeledJpgImage(R.string.report_caregiver_photo_label,
                    reportData.getCaregiverPhoto(), PHOTO_WIDTH, PHOTO_HEIGHT);
            companyInfoX = point.getX() + 50f;
        } else {
            companyInfoX = LEFT_MARGIN_SPACING;
        }

        int[] infoLabels = {R.string.report_company_name_label, R.string.report_company_address_label,
                R.string.report_company_phone_label, R.string.report_company_fax_label,
                R.string.report_company_email_label};
        mPdfGen.putCompanyInfo(infoLabels, TimesheetReport.getCompanyInfoValues(MyApplication.getOfficeID()), companyInfoX, null, true);

        mPdfGen.drawBorder();
        } catch (Exception e) {
            mPdfGen.discardPdf();
            throw e;
        }
        mPdfGen.closePdf();
    }

    /**
     * Writes one question with its answer and comment. A sub-question without an answer is left
     * out (returns false); a main question without one is shown as not answered.
     */
    private boolean addQuestion(String number, DailyNoteQuestion question, long visitId, boolean mainQuestion) throws Exception {
        Resources res = mContext.getResources();
        DailyNoteAnswer answer = db.getDNAWithIDs(question.id, visitId);
        if (answer == null && !mainQuestion) {
            return false;
        }
        float indent = mainQuestion ? LEFT_MARGIN_SPACING : 2 * LEFT_MARGIN_SPACING;
        mPdfGen.setPageIndent(indent);
        mPdfGen.setWrappedValueTextLine(number, question.mainText, 0, null);

        String answerText;
        Integer answerCode = answer != null ? answer.answer : null;
        if (answerCode != null && answerCode == DailyNoteAnswer.ANSWER_YES) {
            answerText = res.getString(R.string.report_all_caps_yes);
        } else if (answerCode != null && answerCode == DailyNoteAnswer.ANSWER_NO) {
            answerText = res.getString(R.string.report_all_caps_no);
        } else if (answerCode != null && answerCode == DailyNoteAnswer.ANSWER_UNSURE) {
            answerText = res.getString(R.string.report_all_caps_unsure);
        } else {
            answerText = res.getString(R.string.dn_report_not_answered);
        }
        mPdfGen.setLabelValueTextLine(res.getString(R.string.dn_report_answer_label), answerText);

        // the comment is stored under the question id plus one
        DailyNoteAnswer comment = db.getDNAWithIDs(question.id + 1, visitId);
        if (comment != null && comment.answerText != null && comment.answerText.length() > 0) {
            String label = question.openTextLabel != null ? question.openTextLabel
                    : res.getString(R.string.dn_report_comment_label);
            mPdfGen.setWrappedValueTextLine(label, comment.answerText, 0, null);
        }
        mPdfGen.setPageIndent(LEFT_MARGIN_SPACING);
        return true;
    }

    /**
     * The distance from the patient's address in the colors of the timesheet report: green in
     * range, red out of range, the alert color when there was no location.
     */
    private void addLocationLine(DailyNotesReportData reportData) throws Exception {
        Resources res = mContext.getResources();
        Font font = mPdfGen.createFont(CoreFont.HELVETICA_BOLD, 10.0F);
        Integer distance = reportData.getdistance();
        if (reportData.getCurrentLocLat() == null || reportData.getCurrentLocLon() == null || distance == null) {
            mPdfGen.setTextLineWithFontAndColor(font, RGB_ALERT_COLOR, res.getString(R.string.dn_report_no_location));
        } else {
            String text = String.format(res.getString(R.string.dn_report_distance_text), distance,
                    reportData.getCurrentLocLat(), reportData.getCurrentLocLon());
            int color = distance <= MyApplication.GPSLocationLimit ? RGB_GREEN : RGB_RED;
            mPdfGen.setTextLineWithFontAndColor(font, color, text);
        }
    }

    /**
     * Title line with the day and app version, then the patient and caregiver header.
     */
    private void setupPdfReportTitle(DailyNotesReportData reportData, PersonRecord rCaregiver,
            PersonRecord rPatient) throws Exception {
        mPdfGen.setPageOrientation(Letter.PORTRAIT);
        mPdfGen.setNormalFontType(CoreFont.HELVETICA, 10.0F);
        mPdfGen.setBoldFontType(CoreFont.HELVETICA_BOLD, 10.0F);
        mPdfGen.setBoldItalicFontType(CoreFont.TIMES_BOLD_ITALIC, 12.0F);
        mPdfGen.setTableHeaderFontType(CoreFont.HELVETICA_BOLD, 10.0F);
        mPdfGen.setTableNormalFontType(CoreFont.HELVETICA, 9.0F);
        mPdfGen.setPageIndent(LEFT_MARGIN_SPACING);

        String ver = new SSS_Utils(null, mContext).getAppVersion();
        String formatValue = String.format(mContext.getResources().getString(R.string.report_week_ending_string),
                reportData.getDayString(), ver);
        mPdfGen.setCenteredLabelValueTextLine(mContext.getResources().getString(R.string.dn_report_title_label),
                formatValue, false);

        int[] labels = {R.string.report_patient_name_label, R.string.report_patient_id_label,
                R.string.report_patient_phone_label};
        String[] values = {rPatient.getFullName(), Long.toString(rPatient.getId()), rPatient.getPhone()};

        int[] cgLabels = {R.string.report_caregiver_name_label, R.string.report_caregiver_id_label,
                R.string.report_caregiver_phone_label};
        String[] cgValues = {rCaregiver.getFullName(), Long.toString(rCaregiver.getId()) + " (code "
                + Long.toString(rCaregiver.getCaregiverCode()) + ")", rCaregiver.getPhone()};

        mPdfGen.createComplexHeader(labels, values, cgLabels, cgValues);
    }

    /**
     * The generated report; valid after generatePdfReport.
     */
    public File getReportFile() {
        return mPdfGen.getPdfReport();
    }
}
