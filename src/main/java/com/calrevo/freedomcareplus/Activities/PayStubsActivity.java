/*
 * Lists a caregiver's documents from S3 through a Compose screen and its view model, and opens a
 * selected document as a PDF after downloading it. onCreate reads the caregiver ID, code,
 * pay-button flag and preselected document type from the intent, looks up the caregiver, and wires
 * the view model with three callbacks: item selection, S3 completion, and a setter that stores the
 * view model's current S3 command in cmd. cmd must be set through that setter before any
 * completion arrives, because onCompleteListener and parseObjects both read it. A completed
 * listing becomes DocumentData entries; timesheet entries are enriched from their file names, then
 * all entries are sorted newest first and pushed back to the view model. Selecting a document
 * downloads it under the app's external Downloads directory and starts ShowPayrollPDFActivity with
 * that path.
 */
package com.calrevo.freedomcareplus.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.calrevo.freedomcareplus.Applications.MyApplication;
import com.calrevo.freedomcareplus.R;
import com.calrevo.freedomcareplus.database.DatabaseHelper;
import com.calrevo.freedomcareplus.database.PersonRecord;
import com.calrevo.freedomcareplus.server.AWSS3ResponseData;
import com.calrevo.freedomcareplus.tasks.S3ActionsTask;
import com.calrevo.freedomcareplus.tasks.S3Command;
import com.calrevo.freedomcareplus.uiCompose.data.DocumentData;
import com.calrevo.freedomcareplus.uiCompose.data.TimesheetFileInfo;
import com.calrevo.freedomcareplus.uiCompose.managers.DateTimeManager;
import com.calrevo.freedomcareplus.uiCompose.network.NetworkManager;
import com.calrevo.freedomcareplus.uiCompose.screens.payScreen.PayScreenViewModel;
import com.calrevo.freedomcareplus.uiCompose.screens.payScreen.PayrollScreenKt;
import com.calrevo.freedomcareplus.utils.SSS_Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("Convert2Lambda")
public class PayStubsActivity extends CommonComponentActivity implements ViewModelStoreOwner, ActivityCompat.OnRequestPermissionsResultCallback {

	public static final String CAREGIVER_ID = "caregiver_id";
	public static final String CAREGIVER_CODE = "caregiver_code";
	public static final String IS_FROM_PAY_BTN = "is_from_pay_btn";

	public static final String DOC_TYPE = "doc_type";

	public static final int LOGICAL_BTN_PAYSTUB = 5;
	public static final int LOGICAL_BTN_INSTAPAY = 6;
	public static final int LOGICAL_BTN_W2 = 7;
	public static final int LOGICAL_BTN_1099 = 8;
	private Long caregiverID;
	private Long caregiverCode;
	private Boolean isFromPayBtn;
	/**
	 * An empty string means no preselected type. After onCreate it is never null.
	 */
	private String preSelectedDocType = "";

	/**
	 * Static, so every instance and the static sort helpers share one instance.
	 */
	private static DateTimeManager dateTimeManager = new DateTimeManager();
	private File storageDir;
	/**
	 * The last command handed over by the view model. onCompleteListener branches on its cmd code,
	 * and parseObjects reads its objectPrefix.
	 */
	private S3Command cmd;
	private ProgressDialog pd;
	/**
	 * Replaced as a whole by each successful listing.
	 */
	private List<DocumentData> bucketItems = null;
	private SimpleDateFormat sdfIn;
	private SimpleDateFormat sdfOut;
	private SimpleDateFormat sdfOutWithTime;
	private PayScreenViewModel payScreenViewModel;
	private Activity mContext;
	private SSS_Utils mUtils;
	/**
	 * getViewModelStore returns this store, so ViewModelProvider(this) in onCreate keeps
	 * PayScreenViewModel here.
	 */
	private ViewModelStore viewModelStore = new ViewModelStore();
	private List<Integer> logicalButtonsIDs;


	private RecyclerView lvDocuments;
	private ComposeView documentsComposeView;


	@NonNull
	@Override
	public ViewModelStore getViewModelStore() {
		return viewModelStore;
	}

	protected void onCreate(Bundle savedInstanceState) {
		classResourceID = R.string.pay_stub_class;
		screenNameID = R.string.pay_stub_name;
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_pay_stubs);

		mContext = this;

		mUtils = new SSS_Utils(PayStubsActivity.this, this);

		sdfIn = new SimpleDateFormat("yyyyMMdd");
		sdfOut = new SimpleDateFormat("MMM d, yyyy");
		sdfOutWithTime = new SimpleDateFormat("MMM d, yyyy hh:mma");
		// The app-specific Downloads directory. handleItemSelected builds local file paths under
		// it.
		storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Missing extras become 0 for both IDs and false for the flag. Only a null intent
			// leaves the IDs null, which skips the caregiver lookup below.
			caregiverID = intent.getLongExtra(PayStubsActivity.CAREGIVER_ID, 0);
			caregiverCode = intent.getLongExtra(PayStubsActivity.CAREGIVER_CODE, 0);
			isFromPayBtn = intent.getBooleanExtra(PayStubsActivity.IS_FROM_PAY_BTN, false);
			if (intent.getStringExtra(DOC_TYPE) !=null){
				preSelectedDocType = intent.getStringExtra(DOC_TYPE);
			}
			else {
				preSelectedDocType = "";
			}
		} else {
			Log.e(TAG, "intent is null");
			caregiverID = null;
			caregiverCode = null;
			isFromPayBtn = false;
			preSelectedDocType = "";
		}

		TextView tvHeaderTitle = (TextView) findViewById(R.id.payrollTitleTextView);
		tvHeaderTitle.setText(isFromPayBtn? R.string.payroll_page_title:R.string.action_my_documents);

		ImageButton ibHome = (ImageButton) findViewById(R.id.ibHome);
		ibHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton ibRefresh = (ImageButton)findViewById(R.id.ibRefresh);
		ibRefresh.setOnClickListener(v -> {
			ibRefresh.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_counter_clockwise));
			payScreenViewModel.fetchDataFromNetwork();
		});
		// Checked once in onCreate. Without a network, the refresh icon is swapped and the button
		// is made unclickable for this instance.
		if (!NetworkManager.INSTANCE.isNetworkAvailable(this)){
			ibRefresh.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.sync_disabled_24px, null));
			ibRefresh.setClickable(false);
		}

		PersonRecord caregiver = null;
		// The view model receives a null caregiver when the intent was null or no record matches
		// the ID.
		if (caregiverID != null) {
			DatabaseHelper db = new DatabaseHelper(this);
			caregiver = db.getCaregiver(caregiverID);
			if (caregiver !=null) {
				caregiver.getmInstapay();
			}
		}
		payScreenViewModel = new ViewModelProvider(this).get(PayScreenViewModel.class);
		payScreenViewModel.setFromPayButton(isFromPayBtn);
		payScreenViewModel.setPreSelectedType(preSelectedDocType);
		payScreenViewModel.setCaregiver(caregiver);

		// Each lambda returns null because the view model's callbacks are typed as functions that
		// return a value.
		payScreenViewModel.setHandleItemSelected(doc -> {handleItemSelected(doc);return null;});
		payScreenViewModel.setOnS3CompleteListener(awIs3ResponseData -> {onCompleteListener.onActionComplete(awIs3ResponseData); return null; });
		// The view model pushes each S3 command it issues through this setter, so the completion
		// listener can tell a listing from a read.
		payScreenViewModel.setSetCmdValue(s3Command -> {cmd = s3Command; return null;});
		documentsComposeView = findViewById(R.id.payScreenComposeView);

		PayrollScreenKt.setDocumentContent(documentsComposeView, payScreenViewModel);
		if (bucketItems !=null) bucketItems.clear();
	}

	/**
	 * The read uses its own command and completion, leaving cmd to the listing. The local path is
	 * storageDir plus the object key, with a slash added only when neither side has one. For
	 * example, ".../Download" + "pay/a.pdf" gives ".../Download/pay/a.pdf", and a key of
	 * "/pay/a.pdf" gets no extra slash.
	 */
	private void handleItemSelected(DocumentData doc) {
		final S3Command readCmd = new S3Command();
		// onCompleteListener also treats code 4 as a read, but this task reports only to its own
		// listener below.
		readCmd.cmd = 4; // read object
		readCmd.imagePath = storageDir.getAbsolutePath();
		if (!readCmd.imagePath.endsWith("/")) {
			// no slash , check if object name starts with a slash
			if (!(doc.getDocId().startsWith("/"))) {
				readCmd.imagePath += "/";
			}
		}
		readCmd.imagePath += doc.getDocId();
		readCmd.bucketName = MyApplication.documentsBucket;
		readCmd.objectName = doc.getDocId();
		S3ActionsTask s3Task = new S3ActionsTask();
		// A null or failed response is ignored, and no message is shown.
		s3Task.setS3ActionComplete(new S3ActionsTask.S3ActionComplete() {
			public void onActionComplete(AWSS3ResponseData data) {
				if (data != null && data.success) {
					// read file command completed, start activity to view pdf
					Intent i = new Intent(mContext, ShowPayrollPDFActivity.class);
					i.putExtra("pdf_file_path", readCmd.imagePath);
					i.putExtra(IS_FROM_PAY_BTN, false);
					startActivity(i);
				}
			}
		});
		s3Task.execute(readCmd);
	}

	/**
	 * Sorts in place, newest first. Entries whose date parses to null go last and count as equal
	 * to each other; for example, [Jan 1, null, Mar 5] becomes [Mar 5, Jan 1, null].
	 */
	static void sortBucketItems(List<DocumentData> list) {
		Collections.sort(list, (o1, o2) -> {
			Date date1 = parseDate(o1);
			Date date2 = parseDate(o2);

			// Check for null values and handle them
			if (date1 != null && date2 != null) {
				return date2.compareTo(date1); // Descending order
			} else if (date1 == null && date2 == null) {
				return 0; // Both are null, consider them equal
			} else if (date1 == null) {
				return 1; // date1 is null, consider it lower in order
			} else {
				return -1; // date2 is null, consider it lower in order
			}
		});
	}

	private static Date parseDate(DocumentData document) {
			// Parses the document's date string with the shared DateTimeManager. sortBucketItems
			// treats a null return as undated.
			return dateTimeManager.parseDate(document.getDate());
	}


	/**
	 * Turns each listed object into a DocumentData holding its key as ID, the currently selected
	 * document type, and its reformatted last-modified time. An object is logged and skipped when
	 * no type is selected or its processing throws, so one bad key does not drop the rest.
	 */
	private List<DocumentData> parseObjects(List<S3ObjectSummary> objS) {
		List<DocumentData> docList = new ArrayList<>();
		for (S3ObjectSummary obj : objS) {
			String fileName = obj.getKey();
			// A key equal to the listing prefix (compared ignoring case) names the prefix itself,
			// not a document.
			if (fileName.equalsIgnoreCase(cmd.objectPrefix)) {
				continue;
			}
			try {
				String[] tokens = fileName.split("/");
				// For example, "pay/x/a.pdf" gives "a.pdf". The value is used only in the log
				// message below.
				String fullFileName = tokens[tokens.length - 1]; // according to naming convention name is always last

				if(payScreenViewModel.getSelectedDocumentType().getValue()!= null){
					// obj.getLastModified().toString() yields Date's default text form, so it is
					// parsed with the pattern "EEE MMM dd HH:mm:ss zzz yyyy".
					docList.add(new DocumentData(
							fileName,
							payScreenViewModel.getSelectedDocumentType().getValue(),
							dateTimeManager.formatDateString(obj.getLastModified().toString(),"EEE MMM dd HH:mm:ss zzz yyyy"),
							null));

				} else {
					Log.e(TAG, "Unknown document type for file: " + fullFileName);
				}

			} catch (Exception e) {
				Log.e(TAG, "Exception processing object key = " + fileName);
			}
		}
		return docList;
	}

	// Handles completed S3 tasks: opens a downloaded pdf file or refreshes the document list
	S3ActionsTask.S3ActionComplete onCompleteListener = new S3ActionsTask.S3ActionComplete() {
		public void onActionComplete(AWSS3ResponseData data) {
			// Reads the shared cmd, so whether this is a read or a listing depends on the command
			// the view model set last.
			if (cmd.cmd == 4) {
				if (data != null && data.success) {
					// read file command completed, start activity to view pdf
					Intent i = new Intent(mContext, ShowPayrollPDFActivity.class);
					i.putExtra("pdf_file_path", cmd.imagePath);
					i.putExtra(IS_FROM_PAY_BTN, false);
					startActivity(i);
				}
			} else {
				if (data != null && data.success) {
					if (data.listObjectResult != null) {
						// Replaces any earlier list completely.
						bucketItems = parseObjects(data.listObjectResult.getObjectSummaries());

						if (data.success) {
							if (data.listObjectResult != null) {
								if (!bucketItems.isEmpty()) {
									for (DocumentData document : bucketItems) {
										// Only listings whose prefix contains "timesheets" get
										// file-name parsing. Their date becomes the timesheet
										// start date, so sorting uses it instead of the
										// last-modified time.
										if (cmd.objectPrefix.contains("timesheets"))
                                        {
                                            TimesheetFileInfo tmFile = null;
                                            // For these three office IDs the key is parsed as a
                                            // daily-note file name; otherwise it is parsed as a
                                            // timesheet file name. A null parse leaves the entry
                                            // as parseObjects built it.
                                            if (Objects.equals(MyApplication.getOfficeID(), "11683") ||
                                                    Objects.equals(MyApplication.getOfficeID(), "11881") ||
                                                    Objects.equals(MyApplication.getOfficeID(), "12937")) {
                                                tmFile = TimesheetFileInfo.Companion.parseDailyNoteFilename(document.getDocId());
                                            } else {
                                                tmFile = TimesheetFileInfo.Companion.parseTimesheetFilename(document.getDocId());
                                            }
                                            if (tmFile != null) {
                                                document.setTimesheetData(tmFile);
                                                document.setDate(tmFile.getStartDate());
                                            }
                                        }
									}

									// Runs after the date rewrite, so timesheets are ordered by
									// start date.
									sortBucketItems(bucketItems);
								}
								// Sent even when the list is empty, so the view model also
								// receives empty results.
								payScreenViewModel.updateBucketItems(bucketItems);
							} else {
								Log.e(TAG, "NULL RESPONSE FROM AWS S3 SDK");
							}
						}
					}
				}
			}
		}
	};
	
}
