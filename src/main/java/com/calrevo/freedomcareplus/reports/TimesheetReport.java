/*
 * Builds a landscape PDF timesheet for one week of a caregiver's visits with a patient and stores
 * it in the app's private files directory. generatePdfReport drives the whole sequence through one
 * PdfGenerator held in mPdfGen: title header, daily visit table with GPS colouring and a risk
 * score, an office-specific accuracy statement, signature images, on-time and clock-in/out
 * percentages, optional photos and the office contact block. The generator calls are made in page
 * order, so reordering them changes the layout. Any exception after the generator is created
 * discards the PDF and is rethrown; success closes it. getReportFile needs generatePdfReport to
 * have run first, because mPdfGen stays null until then.
 */
package com.calrevo.freedomcareplus.reports;

import android.content.Context;
import android.content.res.Resources;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.database.TimesheetRecord;
import com.calrevo.freedomcareplus.database.VisitRecord;
import com.calrevo.freedomcareplus.utils.SSSDateUtils;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.Point;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * Generates the weekly timesheet PDF report.
 */
public class TimesheetReport {
    private static final int REPORT_OUTPUT_TYPE_VIEW = 0;
    private static final int REPORT_OUTPUT_TYPE_EMAIL = 1;
    private static final int REPORT_OUTPUT_TYPE_FILE = 2;

    /**
     * Page indent handed to setPageIndent in the title setup. It is also the gap added after the
     * two-photo box when the x position of the company info block is worked out.
     */
    private static final float LEFT_MARGIN_SPACING = 10.0F;

    // Number of milliseconds in an hour
    private static final float MS_IN_HOUR = 60.0f * 60.0f * 1000.0f;

    /**
     * Equals 86,400,000 ms. Any visit whose scheduled end minus scheduled start reaches it turns
     * on the 13-hour daily cap and fills the summary row texts.
     */
    private static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000L;

    // Photo box size
    private static final float PHOTO_HEIGHT = 150.0F;
    private static final float PHOTO_WIDTH = 300.0F;

    /**
     * Separator in the summary row texts and the placeholder text of empty am cells.
     */
    public static final String SPACE = " ";

    /**
     * Appended to the caregiver ID to name the output file, so caregiver ID 42 gives
     * "42_report.pdf".
     */
    public static final String REPORT_FILE_POSTFIX = "_report.pdf";

    // Cell colors (RGB)
    private static final int RGB_BLACK = 0;
    private static final int RGB_WHITE = 16777215;
    /**
     * Background of the header row cells.
     */
    private static final int RGB_HIGHLIGHTED = 11393254;
    /**
     * Text colour for an OutOfRange GPS result in getGPSColor, and fill of the out-of-range key
     * cells.
     */
    private static final int RGB_RED = 16711680;
    /**
     * Text colour for an InRange GPS result, and fill of the in-range key cells.
     */
    private static final int RGB_GREEN = 32768;
    /**
     * Text colour for an UnknownRange GPS result, and colour of the insufficient-info line under
     * the table.
     */
    private static final int RGB_ALERT_COLOR = 14329120;

    /** Logging tag. */
    private static final String TAG = "TimesheetReport";
    /**
     * Source of resources, the files directory and the database helper.
     */
    private Context mContext;
    /**
     * Created once per instance and used only to look up the patient and caregiver records.
     */
    private DatabaseHelper db;
    private boolean mUseTask;

    /**
     * Replaced on each generatePdfReport call; getReportFile reads whatever the last call left
     * here.
     */
    private PdfGenerator mPdfGen;

    public TimesheetReport(Context context, boolean useTask) {
        mContext = context;
        mUseTask = useTask;
        // The helper is built from the same context, so it exists before any report is generated.
        db = new DatabaseHelper(mContext);
    }

    /**
     * Return boolean indicating if given file path mentions an existing file.
     * 
     * @param path File path.
     * @return True if path is not null and if path mentions an existing file.
     */
    private boolean notNullExists(final String path) {
        // A null path counts as missing, so the photo getters of the record can be passed straight
        // in.
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // Only existence is checked; a file that is present but not a usable JPEG still returns
        // true.
        return file.exists();
    }

    /**
     * Generates a PDF report.
     * 
     * @param currentWeekSelected - selected week
     */
    public void generatePdfReport(TimesheetRecord currentWeekSelected) throws Exception {
        // The name depends only on the caregiver ID, so every report for the same caregiver uses
        // the same path.
        String fileName = currentWeekSelected.getCaregiverId() + REPORT_FILE_POSTFIX;

        // The app-private files directory of the application context, so no external storage
        // access is involved.
        String path = mContext.getApplicationContext().getFilesDir().getAbsolutePath()
                + File.separator + fileName;

        // Make a reference to PdfGenerator
        mPdfGen = new PdfGenerator(mContext, path, false);
        // Everything drawn after the generator exists runs inside this try. On any exception
        // discardPdf is called instead of closePdf, and the exception goes on to the caller.
        try {

        // Get patient and caregiver data field
        PersonRecord rPatient = db.getPatient(currentWeekSelected.getPatientId());
        // Both records are dereferenced in setupPdfReportTitle, so a lookup that returns null ends
        // the report through the catch below.
        PersonRecord rCaregiver = db.getCaregiver(currentWeekSelected.getCaregiverId());

        // Must come first: it sets orientation, fonts and indent, which the table and the later
        // sections are drawn with.
        setupPdfReportTitle(currentWeekSelected, rCaregiver, rPatient);

        // Create the timesheet table
        this.createTimesheetTable(currentWeekSelected);

        // Accuracy confirmation statement of patient and caregiver and it comes after grid and
        // before signature images
        Font font = mPdfGen.createFont(CoreFont.TIMES_ITALIC, 7.0F);

        // The office ID picks the statement resource. "10465" and every unlisted ID get the same
        // default statement.
        String confirmStateMent;

        if (MyApplication.getOfficeID().equals("7211"))
            confirmStateMent = mContext.getResources()
                    .getString(R.string.accuracy_confirmation_statement_nv);
        else if (MyApplication.getOfficeID().equals("6668"))
            confirmStateMent = mContext.getResources()
                    .getString(R.string.accuracy_confirmation_statement_pa);
        else if (MyApplication.getOfficeID().equals("10465"))
            confirmStateMent = mContext.getResources()
                    .getString(R.string.accuracy_confirmation_statement);
        else if (MyApplication.getOfficeID().equals("1018"))
            confirmStateMent = mContext.getResources()
                    .getString(R.string.accuracy_confirmation_statement_ny);

        else
            confirmStateMent = mContext.getResources()
                    .getString(R.string.accuracy_confirmation_statement);

        // For office "1018" the statement is split on each dash-space and every item is drawn as
        // its own wrapped line. For example, "Intro- A- B" becomes the lines "Intro", "- A" and "-
        // B".
        if (MyApplication.getOfficeID().equals("1018")) {
            String delim = "- "; // Each dash-space starts a new item of the statement
            String[] statementArray = confirmStateMent.split(delim);
            for (String s : statementArray) {
                // How far to pull the next line up after this item. The first item gets 3, middle
                // items 4 and the last item 0. A statement with no delimiter is both first and
                // last and ends at 3, because the first-item branch is checked second.
                int reduceSpace = 0;

                // Matching is by content, so an item that repeats the text of the last item also
                // gets 0.
                if (s.equals(statementArray[statementArray.length - 1])) {
                    reduceSpace = 0;
                } else {
                    reduceSpace = 4;
                }

                if (!(s.equals(statementArray[0]))) {
                    // split drops the delimiter, so it is put back on every item after the first.
                    s = "" + "- " + s;
                } else
                    reduceSpace = 3;
                mPdfGen.setWrappedValueTextLine(null, s, 0, font);
                // Tightens the gap between items so the list reads as one block.
                mPdfGen.reduceCurrentLinePosition(reduceSpace);
            }
        } else {
            // Every other office draws the whole statement as one wrapped block.
            mPdfGen.setWrappedValueTextLine(null, confirmStateMent, 0, font);
        }

        // add signature Images

        Point below_Y = mPdfGen.setLabeledJpgImagesFromFilePath(
                R.string.report_patient_signature_label, currentWeekSelected.getPatientSignature(),
                R.string.report_caregiver_signature_label,
                currentWeekSelected.getCaregiverSignature(), 235f, 80f, false);

        // Calculating Percentages and put them in below_Y
        int totalvisits = 0;
        // Integer percentages; they stay 0 when there are no visits.
        int ontimePercnt = 0;
        int clockedinoutPercnt = 0;
        int Ontimevisit = 0;
        // Count of visits treated as both clocked in and clocked out.
        int inandout = 0;

        // A record with a single visit scores only that visit. Otherwise every visit in the list
        // is scored, including visits the table leaves out because they are not included.
        if (currentWeekSelected.getVisit() == null) /*
                                                     * Without a single visit, the record
                                                     * carries a visit list
                                                     */{
            totalvisits = currentWeekSelected.getVisitList().size();
            for (VisitRecord visitrecord : currentWeekSelected.getVisitList()) {
                // A list visit counts as clocked in/out when its out confirmation is non-null and
                // it is either the week's clock-out visit or has confirmation type "Punch".
                if ((visitrecord.getConfirmationTypeOut() != null)
                        && (visitrecord.getId() == currentWeekSelected.getClockOutVisitId() || visitrecord
                                .getConfirmationTypeOut().equals("Punch"))) {
                    inandout += 1;
                }

                // Both schedule differences are divided by 60000 to get minutes. Any value at or
                // below LateThresholdInMinutes passes, including negative ones. For example, a
                // start difference of 300000 ms is 5 minutes and passes with a threshold of 5.
                if ((visitrecord.diffVisitWithScheduleStart() / 60000) <= MyApplication.LateThresholdInMinutes
                        && (visitrecord.diffVisitWithScheduleEnd() / 60000) <= MyApplication.LateThresholdInMinutes) {
                    Ontimevisit += 1;
                }
            }
        } else {
            if (currentWeekSelected.getVisit().getClockInGPS() != VisitRecord.NULL_STRING) {
                inandout += 1;
            }
            // The single visit is the only visit scored, so each percentage comes out as 0 or 100.
            totalvisits = 1;
            if ((currentWeekSelected.getVisit().diffVisitWithScheduleStart() / 60000) <= MyApplication.LateThresholdInMinutes
                    && (currentWeekSelected.getVisit().diffVisitWithScheduleEnd() / 60000) <= MyApplication.LateThresholdInMinutes) {
                Ontimevisit += 1;
            }
        }

        // Guards the division against an empty visit list.
        if (totalvisits > 0) {
            // Truncated, not rounded: 2 on-time visits of 3 gives 66.67, stored as 66; 3 of 4
            // gives 75.
            ontimePercnt = (int) ((float) Ontimevisit / (float) totalvisits * 100);
            clockedinoutPercnt = (int) ((float) inandout / (float) totalvisits * 100);
        }

        // Drawn at the point returned by the signature call, so the percentages move with the
        // signature block.
        mPdfGen.putPercentages(below_Y, ontimePercnt, clockedinoutPercnt);

        // Test photos and ensure their existence (if either exists we try to print a photo
        // box.
        float below_Y_photos = 0;

        // setup patient photo and caregiver photo if exists
        if (notNullExists(currentWeekSelected.getPatientPhoto())
                && (notNullExists(currentWeekSelected.getCaregiverPhoto()))) {
            // Attempt to print photo box (since both photos exist)
            Point point = mPdfGen.setLabeledJpgImages(R.string.report_patient_photo_label,
                    currentWeekSelected.getPatientPhoto(), R.string.report_caregiver_photo_label,
                    currentWeekSelected.getCaregiverPhoto(), 40f, 300, 150);
            // With both photos, the company block starts at the x of the returned point plus the
            // 10-point left margin spacing.
            below_Y_photos = point.getX() + LEFT_MARGIN_SPACING;
        } else if (notNullExists(currentWeekSelected.getPatientPhoto())) {
            // Patient exists so print it
            Point point = mPdfGen.setLabeledJpgImage(R.string.report_patient_photo_label,
                    currentWeekSelected.getPatientPhoto(), 300, 150);
            // With a single photo, the offset is 50 instead of 10.
            below_Y_photos = point.getX() + 50f;
        } else if (notNullExists(currentWeekSelected.getCaregiverPhoto())) {
            // Caregiver exists so print it
            Point point = mPdfGen.setLabeledJpgImage(R.string.report_caregiver_photo_label,
                    currentWeekSelected.getCaregiverPhoto(), 300, 150);
            // Same offset as the patient-only case.
            below_Y_photos = point.getX() + 50f;
        } else
            below_Y_photos = 200f;

        // Case provider information
        String officeID = MyApplication.getOfficeID();

        // The order of these five labels (name, address, phone, fax, email) must match the order
        // of the values returned by getCompanyInfoValues.
        int[] infoLabels = { com.calrevo.freedomcareplus.R.string.report_company_name_label,
                com.calrevo.freedomcareplus.R.string.report_company_address_label,
                com.calrevo.freedomcareplus.R.string.report_company_phone_label,
                com.calrevo.freedomcareplus.R.string.report_company_fax_label,
                com.calrevo.freedomcareplus.R.string.report_company_email_label, };

        // set case provider information based on office account
        int[] infoValues = getCompanyInfoValues(officeID);

        // add case provider information and borders
        mPdfGen.putCompanyInfo(infoLabels, infoValues, below_Y_photos, null, true);

        // Drawn after all content.
        mPdfGen.drawBorder();
        } catch (Exception e) {
            // Called in place of closePdf, so a partly drawn report is not closed as a finished
            // one.
            mPdfGen.discardPdf();
            throw e;
        }
        // Reached only when no exception was thrown.
        mPdfGen.closePdf();
    }

    /**
     * The office's contact block of the report's company info; the daily notes report uses it too.
     */
    static int[] getCompanyInfoValues(String officeID) {
        // Exact string match on the office ID. Each branch returns five string resource IDs in
        // label order and shares the common company name. Any unlisted ID gets the default block.
        // A null officeID throws NullPointerException at the first equals.
        int[] infoValues;
        if (officeID.equals("11683")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_indiana_company_address_value,
                    R.string.report_indiana_company_phone_value,
                    R.string.report_indiana_company_fax_value,
                    R.string.report_indiana_company_email_value };
        } else if (officeID.equals("11881")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_georgia_company_address_value,
                    R.string.report_georgia_company_phone_value,
                    R.string.report_georgia_company_fax_value,
                    R.string.report_georgia_company_email_value };
        } else if (officeID.equals("12937")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_connecticut_company_address_value,
                    R.string.report_connecticut_company_phone_value,
                    R.string.report_connecticut_company_fax_value,
                    R.string.report_connecticut_company_email_value };
        } else if (officeID.equals("6668")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_pennsylvania_company_address_value,
                    R.string.report_pennsylvania_company_phone_value,
                    R.string.report_pennsylvania_company_fax_value,
                    R.string.report_pennsylvania_company_email_value };
        } else if (officeID.equals("5902")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_missouri_company_address_value,
                    R.string.report_missouri_company_phone_value,
                    R.string.report_missouri_company_fax_value,
                    R.string.report_missouri_company_email_value };
        } else if (officeID.equals("7211")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_nevada_company_address_value,
                    R.string.report_nevada_company_phone_value,
                    R.string.report_nevada_company_fax_value,
                    R.string.report_nevada_company_email_value };
        } else if (officeID.equals("10465")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_arizona_company_address_value,
                    R.string.report_arizona_company_phone_value,
                    R.string.report_arizona_company_fax_value,
                    R.string.report_arizona_company_email_value };
        } else if (officeID.equals("12970")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_colorado_company_address_value,
                    R.string.report_colorado_company_phone_value,
                    R.string.report_colorado_company_fax_value,
                    R.string.report_colorado_company_email_value };
        } else if (officeID.equals("13366")) {
            infoValues = new int[] { R.string.report_company_name_value,
                    R.string.report_oregon_company_address_value,
                    R.string.report_oregon_company_phone_value,
                    R.string.report_oregon_company_fax_value,
                    R.string.report_oregon_company_email_value };
        } else {
            infoValues = new int[] {
                    com.calrevo.freedomcareplus.R.string.report_company_name_value,
                    com.calrevo.freedomcareplus.R.string.report_company_address_value,
                    com.calrevo.freedomcareplus.R.string.report_company_phone_value,
                    com.calrevo.freedomcareplus.R.string.report_company_fax_value,
                    com.calrevo.freedomcareplus.R.string.report_company_email_value };
        }
        return infoValues;
    }

    /*
     * Returns color for entry cell.
     * 
     * @param string from GPS validation response.
     * 
     * @return complete color of entry cell.
     */
    private int getGPSColor(final String response) {
        // Colours the start and end time text by GPS result. Null or any string other than the
        // three listed gives black.
        if (response != null) {
            if (response.equals("UnknownRange")) {
                return RGB_ALERT_COLOR;
            } else if (response.equals("OutOfRange")) {
                return RGB_RED;
            } else if (response.equals("InRange")) {
                return RGB_GREEN;
            }
        }
        return RGB_BLACK;
    }

    /*
     * Generates the weekly timesheet table.
     * 
     * @param currentWeekSelected used to extract all visit information for the week.
     */
    private void createTimesheetTable(final TimesheetRecord currentWeekSelected) throws Exception {
        final Resources res = mContext.getResources();
        // Locale.US keeps the date and time patterns fixed regardless of device language, for
        // example 02:05 PM.
        final SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        final SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a", Locale.US);

        final String tableHeaderTitles[] = res.getStringArray(R.array.report_table_column_labels);

        // Indexed by Calendar.DAY_OF_WEEK like the arrays below. The names follow the device's
        // default locale, unlike the dates and times.
        final String weekdayStrings[] = DateFormatSymbols.getInstance().getWeekdays();

        // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so slot 0
        // stays unused and both arrays must keep a size of 8. Each day keeps its first included
        // visit in am and its second in pm; the hours of any later visit on that day are added
        // to the day total.
        VisitRecord am[] = { null, null, null, null, null, null, null, null }, pm[] = { null,
                null, null, null, null, null, null, null }; // First and second visit per weekday
        // Hours of a day's third and later included visits, added to that day's total but shown in
        // no cell.
        float[] extraHours = new float[8];

        List<VisitRecord> listOfVisitRecords = currentWeekSelected.getVisitList();

        // A null list means single-visit mode. The one visit is wrapped in a list so the loop
        // below works the same way, and the flag still changes which days, summary texts and
        // totals are drawn.
        boolean isVisitListNull = listOfVisitRecords == null;

        if (isVisitListNull) {
            listOfVisitRecords = new ArrayList<VisitRecord>();
            // If getVisit is also null, the loop throws NullPointerException at the first visit.
            listOfVisitRecords.add(currentWeekSelected.getVisit());
        }

        int gpsChecks = 0;
        int gpsFailures = 0;

        final Calendar calDate = Calendar.getInstance();

        boolean foundLongShift = false;

        for (VisitRecord tmpVisit : listOfVisitRecords) {
            // Checked before the included test, so an excluded visit with a long schedule still
            // turns on the 13-hour cap.
            if (tmpVisit.getScheduleEndTime() - tmpVisit.getScheduleStartTime() >= ONE_DAY_IN_MS) {
                foundLongShift = true;
            }

            if (!tmpVisit.isIncluded()) {
                continue;
            }

            // The weekday comes from the actual visit start, so a visit crossing midnight is filed
            // under the day it began.
            calDate.setTimeInMillis(tmpVisit.getVisitStartTime());
            final int visitDayOfWeek = calDate.get(Calendar.DAY_OF_WEEK);

            // With three included Monday visits, the first goes to am[2], the second to pm[2], and
            // the hours of the third are added to extraHours[2].
            if (am[visitDayOfWeek] == null)
                am[visitDayOfWeek] = tmpVisit;
            else if (pm[visitDayOfWeek] == null)
                pm[visitDayOfWeek] = tmpVisit;
            else
                extraHours[visitDayOfWeek] += SSSDateUtils.getDiffInMS(tmpVisit.getVisitStartTime(),
                        tmpVisit.getVisitEndTime()) / MS_IN_HOUR;

            // Only included visits are checked. Each of clock-in and clock-out with OutOfRange or
            // UnknownRange counts as one failure.
            if (tmpVisit.getClockInGPS() != null
                    && (tmpVisit.getClockInGPS().equals("OutOfRange") || tmpVisit
                            .getClockInGPS().equals("UnknownRange"))) {
                gpsFailures++;
            }

            if (tmpVisit.getClockOutGPS() != null
                    && (tmpVisit.getClockOutGPS().equals("OutOfRange") || tmpVisit
                            .getClockOutGPS().equals("UnknownRange"))) {
                gpsFailures++;
            }
            // Two checks per included visit, so 5 visits with 3 failures give 3/10, which is 30%.
            gpsChecks = gpsChecks + 2;
        }

        // With no included visits both counts are 0. The float division gives NaN and the int cast
        // turns it into 0.
        int riskPercentage = (int) (((float) gpsFailures / (float) gpsChecks) * 100);
        List<List<Cell>> tableData = new ArrayList<List<Cell>>();

        /*
         * Adds table header labels into first row.
         */
        List<Cell> row = new ArrayList<Cell>();
        // One header cell per string in the column label array. Data rows have nine cells
        // (weekday, date, three am, three pm, day total), so the array has to describe those
        // columns.
        for (int column = 0; column < tableHeaderTitles.length; column++) {
            Cell cell = mPdfGen.createCell(tableHeaderTitles[column], mPdfGen.getTableHeaderFont(),
                    RGB_BLACK, RGB_HIGHLIGHTED, 983040, 1, 0.0F, 1048576);
            row.add(cell);
        }
        tableData.add(row);

        /*
         * Sets date of report to report start date (week starting date) and information into table
         */
        calDate.setTimeInMillis(currentWeekSelected.getWeekEnding());
        // Starting six days before the week ending and looping while not past it covers seven days
        // inclusive; a week ending on a Saturday runs Sunday through that Saturday.
        calDate.add(Calendar.DATE, -6); // Go back 6 days
        // Sum of the capped, unrounded daily totals. It can differ slightly from the sum of the
        // one-decimal values shown in the rows.
        float totalHoursPerWeekPerCaregiver = 0f;

        while (calDate.getTimeInMillis() <= currentWeekSelected.getWeekEnding()) { // end when iterate
                                                                             // to report end
            row = new ArrayList<Cell>();

            // Looked up again from the calendar so the visit arrays and weekday names use the same
            // DAY_OF_WEEK index.
            int weekday = calDate.get(Calendar.DAY_OF_WEEK);

            /*
             * for a single visit, days without a visit are skipped. for a visit list, empty days
             * are also displayed
             */
            if (isVisitListNull && am[weekday] == null && pm[weekday] == null) {
                // Single-visit mode prints only the days that hold a visit; list mode prints all
                // seven days.
                calDate.add(Calendar.DATE, 1);
                continue;
            }

            // Weekday name and date cells start every printed row.
            Cell cell = mPdfGen.createCell(weekdayStrings[weekday], mPdfGen.getTableFont(), RGB_BLACK,
                    RGB_WHITE, 983040, 1, 0.0F, 1048576);
            row.add(cell);
            cell = mPdfGen.createCell(sdfDate.format(calDate.getTime()), mPdfGen.getTableFont(),
                    RGB_BLACK, RGB_WHITE, 983040, 1, 0.0F, 1048576);
            row.add(cell);

            float totalHoursPerDayPerCaregiver = 0f;
            // am visit information
            if (am[weekday] == null) // By default these cells have a fixed white background
            {
                // An empty am slot fills its three columns with SPACE so the row keeps nine cells.
                for (int index = 0; index < 3; index++) {
                    cell = mPdfGen.createCell(SPACE, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE,
                            983040, 1, 0.0F, 1048576);
                    row.add(cell);
                }
            } else {
                // Start and end times are coloured by the clock-in and clock-out GPS results of
                // the visit.
                cell = mPdfGen.createCell(sdfTime.format(new Date(am[weekday].getVisitStartTime())),
                        mPdfGen.getTableFont(), getGPSColor(am[weekday].getClockInGPS()),
                        RGB_WHITE, 983040, 1, 0.0F, 1048576);
                row.add(cell);
                cell = mPdfGen.createCell(sdfTime.format(new Date(am[weekday].getVisitEndTime())),
                        mPdfGen.getTableFont(), getGPSColor(am[weekday].getClockOutGPS()),
                        RGB_WHITE, 983040, 1, 0.0F, 1048576);
                row.add(cell);

                final long startTime = am[weekday].getVisitStartTime();
                final long endTime = am[weekday].getVisitEndTime();
                // One decimal place: 9,000,000 ms divided by 3,600,000 is 2.5 and prints as "2.5".
                // The separator follows the default locale.
                final String rangeString = String.format("%.1f", (SSSDateUtils.getDiffInMS(startTime, endTime)
                        / MS_IN_HOUR));
                cell = mPdfGen.createCell(rangeString, mPdfGen.getTableFont(),
                        RGB_BLACK, RGB_WHITE, 983040, 1, 0.0F, 1048576);
                row.add(cell);
                // The unrounded hours go into the day total, so the total is not a sum of the
                // printed values.
                totalHoursPerDayPerCaregiver += (SSSDateUtils.getDiffInMS(startTime, endTime) / MS_IN_HOUR);
            }

            // pm visit information
            if (pm[weekday] == null) {
                // An empty pm slot fills its three columns with null-text cells.
                for (int index = 0; index < 3; index++) {
                    cell = mPdfGen.createCell(null, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE,
                            983040, 1, 0.0F, 1048576);
                    row.add(cell);
                }
            } else {
                // Same layout and colouring as the am slot.
                cell = mPdfGen.createCell(sdfTime.format(new Date(pm[weekday].getVisitStartTime())),
                        mPdfGen.getTableFont(), getGPSColor(pm[weekday].getClockInGPS()),
                        RGB_WHITE, 983040, 1, 0.0F, 1048576);
                row.add(cell);
                cell = mPdfGen.createCell(sdfTime.format(new Date(pm[weekday].getVisitEndTime())),
                        mPdfGen.getTableFont(), getGPSColor(pm[weekday].getClockOutGPS()),
                        RGB_WHITE, 983040, 1, 0.0F, 1048576);
                row.add(cell);

                final long startTime = pm[weekday].getVisitStartTime();
                final long endTime = pm[weekday].getVisitEndTime();
                final String rangeString = String.format("%.1f", (SSSDateUtils.getDiffInMS(startTime, endTime)
                        / MS_IN_HOUR));
                cell = mPdfGen.createCell(rangeString, mPdfGen.getTableFont(),
                        RGB_BLACK, RGB_WHITE, 983040, 1, 0.0F, 1048576);
                row.add(cell);
                totalHoursPerDayPerCaregiver += (SSSDateUtils.getDiffInMS(startTime, endTime) / MS_IN_HOUR);
            }

            // Day total is the am hours, plus the pm hours, plus the hours of any further visits
            // that day.
            totalHoursPerDayPerCaregiver += extraHours[weekday];
            // Cap daily hours at 13 when a scheduled shift spans a full day or more
            if (foundLongShift && totalHoursPerDayPerCaregiver > 13.0) {
                // The cap applies to every day once any visit of the week had a long schedule. A
                // 15.2-hour day then prints 13.0 and adds 13 to the weekly total.
                totalHoursPerDayPerCaregiver = 13.0f;
            }

            // total hours per day visits
            if (totalHoursPerDayPerCaregiver > 0f) {
                // Days with no hours get an empty total cell instead of "0.0".
                cell = mPdfGen.createCell(String.format("%.1f", totalHoursPerDayPerCaregiver), mPdfGen
                        .getTableFont(), RGB_BLACK, RGB_WHITE, 983040, 1, 0.0F, 1048576);
            } else {
                cell = mPdfGen.createCell(null, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE,
                        983040, 1, 0.0F, 1048576);
            }

            row.add(cell);

            totalHoursPerWeekPerCaregiver += totalHoursPerDayPerCaregiver;
            tableData.add(row);
            // Moves one calendar day forward until the date passes the week ending.
            calDate.add(Calendar.DATE, 1); // Iterate day by day
        } // while

        /*
         * Summary row below the visits
         */
        String FiveText = res.getString(R.string.report_all_caps_yes);
        // FiveText holds the yes string and NineText the no string; the single-visit texts below
        // append one of them.
        String NineText = res.getString(R.string.report_all_caps_no);
        String oneText;
        String twoText;
        String fiveText;

        // The summary texts are filled only when a long shift was found; otherwise all three cells
        // are empty.
        if (foundLongShift) {
            int daysOver13;
            daysOver13 = currentWeekSelected.getDaysOver13Hours();

            if (isVisitListNull) {
                // The single-visit label differs, but both modes append the days-over-13-hours
                // count.
                oneText = res.getString(R.string.report_hour_13_label_onevisit) + SPACE
                        + daysOver13;
            } else {
                oneText = res.getString(R.string.report_hour_13_label) + SPACE + daysOver13;
            }

            if (isVisitListNull) {
                int daysWithoutBreak = currentWeekSelected.getDaysWithoutBreak();
                twoText = res.getString(R.string.report_days_without_break_label_onevisit);
                // A positive count appends the no string, zero appends the yes string; the on-call
                // text below does the reverse.
                if (daysWithoutBreak > 0) {
                    twoText = twoText + SPACE + NineText;
                } else {
                    twoText = twoText + SPACE + FiveText;
                }
            } else {
                // List mode shows the count itself.
                twoText = res.getString(R.string.report_days_without_break_label) + SPACE
                        + currentWeekSelected.getDaysWithoutBreak();
            }

            if (isVisitListNull) {
                int daysOnCall = currentWeekSelected.getDaysOnCall();
                fiveText = res.getString(R.string.report_days_on_call_label_onevisit);
                if (daysOnCall > 0) {
                    // A positive on-call count appends yes, otherwise no.
                    fiveText = fiveText + SPACE + FiveText;
                } else {
                    fiveText = fiveText + SPACE + NineText;
                }
            } else {
                // List mode shows the on-call count itself.
                fiveText = res.getString(R.string.report_days_on_call_label) + SPACE
                        + currentWeekSelected.getDaysOnCall();
            }
        } else {
            oneText = null;
            twoText = null;
            fiveText = null;
        }

        // Each of the three summary texts is followed by an empty cell.
        row = new ArrayList<Cell>();
        Cell cell = mPdfGen.createCell(oneText, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                2, 0.0F, 1048576);
        row.add(cell);
        cell = mPdfGen.createCell(null, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                1, 0.0F, 1048576);
        row.add(cell);
        cell = mPdfGen.createCell(twoText, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                2, 0.0F, 1048576);
        row.add(cell);
        cell = mPdfGen.createCell(null, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                1, 0.0F, 1048576);
        row.add(cell);
        cell = mPdfGen.createCell(fiveText, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                2, 0.0F, 1048576);
        row.add(cell);
        cell = mPdfGen.createCell(null, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                1, 0.0F, 1048576);
        row.add(cell);

        // Only list mode adds an empty cell, the grand total label and the weekly total;
        // single-visit mode ends the row after the six summary cells.
        if (!isVisitListNull) {
            cell = mPdfGen.createCell(null, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE, 65536,
                    1, 0.0F, 1048576);
            row.add(cell);
            final String grandTotal = mContext.getResources()
                    .getString(R.string.report_grand_total_label);
            cell = mPdfGen.createCell(grandTotal, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE,
                    65536, 1, 0.0F, 1048576);
            row.add(cell);
            final String rangeString = String.format("%.1f", totalHoursPerWeekPerCaregiver);
            // The weekly total is drawn in the header font so it stands out from the daily values.
            cell = mPdfGen.createCell(rangeString, mPdfGen.getTableHeaderFont(), RGB_BLACK,
                    RGB_WHITE, 983040, 1, 0.0F, 1048576);
            row.add(cell);
        }

        tableData.add(row);

        /*
         * Key row: GPS range legend followed by the risk score label and value
         */
        row = new ArrayList<Cell>();

        // Shared by the key cells and the insufficient-info line drawn after the table.
        final Font font = mPdfGen.createFont(CoreFont.HELVETICA, 9.0F);

        final String inRangeString = res.getString(R.string.report_key_in_range_text);
        // The key text is a format string filled with GPSLocationLimit.
        final String formattedInRangeString = String.format(inRangeString,
                MyApplication.GPSLocationLimit);

        // Each range's text cell is followed by two empty cells in the same colour.
        cell = mPdfGen.createKeyCell(formattedInRangeString, font, RGB_GREEN, 3);
        row.add(cell);
        cell = mPdfGen.createKeyCell(null, font, RGB_GREEN, 1);
        row.add(cell);
        cell = mPdfGen.createKeyCell(null, font, RGB_GREEN, 1);
        row.add(cell);

        final String outRangeString = res.getString(R.string.report_key_out_range_text);
        final String formattedOutRangeString = String.format(outRangeString,
                MyApplication.GPSLocationLimit);

        cell = mPdfGen.createKeyCell(formattedOutRangeString, font, RGB_RED, 3);
        row.add(cell);
        cell = mPdfGen.createKeyCell(null, font, RGB_RED, 1);
        row.add(cell);
        cell = mPdfGen.createKeyCell(null, font, RGB_RED, 1);
        row.add(cell);

        final String riskScoreLabel = res.getString(R.string.report_risk_score_label);
        // The risk label and value end the key row.
        cell = mPdfGen.createCell(riskScoreLabel, mPdfGen.getTableFont(), RGB_BLACK, RGB_WHITE,
                0, 1, 0.0F, 1048576);
        row.add(cell);

        // set risk score percentage text color by risk level
        int riskRGBColor = mPdfGen.getRiskColor(riskPercentage);

        // Prints the truncated percentage with a percent sign, for example "30%".
        final String riskScorePercentage = String.format("%d%%", riskPercentage);

        cell = mPdfGen.createCell(riskScorePercentage, mPdfGen.getTableFont(), riskRGBColor,
                RGB_WHITE, 0, 1, 0.0F, 1048576);
        row.add(cell);

        tableData.add(row);

        // Draws every row at once, so all rows have to be built before this call.
        mPdfGen.createTable(tableData, true, false);

        /*
         * add the last line
         */
        mPdfGen.reduceCurrentLinePosition(2);
        // Drawn after the table once the line position has been pulled up by 2.
        String keyinsufficientStr = mContext.getResources().getString(
                R.string.report_key_insufficient_info);
        mPdfGen.setTextLineWithFontAndColor(font, RGB_ALERT_COLOR, keyinsufficientStr);

    } // createTimesheetTable()

    /**
     * Setup PdfGenerator to print the report title section
     * 
     * @param currentWeekSelected - content in report will come from it
     * @param rCaregiver - caregiver details
     * @param rPatient - patient details
     */
    private void setupPdfReportTitle(final TimesheetRecord currentWeekSelected,
            final PersonRecord rCaregiver, final PersonRecord rPatient) throws Exception {
        // Fundamental report parameters
        mPdfGen.setPageOrientation(Letter.LANDSCAPE);
        // Fonts set here are used by the title, header and table calls that follow.
        mPdfGen.setNormalFontType(CoreFont.HELVETICA, 10.0F);
        mPdfGen.setBoldFontType(CoreFont.HELVETICA_BOLD, 10.0F);
        mPdfGen.setBoldItalicFontType(CoreFont.TIMES_BOLD_ITALIC, 12.0F);
        mPdfGen.setTableHeaderFontType(CoreFont.HELVETICA_BOLD, 10.0F);
        mPdfGen.setTableNormalFontType(CoreFont.HELVETICA, 9.0F);
        // Same left margin value used when placing the company block after two photos.
        mPdfGen.setPageIndent(LEFT_MARGIN_SPACING);

        // Center title
        final String formatLabel = mContext.getResources().getString(
                R.string.report_week_ending_label);
        final String formatPattern = mContext.getResources().getString(
                R.string.report_week_ending_string);

        SSS_Utils utils = new SSS_Utils(null, mContext);
        // The app version goes into the title next to the week ending date.
        String ver = utils.getAppVersion();

        // The pattern takes two arguments in this order: the week ending string, then the version.
        final String formatValue = String.format(formatPattern,
                currentWeekSelected.getWeekEndingString(), ver);
        mPdfGen.setCenteredLabelValueTextLine(formatLabel, formatValue, false);

        // Setup labels to add to column headers for PDF report
        int[] labels = { R.string.report_patient_name_label, R.string.report_patient_id_label,
                R.string.report_patient_phone_label };
        // Filled in the same order as labels: name, ID, phone.
        String values[] = new String[3];

        // Setup report contents

        values[0] = rPatient.getFullName();
        values[1] = Long.toString(rPatient.getId());
        values[2] = rPatient.getPhone();

        int[] ccDesignLabels = { R.string.report_caregiver_name_label,
                R.string.report_caregiver_id_label, R.string.report_caregiver_phone_label };

        String[] ccDesignValues = new String[3];

        ccDesignValues[0] = rCaregiver.getFullName();
        // Combines ID and caregiver code, so ID 42 with code 7 prints "42 (code 7)".
        ccDesignValues[1] = Long.toString(rCaregiver.getId()) + " (code "
                + Long.toString(rCaregiver.getCaregiverCode()) + ")";
        ccDesignValues[2] = rCaregiver.getPhone();

        // Create a complex header
        mPdfGen.createComplexHeader(labels, values, ccDesignLabels, ccDesignValues);
    }

    /**
     * Return reference to generated report file
     * 
     * @return the generated PDF report file
     */
    public File getReportFile() {
        // Throws NullPointerException if generatePdfReport has not been called on this instance.
        return mPdfGen.getPdfReport();
    }
}
