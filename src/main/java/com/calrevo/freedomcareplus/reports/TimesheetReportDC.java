/*
 * Builds a landscape PDF timesheet report for one TimesheetRecord, drawn through a PdfGenerator,
 * covering either a week of visits or a single visit. generatePdfReport creates the generator and
 * fills the first page in a fixed order: title header, visit table, disclaimer, signatures,
 * percentages, photos with company info, then a border. When the record has no single visit, it
 * then collects each included visit's duty codes into a sorted map and adds one page for every ten
 * codes. The drawing helpers all write into the shared mPdfGen and read isLRINeeded and
 * visitDayUsed, both set earlier in the same call. The office ID from MyApplication selects the
 * disclaimer text, the company details and the duty code wording. If any step throws, the partial
 * PDF is discarded and the exception is rethrown; getReportFile then returns the finished file.
 */
package com.calrevo.freedomcareplus.reports;

import android.content.Context;
import android.content.res.Resources;

import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DCVisitJoinInfo;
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
import java.util.Map;
import java.util.TreeMap;

public class TimesheetReportDC
{
	private static final String TAG = "TimesheetReport";
	/**
	 * 86,400,000 ms. Any visit whose scheduled end minus scheduled start reaches this value
	 * switches the timesheet table into 13-hour mode.
	 */
	private static final long ONE_DAY_IN_MS = 1000L * 60L * 60L * 24L;
	/**
	 * 3,600,000 as a float, so a millisecond difference divided by it gives fractional hours; for
	 * example, 5,400,000 ms gives 1.5.
	 */
	private static final float MS_IN_HOUR = 1000.0f * 60.0f * 60.0f;
	private static final float VISIT_TABLE_COL_WIDTH = 70.0f;
	/**
	 * Duty code pages use one name column of this width, followed by 14 day columns of
	 * DUTY_CODE_DAY_COL_WIDTH.
	 */
	private static final float DUTY_CODE_NAME_COL_WIDTH = 200.0f; 
	private static final float DUTY_CODE_DAY_COL_WIDTH = 30.0f;
	private static final float PHOTO_WIDTH = 300;
	private static final float PHOTO_HEIGHT = 150;
	private static final float LEFT_MARGIN_SPACING = 10.0f;
	/**
	 * Appended to the caregiver ID to form the output file name, so every report for the same
	 * caregiver uses the same path in the app's files directory.
	 */
	public static final String REPORT_FILE_POSTFIX = "_report.pdf";

	private static final int REPORT_OUTPUT_TYPE_VIEW = 0;
	private static final int REPORT_OUTPUT_TYPE_EMAIL = 1;
	private static final int REPORT_OUTPUT_TYPE_FILE = 2;

	/**
	 * Header of the duty code table: the name column, then two columns per weekday starting on
	 * Sunday. createDutyCodeTable writes each code's dcSelected1 and dcSelected2 cells in this
	 * same order.
	 */
	private static final String[] DC_TABLE_LABELS = new String[] {"Duty Code", "Su1", "Su2", "M1", "M2", "Tu1", "Tu2", "W1", "W2", "Th1", "Th2", "F1", "F2", "Sa1", "Sa2"};


	private boolean mUseTask;
	/**
	 * Set from the patient at the start of each report. It chooses the patient signature label and
	 * whether the LRI statement is added to the company info.
	 */
	private boolean isLRINeeded;

	private Context mContext;
	private DatabaseHelper db;

	/**
	 * Index 0 is Sunday through 6 Saturday. While addDutyCodes runs, it marks weekdays that
	 * already had an included visit, so a later visit on the same weekday goes into the second
	 * column. The array survives between calls and is reset in generatePdfReport.
	 */
	private boolean[] visitDayUsed = {false, false, false, false, false, false, false};

	/**
	 * Replaced by each generatePdfReport call, and every drawing helper writes into it, so no
	 * helper can run before that call has set it.
	 */
	private PdfGenerator mPdfGen;
	public static final String SPACE = " ";

	public TimesheetReportDC(Context context, boolean useTask)
	{
		mContext = context;
		mUseTask = useTask;

		// All patient, caregiver and duty code lookups in this class go through this helper.
		db = new DatabaseHelper(mContext);
	}



	/**
	 * Get a string describing the duty code.  If duration and frequency are both set, they are
	 * included in the string.
	 * 
	 * @param info  The DC info.
	 * @return  A nice string describing the duty code.
	 */
	private String dutyCodeString(DCVisitJoinInfo info)
	{
		// Example: name "A", Duration "30 min" and Frequency "2" give "A [30 min, 2 time(s) per
		// week]". For office 7211, or when Duration or Frequency is null, the result is just "A".
		String ret;


		// Office 7211 excludes duration and visits per week
		if(MyApplication.getOfficeID().equalsIgnoreCase("7211"))
		{
			ret = info.dutyCodeName;
		}
		else if((info.Frequency == null) || (info.Duration == null))
			ret = info.dutyCodeName;
		else
			ret = info.dutyCodeName + " [" + info.Duration + ", " + info.Frequency + " time(s) per week]";


		return ret;
	}




	/**
	 * Generate the timesheet report.
	 * @throws Exception
	 */
	public void generatePdfReport(TimesheetRecord record) throws Exception
	{
		// The path is the app files directory plus the caregiver ID plus REPORT_FILE_POSTFIX.
		String pdfFileName = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + record.getCaregiverId() + REPORT_FILE_POSTFIX;
		// Created before the try block so that the catch can discard this same generator.
		mPdfGen = new PdfGenerator(mContext, pdfFileName, true);
		try {

		// Either lookup may return null. In that case setupPdfReportTitle prints blank header
		// values, and a null patient makes isLRINeeded false.
		PersonRecord patient = db.getPatient(record.getPatientId());
		PersonRecord caregiver = db.getCaregiver(record.getCaregiverId());

		if(patient != null)
			isLRINeeded = patient.isLRINeeded();
		else
			isLRINeeded = false;

		// Title, summary and tables
		setupPdfReportTitle(record, caregiver, patient);
		createTimesheetTable(record);

		// A single-visit report lists its duty codes inline as one wrapped line. Weekly reports
		// get separate duty code pages further down instead.
		if(record.getVisit() != null)
		{
			List<DCVisitJoinInfo> dcv_list = db.getDCVisitsForVisitID(record.getVisit().getId());

			String dutyCodeStr = "";



			// The codes are joined with ", ". With no duty codes the string stays empty and only
			// the title is written next to it.
			if(dcv_list.size() > 0)
				dutyCodeStr = dutyCodeStr + dutyCodeString(dcv_list.get(0));

			for(int i=1; i<dcv_list.size(); i++)
			{
				dutyCodeStr = dutyCodeStr + ", " + dutyCodeString(dcv_list.get(i));
			}

			String dc_title = mContext.getResources().getString(R.string.daily_dc_title);
			Font pdffont = mPdfGen.createFont(CoreFont.HELVETICA, 9);
			mPdfGen.setWrappedValueTextLine(dc_title, dutyCodeStr, 0, pdffont);
		}

		// Disclaimer (on the same page)
		putDisclaimer();

		// Lines for signatures and add the patient and caregiver signatures
		int labelId = isLRINeeded ? R.string.report_pcr_lri_signature_label : R.string.report_patient_signature_label;
		// The returned Point is where putPercentages places its figures, so this call must come
		// before putPercentages.
		Point p = mPdfGen.setLabeledJpgImagesFromFilePath(labelId, record.getPatientSignature(), R.string.report_caregiver_signature_label, record.getCaregiverSignature(), 275.0f, 120.0f, false);

		// Clock-in & clock-out diff. percentage
		putPercentages(record, p);

		// Photos and Company Info
		putPhotosAndCompanyInfo(record);

		// Called after all content on the page, both here and at the end of putDutyCodePage.
		mPdfGen.drawBorder();

		// Reset the days used before building the duty code pages
		for(int i=0; i<visitDayUsed.length; i++)
			visitDayUsed[i] = false;

		// Additional pages for the daily duty codes
		if(record.getVisit() == null)
		{		
			// Keyed by duty code number, so the pages list codes in ascending order. Each code
			// gets one row no matter how many visits use it.
			TreeMap<Integer, ReportDutyCode> dutyCodeMap = new TreeMap<Integer, ReportDutyCode>();

			for(VisitRecord v : record.getVisitList())
			{
				// Add the visits duty codes to "dutyCodeMap".
				if(v.isIncluded())
				{
					addDutyCodes(v, dutyCodeMap);
				}
			}

			List<ReportDutyCode> dutyList = new ArrayList<ReportDutyCode>();

			// Rows are emitted in pages of ten; for example, 23 codes give pages of 10, 10 and 3.
			// With no duty codes, no extra page is added.
			for(Map.Entry<Integer,ReportDutyCode> entry : dutyCodeMap.entrySet())
			{
				dutyList.add(entry.getValue());

				// Only show 10 rows this page.
				if(dutyList.size() == 10)
				{
					putDutyCodePage(record, caregiver, patient, dutyList);

					dutyList.clear();
				}
			}


			// Last page
			if(dutyList.size() > 0)
				putDutyCodePage(record, caregiver, patient, dutyList);
		}

		} catch (Exception e) {
			// On failure the partial PDF is discarded and the exception is rethrown, so closePdf
			// below runs only after a fully built report.
			mPdfGen.discardPdf();
			throw e;
		}
		mPdfGen.closePdf();

	}
	

	/**
	 * Each duty code page repeats the title header, disclaimer, signatures, photos and company
	 * info, but leaves out the percentages.
	 */
	private void putDutyCodePage(TimesheetRecord record, PersonRecord caregiver, PersonRecord patient, List<ReportDutyCode> dutyList) throws Exception
	{
		setupPdfReportTitle(record, caregiver, patient);
		createDutyCodeTable(dutyList);



		// Disclaimer (on the same page)
		putDisclaimer();

		// Lines for signatures and add the patient and caregiver signatures
		int labelId = isLRINeeded ? R.string.report_pcr_lri_signature_label : R.string.report_patient_signature_label;
		mPdfGen.setLabeledJpgImagesFromFilePath(labelId, record.getPatientSignature(), R.string.report_caregiver_signature_label, record.getCaregiverSignature(), 275.0f, 120.0f, false);

		// Photos and Company Info
		putPhotosAndCompanyInfo(record);

		mPdfGen.drawBorder();
	}

	private void addDutyCodes(VisitRecord v, Map<Integer, ReportDutyCode> dutyCodeMap)
	{
		List<DCVisitJoinInfo> joinInfo = db.getDCVisitsForVisitID(v.getId());

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(v.getVisitStartTime());
		// DAY_OF_WEEK runs from 1 to 7, so dayOfWeek-1 indexes visitDayUsed and the dcSelected
		// arrays from 0.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // Sunday is the first day of the week (one)

		// Returning before the weekday is marked means a visit without duty codes does not push a
		// later visit on that weekday into the second column.
		if(joinInfo.size() == 0)
			return;


		for(DCVisitJoinInfo join : joinInfo)
		{
			// A code that has already been seen reuses its row, so the displayed name comes from
			// the first visit that carried the code.
			ReportDutyCode dc = dutyCodeMap.get(join.dutyCode);


			if(dc == null)
			{
				dc = new ReportDutyCode();
				dc.dutyCode = join.dutyCode;
				dc.dutyCodeName = dutyCodeString(join);

				dutyCodeMap.put(join.dutyCode, dc);
			}


			// Example: two included visits on a Monday (DAY_OF_WEEK 2). The first sets
			// dcSelected1[1] for its codes and the second sets dcSelected2[1]; a third Monday
			// visit also lands in dcSelected2.
			if(visitDayUsed[dayOfWeek-1] == true)
				dc.dcSelected2[dayOfWeek-1] = true;
			else
				dc.dcSelected1[dayOfWeek-1] = true;

		}


		// Marked only after all of this visit's codes are processed, so every code of one visit
		// goes into the same column.
		visitDayUsed[dayOfWeek-1] = true;
	}


	/**
	 * Add the disclaimer
	 */
	private void putDisclaimer() throws Exception
	{
		String disclaimer;

		mPdfGen.reduceCurrentLinePosition(1);


		Font pdffont = mPdfGen.createFont(CoreFont.TIMES_ITALIC, 7f);

		// The office ID picks the statement resource; office 10465 and any unlisted office get the
		// default statement.
		if(MyApplication.getOfficeID().equals("7211"))
		{
			disclaimer = mContext.getResources().getString(R.string.accuracy_confirmation_statement_nv);
		}
		else if(MyApplication.getOfficeID().equals("6668"))
		{
			disclaimer = mContext.getResources().getString(R.string.accuracy_confirmation_statement_pa);
		}
		else if(MyApplication.getOfficeID().equals("10465"))
		{
			disclaimer = mContext.getResources().getString(R.string.accuracy_confirmation_statement);
		}
		else if(MyApplication.getOfficeID().equals("1018"))
		{
			disclaimer = mContext.getResources().getString(R.string.accuracy_confirmation_statement_ny);
		}
		else
		{
			disclaimer = mContext.getResources().getString(R.string.accuracy_confirmation_statement);
		}

		if(MyApplication.getOfficeID().equals("1018"))
		{
			// Office 1018's statement is written one item per line. The text is split at each "- "
			// and the prefix is restored on every part after the first. The line position is then
			// reduced by 3 after the first part, by 4 after middle parts and by 0 after the last.
			String[] parts = disclaimer.split("- ");
			int i_space = 0;
			for(String part : parts)
			{
				i_space = 4;
				// Parts are matched by text, not by position, and the first-part check runs
				// second, so a statement with only one part uses 3.
				if(part.equals(parts[parts.length-1]))
					i_space = 0;

				if(part.equals(parts[0]))
					i_space = 3;
				else 
					part = "- " + part;

				mPdfGen.setWrappedValueTextLine(null, part, 0, pdffont);
				mPdfGen.reduceCurrentLinePosition(i_space);
			}
		}
		else
			mPdfGen.setWrappedValueTextLine(null, disclaimer, 0, pdffont);
	}




	/**
	 * Computes two whole-number percentages over the report's visits. One counts clock-ins marked
	 * correct; the other counts visits whose start and end differences both stay within
	 * MyApplication.LateThresholdInMinutes.
	 */
	private void putPercentages(TimesheetRecord record, Point p) throws Exception
	{
		int total = 0;
		int clockInCorrect = 0;
		int clockInOnTime = 0;

		int clockInPercent = 0;
		int clockInLatePercent = 0;

		VisitRecord v = record.getVisit();


		if(v == null)
		{
			// For a weekly record, total counts every visit in the list, included or not.
			total = record.getVisitList().size();

			for(VisitRecord v2 : record.getVisitList())
			{
				if(v2.getConfirmationTypeIn() != VisitRecord.NULL_STRING && (v2.getId() == record.getClockOutVisitId() || v2.getConfirmationTypeIn().equals("Punch")))
					clockInCorrect = clockInCorrect + 1;

				// Integer division truncates to whole minutes, so a difference of 14 min 59 s
				// counts as 14.
				long clockIn_min2 = v2.diffVisitWithScheduleStart() / (1000*60);
				long clockOut_min2 = v2.diffVisitWithScheduleEnd() / (1000*60);

				// If minute differences are within the threshold, add 1 to the on-time count
				if ((clockIn_min2 <= MyApplication.LateThresholdInMinutes) && (clockOut_min2 <= MyApplication.LateThresholdInMinutes)) 
				{
					clockInOnTime = clockInOnTime + 1;
				}


			}// for visit
		}
		else // 1 visit
		{
			total = 1;
			// For a single visit, any non-null clock-in GPS value counts as a correct clock-in.
			if(record.getVisit().getClockInGPS() != null)
				clockInCorrect = clockInCorrect + 1;

			long clockIn_min2 = record.getVisit().diffVisitWithScheduleStart() / (1000*60);
			long clockOut_min2 = record.getVisit().diffVisitWithScheduleEnd() / (1000*60);


			// If minute differences are within the threshold, add 1 to the on-time count
			if ((clockIn_min2 <= MyApplication.LateThresholdInMinutes) && (clockOut_min2 <= MyApplication.LateThresholdInMinutes))
			{
				clockInOnTime = clockInOnTime + 1;	
			}

		}

		if(total > 0)
		{
			// The cast truncates: 5 on time out of 7 gives 71.43, stored as 71. With a total of 0
			// both percentages stay 0.
			clockInPercent = (int)((float)clockInCorrect / (float)total * 100.0f);
			clockInLatePercent = (int)((float)clockInOnTime / (float)total * 100.0f);
		}


		// The on-time percentage is passed before the clock-in percentage.
		mPdfGen.putPercentages(p, clockInLatePercent, clockInPercent);
	}



	/**
	 * Add photos
	 */
	private void putPhotosAndCompanyInfo(TimesheetRecord record)  throws Exception
	{
		Point p = null;
		// startX sets where the company info begins. It is the right edge of the photo pair plus
		// the margin, or the right edge of a single photo plus the margin plus 40, or 200 when
		// there are no photos.
		float startX = LEFT_MARGIN_SPACING;

		if(record.getPatientPhoto() != null && record.getCaregiverPhoto() != null)
		{
			p = mPdfGen.setLabeledJpgImages(R.string.report_patient_photo_label, record.getPatientPhoto(), R.string.report_caregiver_photo_label, record.getCaregiverPhoto(), 40.0f, PHOTO_WIDTH, PHOTO_HEIGHT);
			startX = p.getX() + LEFT_MARGIN_SPACING;
		}
		else if(record.getPatientPhoto() != null)
		{
			p = mPdfGen.setLabeledJpgImage(R.string.report_patient_photo_label, record.getPatientPhoto(), PHOTO_WIDTH, PHOTO_HEIGHT);
			startX = p.getX() + LEFT_MARGIN_SPACING + 40.0f;
		}
		else if(record.getCaregiverPhoto() != null)
		{
			p = mPdfGen.setLabeledJpgImage(R.string.report_caregiver_photo_label, record.getCaregiverPhoto(), PHOTO_WIDTH, PHOTO_HEIGHT);
			startX = p.getX() + LEFT_MARGIN_SPACING + 40.0f;
		}
		else
			startX = LEFT_MARGIN_SPACING * 20f;  // no photos, so add some space


		// Company Info
		int[] labelIds = {R.string.report_company_name_label, R.string.report_company_address_label,
				R.string.report_company_phone_label, R.string.report_company_fax_label,
				R.string.report_company_email_label};
		// labelIds and each textIds array use the same order (name, address, phone, fax, email),
		// and putCompanyInfo pairs them by position. Every office shares the company name value.
		int[] textIds;

		// Indiana
		if(MyApplication.getOfficeID().equals("11683"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_indiana_company_address_value,
					R.string.report_indiana_company_phone_value, R.string.report_indiana_company_fax_value,
					R.string.report_indiana_company_email_value};
		}
		// Georgia
		else if(MyApplication.getOfficeID().equals("11881"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_georgia_company_address_value,
					R.string.report_georgia_company_phone_value, R.string.report_georgia_company_fax_value,
					R.string.report_georgia_company_email_value};
		}
		// Connecticut
		else if(MyApplication.getOfficeID().equals("12937"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_connecticut_company_address_value,
					R.string.report_connecticut_company_phone_value, R.string.report_connecticut_company_fax_value,
					R.string.report_connecticut_company_email_value};
		}
		// Pennsylvania
		else if(MyApplication.getOfficeID().equals("6668"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_pennsylvania_company_address_value,
					R.string.report_pennsylvania_company_phone_value, R.string.report_pennsylvania_company_fax_value,
					R.string.report_pennsylvania_company_email_value};
		}
		// Missouri
		else if(MyApplication.getOfficeID().equals("5902"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_missouri_company_address_value,
					R.string.report_missouri_company_phone_value, R.string.report_missouri_company_fax_value,
					R.string.report_missouri_company_email_value};
		}
		// Nevada
		else if(MyApplication.getOfficeID().equals("7211"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_nevada_company_address_value,
					R.string.report_nevada_company_phone_value, R.string.report_nevada_company_fax_value,
					R.string.report_nevada_company_email_value};
		}
		// Arizona
		else if(MyApplication.getOfficeID().equals("10465"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_arizona_company_address_value,
					R.string.report_arizona_company_phone_value, R.string.report_arizona_company_fax_value,
					R.string.report_arizona_company_email_value};
		}
		// Colorado
		else if(MyApplication.getOfficeID().equals("12970"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_colorado_company_address_value,
					R.string.report_colorado_company_phone_value, R.string.report_colorado_company_fax_value,
					R.string.report_colorado_company_email_value};
		}
		// Oregon
		else if(MyApplication.getOfficeID().equals("13366"))
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_oregon_company_address_value,
					R.string.report_oregon_company_phone_value, R.string.report_oregon_company_fax_value,
					R.string.report_oregon_company_email_value};
		}
		// Default company info
		else
		{
			textIds = new int[] {R.string.report_company_name_value, R.string.report_company_address_value,
					R.string.report_company_phone_value, R.string.report_company_fax_value,
					R.string.report_company_email_value};
		}


		String lriText = null;

		if(isLRINeeded)
		{
			lriText = mContext.getResources().getString(R.string.report_lri_statement_text);

			String lriname = record.getLRIName();

			// A missing LRI name is printed as "Unknown" in the formatted statement. lriText stays
			// null when no LRI is needed.
			if(lriname == null)
				lriname = "Unknown";

			lriText = String.format(lriText, lriname);
		}

		mPdfGen.putCompanyInfo(labelIds, textIds, startX, lriText, true);
	}





	/**
	 * Get the color associated with the GPS state.
	 * @param gpsString  The string value defining the GPS state.
	 * @return  An integer describing the color of the GPS state.
	 */
	private int getGPSColor(String gpsString)
	{
		// Colors are 0xRRGGBB values. A null GPS state or any unrecognised string gives black.
		int color = 0x000000;  // black

		if(gpsString != null)
		{
			if(gpsString.equals("UnknownRange"))
				color = 0xDAA520;  // goldenrod
			else if(gpsString.equals("OutOfRange"))
				color = 0xFF0000;  // red
			else if(gpsString.equals("InRange"))
				color = 0x008000;  // green
		}

		return color;
	}



	/**
	 * Add the timesheet table to the PDF document.
	 * 
	 * @param tsRecord  The timesheet record.
	 */
	private void createTimesheetTable(TimesheetRecord tsRecord)  throws Exception
	{
		// Both counters cover included visits only and feed the risk score in the key row.
		int outOfRangeCount = 0;
		int totalPunches = 0;
		Resources resources = mContext.getResources();

		SimpleDateFormat dateSdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm a", Locale.US);

		// Labels
		String[] colLabels = resources.getStringArray(R.array.report_table_column_labels);
		// Indexed by Calendar day constants, so days[dayOfWeek] gives the day name in the default
		// locale.
		String[] days = DateFormatSymbols.getInstance().getWeekdays();

		// Visits for each day of the week, indexed by Calendar.DAY_OF_WEEK.  The first visit of
		// a day goes into day1, the second on the same day into day2, and the hours of any
		// later visit on that day are added to the day total.
		VisitRecord[] day1 = new VisitRecord [] {null, null, null, null, null, null, null, null};
		VisitRecord[] day2 = new VisitRecord [] {null, null, null, null, null, null, null, null};
		// Holds the hours of the third and later visits for each weekday. Like day1 and day2 it
		// has 8 slots, so DAY_OF_WEEK 1 to 7 indexes it directly; slot 0 is never written.
		float[] extraHours = new float[8];

		List<VisitRecord> visitList = tsRecord.getVisitList();

		// If visitList is null, then this is visit-specific report containing only 1 visit.
		boolean isSingleVisit = false;
		if(visitList == null)
		{
			// isSingleVisit also hides days without a visit and drops the grand total cells from
			// the summary row.
			isSingleVisit = true;

			visitList = new ArrayList<VisitRecord>();
			visitList.add(tsRecord.getVisit());
		}

		Calendar cal = Calendar.getInstance();
		boolean is13hr = false;

		// Build a matrix of visits so that days of the week are in the proper order.
		// First populate the cells (Punches).
		for(VisitRecord v : visitList)
		{
			// Checked before the isIncluded filter, so an excluded visit with a schedule of 24
			// hours or more still turns on the 13-hour cap and the summary labels.
			if((v.getScheduleEndTime()-v.getScheduleStartTime()) >= ONE_DAY_IN_MS)
				is13hr = true;

			if(!v.isIncluded())
				continue;

			cal.setTimeInMillis(v.getVisitStartTime());
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);  // day of week from 1 (Sun) to 7 (Sat)

			// Visits fill the slots in list order, so which visit appears first on a day depends
			// on the order getVisitList returns.
			if(day1[dayOfWeek] == null)
				day1[dayOfWeek] = v;
			else if(day2[dayOfWeek] == null)
				day2[dayOfWeek] = v;
			else
				extraHours[dayOfWeek] += (float)(SSSDateUtils.getDiffInMS(v.getVisitStartTime(),
						v.getVisitEndTime())) / MS_IN_HOUR;


			if((v.getClockInGPS() != null) && 
					(v.getClockInGPS().equals("OutOfRange") || 
							v.getClockInGPS().equals("UnknownRange")))
			{
				outOfRangeCount++;
			}

			if((v.getClockOutGPS() != null) && 
					(v.getClockOutGPS().equals("OutOfRange") || 
							v.getClockOutGPS().equals("UnknownRange")))
			{
				outOfRangeCount++;
			}

			// Two punches per included visit; the risk score below divides by this count.
			totalPunches+=2;  // clock in and clock out


		}// for visit

		// Calculate the risk score.
		int riskScore = (int) (((float)outOfRangeCount / (float)totalPunches) * 100.0f);



		// Now create the PDF table.
		List<List<Cell>> tableData = new ArrayList<List<Cell>>();

		// Labels
		List<Cell> row = new ArrayList<Cell>();
		for(int i=0; i<colLabels.length; i++)
		{
			row.add(mPdfGen.createCell(colLabels[i], mPdfGen.getTableHeaderFont(), 0, 11393254, 
					983040, 1, VISIT_TABLE_COL_WIDTH, 0));
		}
		tableData.add(row);



		// All cells (contains rows and columns and cols / rows merged)
		cal.setTimeInMillis(tsRecord.getWeekEnding());
		// Starts six days before the week ending and steps one day at a time through it, giving
		// the week's days in calendar order.
		cal.add(Calendar.DATE, -6);

		float grandTotal = 0.0f;
		float rowTotal1;
		float rowTotal2;


		// Fill in the days for the 7 days of the week (if visits existed on those days)
		while(cal.getTimeInMillis() <= tsRecord.getWeekEnding())
		{
			rowTotal1 = 0.0f;
			rowTotal2 = 0.0f;

			// Determine if a visit occurred on this day
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);


			// Occurred?  If so, add a row
			if(!isSingleVisit || (day1[dayOfWeek] != null) || (day2[dayOfWeek] != null))
			{
				row = new ArrayList<Cell>();

				// Day
				row.add(mPdfGen.createCell(days[dayOfWeek], mPdfGen.getTableFont(), 0, 16777215, 
						983040, 1, VISIT_TABLE_COL_WIDTH, 0));


				// Date
				row.add(mPdfGen.createCell(dateSdf.format(cal.getTime()), mPdfGen.getTableFont(), 0, 16777215, 
						983040, 1, VISIT_TABLE_COL_WIDTH, 0));

				// Clock-in time 1 (time only, with color)
				if(day1[dayOfWeek] == null)
				{
					row.add(mPdfGen.createCell(SPACE, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));

					// Clock-out time 1 (time only, with color)
					row.add(mPdfGen.createCell(SPACE, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));

					// Total 1
					row.add(mPdfGen.createCell(SPACE, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
				}
				else
				{
					// Clock-in and clock-out times are colored by their GPS state through
					// getGPSColor.
					row.add(mPdfGen.createCell(timeSdf.format(new Date(day1[dayOfWeek].getVisitStartTime())), mPdfGen.getTableFont(), 
							getGPSColor(day1[dayOfWeek].getClockInGPS()), 16777215, 983040, 1, VISIT_TABLE_COL_WIDTH, 0));

					// Clock-out time 1 (time only, with color)
					row.add(mPdfGen.createCell(timeSdf.format(new Date(day1[dayOfWeek].getVisitEndTime())), mPdfGen.getTableFont(), 
							getGPSColor(day1[dayOfWeek].getClockOutGPS()), 16777215, 983040, 1, VISIT_TABLE_COL_WIDTH, 0));


					// Rows Total 1
					rowTotal1 = (float)(SSSDateUtils.getDiffInMS(day1[dayOfWeek].getVisitStartTime(),
							day1[dayOfWeek].getVisitEndTime())) / MS_IN_HOUR;

					row.add(mPdfGen.createCell(String.format("%.1f", rowTotal1), mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));

				}

				if(day2[dayOfWeek] == null)
				{
					row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
					row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
					row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
				}
				else
				{
					row.add(mPdfGen.createCell(timeSdf.format(new Date(day2[dayOfWeek].getVisitStartTime())), mPdfGen.getTableFont(), 
							getGPSColor(day2[dayOfWeek].getClockInGPS()), 16777215, 983040, 1, VISIT_TABLE_COL_WIDTH, 0));

					row.add(mPdfGen.createCell(timeSdf.format(new Date(day2[dayOfWeek].getVisitEndTime())), mPdfGen.getTableFont(), 
							getGPSColor(day2[dayOfWeek].getClockOutGPS()), 16777215, 983040, 1, VISIT_TABLE_COL_WIDTH, 0));

					// Rows Total 2
					rowTotal2 = (float)(SSSDateUtils.getDiffInMS(day2[dayOfWeek].getVisitStartTime(),
							day2[dayOfWeek].getVisitEndTime())) / MS_IN_HOUR;
					// rowTotal1 now becomes the day total: the first visit plus the second, with
					// extraHours added below.
					rowTotal1 += rowTotal2;


					row.add(mPdfGen.createCell(String.format("%.1f", rowTotal2), mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
				}

				// Rows columns total
				rowTotal1 += extraHours[dayOfWeek];
				// Example: 8.0 + 6.5 = 14.5 hours prints as 13.0 when any visit set is13hr.
				// grandTotal then adds the capped value, not 14.5.
				if(is13hr)
				{
					if(rowTotal1 > 13.0f)
						rowTotal1 = 13.0f;
				}

				// A day with 0 hours gets an empty total cell rather than "0.0".
				if(rowTotal1 > 0.0f)
				{
					row.add(mPdfGen.createCell(String.format("%.1f", rowTotal1), mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
				}
				else
				{
					row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
							983040, 1, VISIT_TABLE_COL_WIDTH, 0));
				}


				grandTotal += rowTotal1;



				tableData.add(row);
			}// if visit occurred on this day

			// next day
			cal.add(Calendar.DATE, 1);

		} // while

		// Summary Row
		String ninetyMinBreak;
		String noOncall;
		String breakHour13;

		// Summary labels appear only in 13-hour mode; otherwise all three label cells are null.
		if(is13hr)
		{
			if(isSingleVisit)
				breakHour13 = resources.getString(R.string.report_hour_13_label_onevisit);
			else
				breakHour13 = resources.getString(R.string.report_hour_13_label);
			breakHour13 = breakHour13 + SPACE + String.valueOf(tsRecord.getDaysOver13Hours());

			if(isSingleVisit)
				ninetyMinBreak = resources.getString(R.string.report_days_without_break_label_onevisit);
			else
				ninetyMinBreak = resources.getString(R.string.report_days_without_break_label);

			String yesLabel = resources.getString(R.string.report_all_caps_yes);
			String noLabel = resources.getString(R.string.report_all_caps_no);

			// For a single visit the break answer is inverted: any day without a break prints NO,
			// and none prints YES.
			if(isSingleVisit)
			{
				if(tsRecord.getDaysWithoutBreak()>0)
				{
					ninetyMinBreak = ninetyMinBreak + SPACE + noLabel;
				}
				else
				{
					ninetyMinBreak = ninetyMinBreak + SPACE + yesLabel;
				}
			}
			else
			{
				ninetyMinBreak = ninetyMinBreak + SPACE + String.valueOf(tsRecord.getDaysWithoutBreak());
			}


			if(isSingleVisit)
				noOncall = resources.getString(R.string.report_days_on_call_label_onevisit);
			else
				noOncall = resources.getString(R.string.report_days_on_call_label);

			// For a single visit, on call prints YES when getDaysOnCall is above zero.
			if(isSingleVisit)
			{
				if(tsRecord.getDaysOnCall()>0)
				{					
					noOncall = noOncall + SPACE + yesLabel;					
				}
				else
				{
					noOncall = noOncall + SPACE + noLabel;						
				}					
			}
			else
			{	
				noOncall = noOncall + SPACE + String.valueOf(tsRecord.getDaysOnCall());

			}	



		}
		else
		{
			ninetyMinBreak = breakHour13 = noOncall = null;
		}

		// Each summary text cell is followed by an empty cell. Weekly reports also add an empty
		// cell, the grand total label and the total, which is shown in the header font.
		row = new ArrayList<Cell>();
		row.add(mPdfGen.createCell(breakHour13, mPdfGen.getTableFont(), 0, 16777215, 
				65536, 2, VISIT_TABLE_COL_WIDTH, 0));
		row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
				65536, 1, VISIT_TABLE_COL_WIDTH, 0));
		row.add(mPdfGen.createCell(ninetyMinBreak, mPdfGen.getTableFont(), 0, 16777215, 
				65536, 2, VISIT_TABLE_COL_WIDTH, 0));
		row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
				65536, 1, VISIT_TABLE_COL_WIDTH, 0));
		row.add(mPdfGen.createCell(noOncall, mPdfGen.getTableFont(), 0, 16777215, 
				65536, 2, VISIT_TABLE_COL_WIDTH, 0));
		row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
				65536, 1, VISIT_TABLE_COL_WIDTH, 0));

		if(!isSingleVisit)
		{
			row.add(mPdfGen.createCell(null, mPdfGen.getTableFont(), 0, 16777215, 
					65536, 1, VISIT_TABLE_COL_WIDTH, 0));
			row.add(mPdfGen.createCell(mContext.getResources().getString(R.string.report_grand_total_label), 
					mPdfGen.getTableFont(), 0, 16777215, 65536, 1, VISIT_TABLE_COL_WIDTH, 0));
			row.add(mPdfGen.createCell(String.format("%.1f", grandTotal), mPdfGen.getTableHeaderFont(), 
					0, 16777215, 983040, 1, VISIT_TABLE_COL_WIDTH, 0));
		}

		tableData.add(row);

		// Key row
		row = new ArrayList<Cell>();

		Font pdffont = mPdfGen.createFont(CoreFont.HELVETICA, 9);
		// The key texts are format strings filled with MyApplication.GPSLocationLimit. Each key
		// text cell is followed by two empty cells in the same color.
		String inRangeText = String.format(resources.getString(R.string.report_key_in_range_text), MyApplication.GPSLocationLimit);
		row.add(mPdfGen.createKeyCell(inRangeText, pdffont, 0x008000, 3));
		row.add(mPdfGen.createKeyCell(null, pdffont, 0x008000, 1));
		row.add(mPdfGen.createKeyCell(null, pdffont, 0x008000, 1));

		String outOfRangeText = String.format(resources.getString(R.string.report_key_out_range_text), MyApplication.GPSLocationLimit);
		row.add(mPdfGen.createKeyCell(outOfRangeText, pdffont, 0xFF0000, 3));
		row.add(mPdfGen.createKeyCell(null, pdffont, 0xFF0000, 1));
		row.add(mPdfGen.createKeyCell(null, pdffont, 0xFF0000, 1));


		row.add(mPdfGen.createCell(resources.getString(R.string.report_risk_score_label), mPdfGen.getTableFont(), 0, 16777215, 
				0, 1, VISIT_TABLE_COL_WIDTH, 0));
		// The risk score text, such as "33%", is colored by the generator's getRiskColor.
		int riskScoreColor = mPdfGen.getRiskColor(riskScore);
		row.add(mPdfGen.createCell(String.format("%d%%", riskScore), mPdfGen.getTableFont(), riskScoreColor, 16777215, 
				0, 1, VISIT_TABLE_COL_WIDTH, 0));


		tableData.add(row);
		mPdfGen.createTable(tableData, true, false);

		mPdfGen.reduceCurrentLinePosition(2);
		String insufficientInfoText = mContext.getResources().getString(R.string.report_key_insufficient_info);
		// The insufficient-info note uses the same goldenrod as the UnknownRange color in
		// getGPSColor.
		mPdfGen.setTextLineWithFontAndColor(pdffont, 0xDAA520, insufficientInfoText);
	}


	private void createDutyCodeTable(List<ReportDutyCode> dutyList)  throws Exception
	{
		Resources resources = mContext.getResources();




		// All cells (contains rows and columns and cols / rows merged)
		List<Cell> row;
		List<List<Cell>> tableData = new ArrayList<List<Cell>>();
		int size = DC_TABLE_LABELS.length;

		row = new ArrayList<Cell>();
		// The header uses the wide name column, and each of the 14 day labels uses the narrow day
		// width.
		row.add(mPdfGen.createCell(DC_TABLE_LABELS[0], mPdfGen.getTableHeaderFont(), 0, 11393254, 
				983040, 1, DUTY_CODE_NAME_COL_WIDTH, 0));

		for(int i=1; i<size; i++)
		{
			row.add(mPdfGen.createCell(DC_TABLE_LABELS[i], mPdfGen.getTableHeaderFont(), 0, 11393254, 
					983040, 1, DUTY_CODE_DAY_COL_WIDTH, 1048576));
		}

		tableData.add(row);

		Font pdffont = mPdfGen.createFont(CoreFont.HELVETICA, 9);

		for(ReportDutyCode dc : dutyList)
		{
			row = new ArrayList<Cell>();
			row.add(mPdfGen.createCell(dc.dutyCodeName, pdffont, 0, 16777215, 
					983040, 1, DUTY_CODE_NAME_COL_WIDTH, 0));

			// For each weekday index j, the first-visit cell and then the second-visit cell are
			// added, matching the Su1, Su2, M1, M2 header order. A marked slot shows X.
			for(int j=0; j<dc.dcSelected1.length; j++)
			{
				if(dc.dcSelected1[j] == true)
					row.add(mPdfGen.createCell("X", pdffont, 0, 16777215, 
							983040, 1, DUTY_CODE_DAY_COL_WIDTH, 1048576));
				else
					row.add(mPdfGen.createCell(null, pdffont, 0, 16777215, 
							983040, 1, DUTY_CODE_DAY_COL_WIDTH, 1048576));

				if(dc.dcSelected2[j] == true)
					row.add(mPdfGen.createCell("X", pdffont, 0, 16777215, 
							983040, 1, DUTY_CODE_DAY_COL_WIDTH, 1048576));
				else
					row.add(mPdfGen.createCell(null, pdffont, 0, 16777215, 
							983040, 1, DUTY_CODE_DAY_COL_WIDTH, 1048576));


			}

			tableData.add(row);
		}

		mPdfGen.createTable(tableData, true, false);

	}



	/**
	 * Setup the document title, visit information, patient and caregiver.
	 * @throws Exception
	 */
	private void setupPdfReportTitle(TimesheetRecord tsRecord, PersonRecord caregiver, PersonRecord patient) throws Exception
	{
		// Runs at the start of every page, so orientation, fonts and indent are set again before
		// each title header.
		mPdfGen.setPageOrientation(Letter.LANDSCAPE);
		mPdfGen.setNormalFontType(CoreFont.HELVETICA, 10);
		mPdfGen.setBoldFontType(CoreFont.HELVETICA_BOLD, 10);
		mPdfGen.setBoldItalicFontType(CoreFont.TIMES_BOLD_ITALIC, 12);
		mPdfGen.setTableHeaderFontType(CoreFont.HELVETICA_BOLD, 10);
		mPdfGen.setTableNormalFontType(CoreFont.HELVETICA, 9);
		mPdfGen.setPageIndent(LEFT_MARGIN_SPACING);

		String titleLabel = mContext.getResources().getString(R.string.report_week_ending_label);
		int titleStrId = R.string.report_week_ending_string;
		String dateStr = tsRecord.getWeekEndingString();
		String formString = mContext.getResources().getString(titleStrId);


		SSS_Utils s = new SSS_Utils(null,mContext);
		String ver = s.getAppVersion();

		// The week-ending string and the app version fill the title template, in that order.
		String titleValue = String.format(formString,dateStr,ver);  
		mPdfGen.setCenteredLabelValueTextLine(titleLabel, titleValue, false);

		// Headers for patient and caregiver
		int phoneLabel = R.string.report_patient_phone_label;

		int labelsPatient[] = new int[] {R.string.report_patient_name_label, R.string.report_patient_id_label, phoneLabel};	
		// A missing patient or caregiver gives three single-space values, so the header keeps its
		// layout.
		String[] patientData = (patient == null) ? new String[] {SPACE, SPACE, SPACE}
				: new String[] {patient.getFullName(), Long.toString(patient.getId()), patient.getPhone()}; 


		int labelsCaregiver[] = new int[] {R.string.report_caregiver_name_label, R.string.report_caregiver_id_label, R.string.report_caregiver_phone_label};
		// The caregiver ID cell shows the ID followed by "(code N)", where N is the caregiver
		// code.
		String[] caregiverData = (caregiver == null) ? new String[] {SPACE, SPACE, SPACE}
				: new String[] {caregiver.getFullName(), Long.toString(caregiver.getId()) + " (code " + Long.toString(caregiver.getCaregiverCode()) + ")",
				caregiver.getPhone()};

		mPdfGen.createComplexHeader(labelsPatient, patientData, labelsCaregiver, caregiverData);
	}




	/**
	 * Get the PDF file handle used for the most recently generated report.
	 * 
	 * @return  The PDF file handle.
	 */
	public File getReportFile()
	{
		// mPdfGen is null until generatePdfReport has run, so calling this earlier throws a
		// NullPointerException.
		return mPdfGen.getPdfReport();
	}

}
