package com.calrevo.freedomcareplus.reports;

import android.content.Context;

import com.calrevo.freedomcareplus.Activities.InstaFundSignatureActivity;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.server.FCInstaPayVisit;
import com.calrevo.freedomcareplus.utils.SSS_Utils;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.Point;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InstaFundReport {
    public static final String REPORT_FILE_POSTFIX = "_instafund_report.pdf";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which is computed in int arithmetic and fits without
     * overflow.
     */
    private static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
    private static final float MS_IN_HOUR = 60 * 60 * 1000.0F;
    public  static final String SPACE = " ";
    // columns width for the table
    private static final int[] COLUMN_WIDTHS = {80, 120, 120, 0, 0};

    // PdfGenerator is used for actual PDF file generation
    private PdfGenerator mPdfGen;

    // width and height for the user's photo
    private static final float PHOTO_WIDTH = 300.0F;
    private static final float PHOTO_HEIGHT = 150.0F;

    // left margin used for the page indent and the company info block
    private static final float LEFT_MARGIN_SPACING = 30.0F;
    private Context mContext;
    private DatabaseHelper db;
    /**
     * InstaFundReport constructor
     *
     * @param context - context at the time of the call (used to get ready to use directories
     *                info and other important stuff
     */
    public InstaFundReport(Context context) {
        mContext = context;
        db = new DatabaseHelper(mContext);
    }

    /**
     * Generates file with PDF InstaFund Report
     *
     * @param reportData - InstaFundReportData containing all necessary information to generate
     *                   the report
     *
     * @throws Exception - exception during generating PDF report
     */
    public void generatePdfReport(InstaFundReportData reportData) throws Exception {
        // get the complete pathname for the location of the file, which will only persist until
        // this application is uninstalled
        String pathName = mContext
                .getApplicationContext()
                .getFilesDir()
                .getAbsolutePath() + File.separator + reportData.caregiverID + REPORT_FILE_POSTFIX;

        // create and open enclosed PdfGenerator object, which will be used for
        // actual PDF file generation
        mPdfGen = new PdfGenerator(mContext, pathName, true);
        try {
        // The caregiver is fetched once and shared by the title block and the statement. A
        // caregiverID with no record makes the title setup fail when it reads cg.
        PersonRecord cg = db.getCaregiver(reportData.caregiverID);
        // add title to the report, including caregiver information
        setupPdfReportTitle(cg, reportData);

        // add an empty line and the signature statement label
        mPdfGen.setValueTextLine("");
        mPdfGen.setLabelTextLine(mContext.getResources().getString(
                R.string.insta_report_signature_statement_label), false);
        // Both halves of the statement use this font, the half before the table and the half after
        // it.
        Font font = mPdfGen.createFont(CoreFont.TIMES_ITALIC, 9);
        // get the text for the statement that caregiver would have to agree to
        String statementText = InstaFundSignatureActivity.fillInStatementNoVisits(cg,reportData.total);
        // The statement is split on a literal '|', which has to be escaped because split takes a
        // regex. The first part is printed before the visits table and the second after it. If
        // there is no '|', only the first part appears. Text after a second '|' is never printed.
        String[] lines3 = statementText.split("\\|");
        if (null!=lines3 &&lines3.length>0){
            mPdfGen.setWrappedValueTextLine(null, lines3[0], 0, font);
        }

        mPdfGen.setValueTextLine(mContext.getResources().getString(R.string.instapay_visit_info_label));
        // add table with the information for all selected visits
        List<List<Cell>> tableData = new ArrayList<>();

        // header cells: light blue background, white text color area, centered text
        String[] tableTitles = mContext.getResources().getStringArray(R.array.instapay_table_titles);
        List<Cell> columnTitles = new ArrayList<>();
        for (int columnNum = 0; columnNum < tableTitles.length; columnNum++) {
            columnTitles.add(mPdfGen.createCell(tableTitles[columnNum],
                    mPdfGen.getTableHeaderFont(), 0, 0xADD8E6, 0xF0000, 1,
                    COLUMN_WIDTHS[columnNum], 0x100000));
        }
        tableData.add(columnTitles);

        // Rows appear in the order of the returned list, one per visit. If nothing matches, the
        // table holds only the header row.
        List<FCInstaPayVisit> visits = MyApplication.getFilteredInstaPayVisits(reportData.VisitIDList);
        for (FCInstaPayVisit visit : visits) {
            List<Cell> nextRow = new ArrayList<>();
            nextRow.add(mPdfGen.createCell(visit.visitdate, mPdfGen.getTableFont(), 0,
                    0xFFFFFF, 0xF0000, 1, COLUMN_WIDTHS[0],
                    0x100000));
            nextRow.add(mPdfGen.createCell(visit.visitstarttime, mPdfGen.getTableFont(), 0,
                    0xFFFFFF, 0xF0000, 1, COLUMN_WIDTHS[1],
                    0x100000));
            nextRow.add(mPdfGen.createCell(visit.visitendtime, mPdfGen.getTableFont(), 0,
                    0xFFFFFF, 0xF0000, 1, COLUMN_WIDTHS[2],
                    0x100000));
            // The amount is formatted with the default locale, so 12.5 prints as "$12.50", or
            // "$12,50" where the decimal separator is a comma.
            nextRow.add(mPdfGen.createCell(String.format("$%.2f",visit.workpay), mPdfGen.getTableFont(), 0,
                    0xFFFFFF, 0xF0000, 1, COLUMN_WIDTHS[3],
                    0x100000));
            nextRow.add(mPdfGen.createCell(String.format("$%.2f",visit.instapay), mPdfGen.getTableFont(), 0,
                    0xFFFFFF, 0xF0000, 1, COLUMN_WIDTHS[4],
                    0x100000));
            tableData.add(nextRow);
        }

        mPdfGen.createTable(tableData, true, false);

        // add the second part of the statement after the table
        mPdfGen.setValueTextLine("");
        if (null!=lines3 &&lines3.length>1){
            mPdfGen.setWrappedValueTextLine(null, lines3[1], 0, font);
        }

        Point pt = mPdfGen.setLabeledJpgImage(R.string.insta_report_caregiver_signature_label,
                reportData.signatureFilePath, 235, 80);
        // The company block starts 30 units below the point returned for the signature image, so
        // it never overlaps the signature.
        mPdfGen.directlySetLinePosition(pt.getY() + 30);

        // Labels and values are paired by position. Every valueIds branch must list exactly five
        // ids in this same order.
        int[] labelIds = {R.string.report_company_name_label, R.string.report_company_address_label,
                R.string.report_company_phone_label, R.string.report_company_fax_label, R.string.report_company_email_label};
        int[] valueIds;
        // The office ID picks the regional contact details, and any unlisted office falls through
        // to the default block. A null office ID throws here.
        if(MyApplication.getOfficeID().equals("11683")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_indiana_company_address_value, R.string.report_indiana_company_phone_value,
                    R.string.report_indiana_company_fax_value, R.string.report_indiana_company_email_value};
        } else if (MyApplication.getOfficeID().equals("11881")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_georgia_company_address_value, R.string.report_georgia_company_phone_value,
                    R.string.report_georgia_company_fax_value, R.string.report_georgia_company_email_value};
        }  else if (MyApplication.getOfficeID().equals("12937")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_connecticut_company_address_value, R.string.report_connecticut_company_phone_value,
                    R.string.report_connecticut_company_fax_value, R.string.report_connecticut_company_email_value};
        }  else if (MyApplication.getOfficeID().equals("6668")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_pennsylvania_company_address_value, R.string.report_pennsylvania_company_phone_value,
                    R.string.report_pennsylvania_company_fax_value, R.string.report_pennsylvania_company_email_value};
        }  else if (MyApplication.getOfficeID().equals("5902")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_missouri_company_address_value, R.string.report_missouri_company_phone_value,
                    R.string.report_missouri_company_fax_value, R.string.report_missouri_company_email_value};
        }else if (MyApplication.getOfficeID().equals("7211")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_nevada_company_address_value, R.string.report_nevada_company_phone_value,
                    R.string.report_nevada_company_fax_value, R.string.report_nevada_company_email_value};
        }else if (MyApplication.getOfficeID().equals("10465")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_arizona_company_address_value, R.string.report_arizona_company_phone_value,
                    R.string.report_arizona_company_fax_value, R.string.report_arizona_company_email_value};
        }else if (MyApplication.getOfficeID().equals("12970")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_colorado_company_address_value, R.string.report_colorado_company_phone_value,
                    R.string.report_colorado_company_fax_value, R.string.report_colorado_company_email_value};
        }else if (MyApplication.getOfficeID().equals("13366")) {
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_oregon_company_address_value, R.string.report_oregon_company_phone_value,
                    R.string.report_oregon_company_fax_value, R.string.report_oregon_company_email_value};
        }else{
            valueIds = new int[]{R.string.report_company_name_value, R.string.report_company_address_value, R.string.report_company_phone_value,
                    R.string.report_company_fax_value, R.string.report_company_email_value};
        }


        mPdfGen.putCompanyInfo(labelIds, valueIds, LEFT_MARGIN_SPACING, null, true);

        // add border
        mPdfGen.drawBorder();
        } catch (Exception e) {
            mPdfGen.discardPdf();
            throw e;
        }

        // finish remaining steps necessary to complete generation of the PDF file
        mPdfGen.closePdf();
    }

    /**
     * Helper function to set up PDF report title part
     *
     * @param reportData - InstaFundReportData containing all necessary information to generate
     *                   the report
     *
     * @throws Exception - exception during PdfGenerator operations
     */
    private void setupPdfReportTitle(PersonRecord cg, InstaFundReportData reportData) throws Exception {
        // set label strings and values
            final int[] headerStringIds = {R.string.insta_report_date_label,
                    R.string.insta_report_caregiver_id_label,R.string.insta_report_caregiver_code_label, R.string.insta_report_caregiver_name_label,
                    R.string.insta_report_caregiver_phone_label, R.string.insta_report_total_redeemed,
                    R.string.insta_report_card_last_four_label};
        // The seven parameters pair by index with the seven headerStringIds entries, so both
        // arrays must change together.
        String[] headerParameters = new String[7];
        // Uses a 12-hour clock with an AM/PM marker, in the device locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy hh:mma");
        headerParameters[0] = df.format(new Date(Calendar.getInstance().getTimeInMillis()));
            headerParameters[1] = Long.toString(cg.getId());
            headerParameters[2] = Long.toString(cg.getCaregiverCode());
            headerParameters[3] = cg.getFullName();
            headerParameters[4] = cg.getPhone();
        headerParameters[5] = String.format("$%.2f",reportData.total);
        // The card number is printed exactly as supplied by the caller.
        headerParameters[6] = reportData.cardNumber;

        // The title setup runs before any other text is written, so orientation, fonts and indent
        // are in place for every later line.
        mPdfGen.setPageOrientation(Letter.PORTRAIT);
        // set up fonts used inside the PDF report
        mPdfGen.setNormalFontType(CoreFont.HELVETICA, 10.0F);
        mPdfGen.setBoldFontType(CoreFont.HELVETICA_BOLD, 10.0F);
        mPdfGen.setBoldItalicFontType(CoreFont.TIMES_BOLD_ITALIC, 12.0F);
        mPdfGen.setTableHeaderFontType(CoreFont.HELVETICA_BOLD, 10.0F);
        mPdfGen.setTableNormalFontType(CoreFont.HELVETICA, 9.0F);
        mPdfGen.setPageIndent(LEFT_MARGIN_SPACING);
        // the title line is built from a format string in the resources, filled in with
        // the report title and the app version

        String title = mContext.getResources().getString(R.string.insta_report_title_label);

        String pdfTitleLine = String.format(mContext
                .getResources().getString(R.string.report_week_ending_string), title,
                (new SSS_Utils(null,mContext)).getAppVersion());
        mPdfGen.setCenteredLabelTextLine(pdfTitleLine, false);


        mPdfGen.createComplexHeaderLeftSideOnly(headerStringIds, headerParameters);
    }

    /**
     * Returns file with generated report
     *
     * @return - File containing the InstaFund report
     */
    public File getReportFile() {
        // Valid only after generatePdfReport has run; before that mPdfGen is null and this throws.
        return mPdfGen.getPdfReport();
    }

}
