/*
 * Runs the caregiver's home screen: a Compose screen calls back into this activity through
 * HomeViewModel lambdas, and each menu action sets theMode, picks a patient and visit through
 * child activities, and acts on the result in onActivityResult. Clock in runs permission and
 * location checks, a distance test against the patient's coordinates, an optional patient face
 * check, ClockInTask, an optional survey and then a result dialog. Clock out picks a time, through
 * a bounded time picker when the visit is off schedule, and opens the timesheet; a successful
 * timesheet can lead on to InstaPay and app review prompts. Badge PDFs are listed and then
 * downloaded from S3 in two chained task steps, with badgeCommand recording which step is running.
 * Shared mutable fields such as theMode, patient, selectedVisit, callType and callActionCode must
 * be set before the child activity or permission request whose result reads them.
 */
package com.calrevo.freedomcareplus.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TimePicker
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.calrevo.freedomcareplus.Adapters.PatientListViewAdapter
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.database.DatabaseHelper
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.database.VisitRecord
import com.calrevo.freedomcareplus.location.LocationSingleton
import com.calrevo.freedomcareplus.location.LocationUtils
import com.calrevo.freedomcareplus.server.AWSS3ResponseData
import com.calrevo.freedomcareplus.server.SQLServer
import com.calrevo.freedomcareplus.server.SurveyQuestionRequest
import com.calrevo.freedomcareplus.tasks.ClockInTask
import com.calrevo.freedomcareplus.tasks.GetLogCatTask
import com.calrevo.freedomcareplus.tasks.GetSurveyQuestionTask
import com.calrevo.freedomcareplus.tasks.S3ActionsTask
import com.calrevo.freedomcareplus.tasks.S3Command
import com.calrevo.freedomcareplus.tasks.VerifyFaceCmd
import com.calrevo.freedomcareplus.tasks.VerifyFaceTask
import com.calrevo.freedomcareplus.uiCompose.data.AddressComponentsData
import com.calrevo.freedomcareplus.uiCompose.data.AddressData
import com.calrevo.freedomcareplus.uiCompose.data.DocumentType
import com.calrevo.freedomcareplus.uiCompose.managers.PdfManager
import com.calrevo.freedomcareplus.uiCompose.managers.PlacesManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.utils.CameraUtils
import com.calrevo.freedomcareplus.utils.DontShowAgainDialog
import com.calrevo.freedomcareplus.utils.SSSDateUtils
import com.calrevo.freedomcareplus.utils.SSS_Utils
import com.calrevo.freedomcareplus.utils.SelectDialog
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements ClockInCompleteListener so ClockInTask reports back through onClockInComplete, and
 * the permission callback so call and camera permission requests carry on where they stopped once
 * the user answers.
 */
class HomeActivity : CommonComponentActivity(), ClockInTask.ClockInCompleteListener,
    ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Scoped to the activity through viewModels(), so it survives configuration changes; onCreate
     * assigns its callback lambdas again each time because they capture this activity instance.
     */
    private val viewModel: HomeViewModel by viewModels()

    /**
     * Read from the caregiver_key extra, with -1 when the extra is missing; on recreation the
     * saved value is used only if the extra gave 0 or less. Every database lookup for the
     * caregiver and most child-activity extras use it.
     */
    private var caregiverId: Long = 0
    /**
     * Set from the chosen visit's patientId rather than from the patient list; the daily-notes
     * extras and the survey request read it, so it must be set before those steps run.
     */
    private var selectedPatientID: Long = 0
    /**
     * Loaded in onCreate and reloaded on demand by onResume, idBadgeListener, caregiverNotNull and
     * the payroll listener whenever it is still null.
     */
    private var caregiver: PersonRecord? = null
    /**
     * Reassigned by processSelectedPatient and again from the selected visit; the insurance,
     * coordinator, face check and distance code all read this field rather than a parameter.
     */
    private var patient: PersonRecord? = null
    /**
     * Must be non-null before locationCallback runs, because that callback dereferences it with
     * !!; it is set from the visit list result before clock in starts.
     */
    private var selectedVisit: VisitRecord? = null
    /**
     * Filled from the database in onCreate; onResume uses it to collect pending daily notes and to
     * pick the patient whose schedule progress is shown.
     */
    private var patients: MutableList<PersonRecord>? = null
    private var db: DatabaseHelper? = null
    /**
     * Null means the clock in succeeded; onClockInComplete and surveyListener store an error here
     * and finishClockIn reads it to choose between the success and failure dialogs.
     */
    private var clockInErrMsg: String? = null
    /**
     * Holds one of the SELECT_FOR_* modes or PatientListActivity.MODE_WEEKLY_LIST. It is set
     * before each selection screen opens and read again when that screen's result arrives, so it
     * decides what onActivityResult does with the chosen patient or visit.
     */
    private var theMode = 0
    /**
     * Both S3 completion listeners branch on its cmd, so it must be replaced by the download
     * command before the second task starts, or the second callback would run the list branch
     * again.
     */
    private var badgeCommand: S3Command? = null
    /**
     * One ProgressDialog reused by showPD; the survey listener and the S3 listeners dismiss it
     * only when it is showing.
     */
    private var pd: ProgressDialog? = null
    private var mUtils: SSS_Utils? = null
    private var ibInfo: ImageButton? = null //top of screen info button
    /**
     * Non-zero only when the database holds exactly one patient; startSelectPatientIntent then
     * skips the patient list and uses this id.
     */
    private var singlePatientID: Long = 0
    /**
     * Count passed in by the starting activity; onResume opens the message list once when it is
     * above 0.
     */
    private var newMessageCount = 0
    /**
     * These three flags keep each onResume prompt to once per activity instance; they are saved in
     * onSaveInstanceState so a recreated activity does not prompt again.
     */
    private var previousVisitsShown = false
    private var dailyNotesDialogShown = false
    private var msgDialogShown = false
    /**
     * Assigned to this in onCreate; many calls pass it where an Activity or Context is needed, and
     * the isFinishing checks before showing dialogs go through it.
     */
    private var mActivity: HomeActivity? = null
    private var handler: Handler? = null //for face verify timeout

    //dialogs
    private var clockInOutDialog: SelectDialog? = null
    private var viewScheduleDialog: SelectDialog? = null
    private var connectToFCDialog: SelectDialog? = null
    private var contactCounselorDialog: SelectDialog? = null
    private var payrollDialog: SelectDialog? = null
    private var infoSelectDialog: SelectDialog? = null
    private var benefitsDialog: SelectDialog? = null
    private var reviewDialog: SelectDialog? = null

    /**
     * Records which CALL_* call is in progress, so onRequestPermissionsResult can repeat the same
     * call after the CALL_PHONE prompt.
     */
    private var callType =  0

    /**
     * Either the location LocationSingleton returned at once or the one delivered later to
     * locationCallback; it feeds the distance test and is handed to ClockInTask.
     */
    private var mCurrentLocation: Location? = null
    /**
     * ACTION_CALL to call directly, ACTION_DIAL to open the dialer; onCreate starts it at DIAL and
     * onRequestPermissionsResult sets DIAL again when CALL_PHONE is denied. makeDirectCall builds
     * its intent from this value.
     */
    private var callActionCode: String? = null
    private var eventTypeString: String? = null
    /**
     * Path of the patient photo taken for face verification; replaced by the resized copy when an
     * outside camera app took the picture, and cleared when the camera returns without a result.
     */
    private var mImageFilePath: String? = null
    /**
     * Download folder for badge PDFs below Android R; set in onCreate, with a fixed fallback path
     * when getExternalFilesDir returns null.
     */
    private lateinit var storageDir: File

    /**
     * Built at the end of onCreate and used by the Places result to parse addresses; onDestroy
     * clears its client.
     */
    private lateinit var placesManager: PlacesManager

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * activity result API requires; onCreate hands it to the view model so the Compose screen can
     * launch Places autocomplete.
     */
    private val startPlacesIntent = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let { intent ->
                val place = Autocomplete.getPlaceFromIntent(intent)
                Log.i(
                    TAG,
                    "Place: ${place.name}, ${place.id}, ${place.address}, ${place.addressComponents}"
                )
                // Assume 'placesManager' is already initialized
                val addressComponents = place.addressComponents
                // A successful result without address components leaves the view model's address
                // as it was.
                if (addressComponents != null) {
                    viewModel.setPlaceAddressComponents(addressComponents)
                    val addressComponentsData = AddressComponentsData(addressComponents.asList())
                    // The raw components are stored first and the parsed US address second, so the
                    // view model holds both forms of the same place.
                    val addressData = placesManager.parseUsAddress(addressComponentsData)
                    viewModel.setPlaceAddress(addressData)
                }
            }
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            Log.i(TAG, "User canceled autocomplete")
            // A canceled search resets the address to an empty AddressData instead of keeping the
            // previous pick.
            viewModel.setPlaceAddress(AddressData())
        }
    }
    /**
     * Index 0 shows the version dialog, 1 opens the privacy policy in WebViewActivity, 2 opens the
     * EULA screen; any other index is only logged.
     */
    private val infoListener = SelectDialog.DialogChoiceSelectedListener { selectedIndex ->
        when (selectedIndex) {
            0 -> showVersionDialog()
            1 -> {
                val privacyPolicyURL = resources.getString(R.string.privacy_policy_url)
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("the_url", privacyPolicyURL)
                intent.putExtra("title_res_id", R.string.webview_title_privacy_policy)
                intent.putExtra("screen_name", R.string.privacy_name)
                startActivity(intent)
            }
            2 -> startActivity(Intent(this, EULAActivity::class.java))
            else -> Log.e(TAG, INVALID_MENU)
        }
    }

    /**
     * Handles both steps of the badge fetch: a list result starts a download with this same
     * listener, and the download result opens the badge. Which step is running is decided by
     * badgeCommand.cmd, not by anything in the result itself.
     */
    private var onS3CompleteListener: S3ActionsTask.S3ActionComplete = object : S3ActionsTask.S3ActionComplete {
        override fun onActionComplete(result: AWSS3ResponseData) {
            if (badgeCommand != null && badgeCommand!!.cmd != null && badgeCommand!!.cmd == S3_LIST_OBJECTS) {
                // An unsuccessful call, a missing listing or an empty listing all end the flow
                // with the badge error dialog.
                if (result.success && result.listObjectResult != null && result.listObjectResult.objectSummaries != null && result.listObjectResult.objectSummaries.size > 0) {
                    var fileName: String? = null
                    var key: String? = null
                    // Takes the first key containing .pdf anywhere in it, so with keys
                    // badges/a.pdf and badges/b.pdf the one S3 lists first is used; the loop stops
                    // there, leaving key on that object.
                    for (i in result.listObjectResult.objectSummaries.indices) {
                        key = (result.listObjectResult.objectSummaries[i] as S3ObjectSummary).key
                        if (key.contains(".pdf")) {
                            fileName = getBadgeFileName(key)
                            break
                        }
                    }
                    // Reached when no key contains .pdf, or when getBadgeFileName could not pull a
                    // name from the key.
                    if (fileName == null) {
                        if (pd != null && pd!!.isShowing) {
                            pd!!.dismiss()
                        }
                        mUtils?.showMessageDlg(R.string.data_error_title, R.string.badge_error)
                        return
                    }
                    // From Android R on, the first external files directory is used; on older
                    // versions, the Downloads folder chosen in onCreate. An empty directory list
                    // stops the flow with a cannot-save message.
                    val dir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val externalFilesDirs = getExternalFilesDirs(null)
                        if (externalFilesDirs.isNullOrEmpty()) {
                            Log.e(TAG, "no usable external dirs were returned for getExternalFilesDirs()")
                            mUtils?.showMessageDlg(R.string.data_error_title, R.string.cannot_save_file)
                            return
                        } else {
                            externalFilesDirs[0]
                        }
                    } else {
                        storageDir
                    }
                    // A fresh command replaces the list command, so the next callback takes the
                    // download branch. For a key 4567/badges/badge.pdf the file is saved as
                    // <dir>/badge.pdf and fetched from the documents bucket with the full key.
                    badgeCommand = S3Command()
                    badgeCommand!!.cmd = S3_DOWNLOAD_FILE
                    badgeCommand!!.imagePath = dir.absolutePath
                    badgeCommand!!.imagePath += "/$fileName"
                    badgeCommand!!.bucketName = MyApplication.documentsBucket
                    badgeCommand!!.objectName = key
                    val s3Task = S3ActionsTask()
                    // Passing this same listener chains the second step, so one object receives
                    // both the list and the download callbacks.
                    s3Task.setS3ActionComplete(this)
                    s3Task.execute(badgeCommand)
                } else {
                    if (pd != null && pd!!.isShowing) {
                        pd!!.dismiss()
                    }
                    mUtils?.showMessageDlg(R.string.data_error_title, R.string.badge_error)
                }
            } else if (badgeCommand != null && badgeCommand!!.cmd != null && badgeCommand!!.cmd == S3_DOWNLOAD_FILE) {
                if (pd != null && pd!!.isShowing) {
                    pd!!.dismiss()
                }
                if (result.success) {
                    // The coroutine runs the connect step and the PDF-to-bitmap conversion, while
                    // the viewer below is started at once without waiting for them.
                    lifecycleScope.launch {
                        mActivity?.let { ActivityStartup.goToConnectTrain(it) }
                        // the badge's first page, for the profile's header
                        PdfManager.getInstance().convertPdfToBitmap(File(badgeCommand!!.imagePath))?.let { viewModel.setBadgeBitmap(it) }
                    }
                    // The viewer gets the local path of the downloaded file, the same path the
                    // bitmap conversion reads.
                    val intent = Intent(this@HomeActivity, ShowBadgePDFActivity::class.java)
                    intent.putExtra(
                        "pdf_file_path",
                        if (badgeCommand != null) badgeCommand!!.imagePath else null
                    )
                    startActivity(intent)
                } else {
                    mUtils?.showMessageDlg(R.string.data_error_title, R.string.badge_error)
                }
            }
        }
    }
    /**
     * Follows the same list-then-download steps as onS3CompleteListener, but a successful download
     * only runs the connect step and sets the header bitmap; no viewer is opened. onCreate uses
     * this listener to fetch the badge quietly at startup.
     */
    private var onS3CompleteListenerNoIntent: S3ActionsTask.S3ActionComplete = object : S3ActionsTask.S3ActionComplete {
        override fun onActionComplete(result: AWSS3ResponseData) {
            if (badgeCommand != null && badgeCommand!!.cmd != null && badgeCommand!!.cmd == S3_LIST_OBJECTS) {
                if (result.success && result.listObjectResult != null && result.listObjectResult.objectSummaries != null && result.listObjectResult.objectSummaries.size > 0) {
                    var fileName: String? = null
                    var key: String? = null
                    for (i in result.listObjectResult.objectSummaries.indices) {
                        key = (result.listObjectResult.objectSummaries[i] as S3ObjectSummary).key
                        if (key.contains(".pdf")) {
                            fileName = getBadgeFileName(key)
                            break
                        }
                    }
                    if (fileName == null) {
                        if (pd != null && pd!!.isShowing) {
                            pd!!.dismiss()
                        }
                        mUtils?.showMessageDlg(R.string.data_error_title, R.string.badge_error)
                        return
                    }
                    val dir: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val externalFilesDirs = getExternalFilesDirs(null)
                        if (externalFilesDirs.isNullOrEmpty()) {
                            Log.e(TAG, "no usable external dirs were returned for getExternalFilesDirs()")
                            mUtils?.showMessageDlg(R.string.data_error_title, R.string.cannot_save_file)
                            return
                        } else {
                            externalFilesDirs[0]
                        }
                    } else {
                        storageDir
                    }
                    badgeCommand = S3Command()
                    badgeCommand!!.cmd = S3_DOWNLOAD_FILE
                    // dir comes from the same two sources as in onS3CompleteListener; the file
                    // name is appended the same way.
                    badgeCommand!!.imagePath = dir?.absolutePath ?: ""
                    badgeCommand!!.imagePath += "/$fileName"
                    badgeCommand!!.bucketName = MyApplication.documentsBucket
                    badgeCommand!!.objectName = key
                    val s3Task = S3ActionsTask()
                    // Chains the download step back into this listener, so the quiet fetch stays
                    // quiet through both steps.
                    s3Task.setS3ActionComplete(this)
                    s3Task.execute(badgeCommand)
                } else {
                    if (pd != null && pd!!.isShowing) {
                        pd!!.dismiss()
                    }
                    mUtils?.showMessageDlg(R.string.data_error_title, R.string.badge_error)
                }
            } else if (badgeCommand != null && badgeCommand!!.cmd != null && badgeCommand!!.cmd == S3_DOWNLOAD_FILE) {
                if (pd != null && pd!!.isShowing) {
                    pd!!.dismiss()
                }
                if (result.success) {
                    // Only the header bitmap and the connect step follow a successful quiet
                    // download.
                    lifecycleScope.launch {
                        mActivity?.let { ActivityStartup.goToConnectTrain(it) }
                        // the badge's first page, for the profile's header
                        PdfManager.getInstance().convertPdfToBitmap(File(badgeCommand!!.imagePath))?.let { viewModel.setBadgeBitmap(it) }
                    }
                } else {
                    mUtils?.showMessageDlg(R.string.data_error_title, R.string.badge_error)
                }
            }
        }
    }
    /**
     * Index 0 clocks in, 1 clocks out, 2 opens the plan of care. Clock in and out pass 0 and go
     * straight to the visit list, where the chosen visit later supplies the patient; plan of care
     * goes through patient selection first.
     */
    private val clockInOutListener = SelectDialog.DialogChoiceSelectedListener { selectedIndex ->
        when (selectedIndex) {
            0 -> {
                theMode = SELECT_FOR_CLOCK_IN
                processSelectedPatient(0)
            }
            1 -> {
                theMode = SELECT_FOR_CLOCK_OUT
                processSelectedPatient(0)
            }
            2 -> startSelectPatientIntent(SELECT_FOR_POC)
            else -> Log.e(TAG, INVALID_MENU)
        }
    }
    /**
     * Index 0 shows next week's visits and 1 previous weeks, both without a patient choice. Index
     * 2 updates the schedule only when the app allows schedule changes and the caregiver is not in
     * SOC mode; each block shows its own message.
     */
    private val viewScheduleListener = SelectDialog.DialogChoiceSelectedListener { selectedIndex ->
        when (selectedIndex) {
            0 -> {
                theMode = SELECT_FOR_NEXT_WEEK
                processSelectedPatient(0)
            }
            1 -> {
                theMode = SELECT_FOR_PREV_WEEKS
                processSelectedPatient(0)
            }
            // Checked on every selection, so a change to MyApplication.ScheduleChangesAllowed
            // takes effect without recreating the dialog.
            2 -> if (MyApplication.ScheduleChangesAllowed) {
                if (caregiver != null && caregiver!!.isSOCMode) {
                    mUtils?.showMessageDlg(
                        R.string.block_schedule_changes_title,
                        R.string.updates_disabled_in_soc
                    )
                } else {
                    theMode = SELECT_FOR_UPDATE_SCHEDULE
                    processSelectedPatient(0)
                }
            } else {
                mUtils?.showMessageDlg(
                    R.string.block_schedule_changes_title,
                    R.string.block_schedule_changes
                )
            }
            else -> Log.e(TAG, INVALID_MENU)
        }
    }
    /**
     * Index 0 opens a text message to the counselor number, 1 calls the counselor number directly
     * after the CALL_PHONE check.
     */
    private val contactCounselorListener = SelectDialog.DialogChoiceSelectedListener { selectedIndex ->
        when (selectedIndex) {
            0 -> startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.fromParts("sms", MyApplication.CounselorText, null)
                )
            )
            1 -> {
                // callType is recorded before the call so that, if the permission prompt
                // interrupts, onRequestPermissionsResult calls the counselor again.
                callType = CALL_COUNSELOR
                callActionCode = Intent.ACTION_CALL
                makeDirectCall(MyApplication.CounselorNumber, true)
            }
            else ->{
                Log.e(TAG, INVALID_MENU)
            }
        }
    }

    /**
     * Both options open WebViewActivity; the URL comes from the caregiver record when it has one
     * and otherwise from a default string resource.
     */
    private val benefitsListener =
        SelectDialog.DialogChoiceSelectedListener { idx ->
            when (idx) {
                0 -> {
                    // benefits option
                    val url = determineBenefitsURL()
                    val benefitsIntent = Intent(this, WebViewActivity::class.java)
                    benefitsIntent.putExtra(
                        "title_res_id",
                        R.string.btn_my_benefits
                    )
                    benefitsIntent.putExtra("the_url", url)
                    benefitsIntent.putExtra(
                        "screen_name",
                        R.string.benefits_name
                    )
                    startActivity(benefitsIntent)
                }
                1 -> {
                    // support services option
                    val url = determineServiceURL()
                    val servicesIntent = Intent(this, WebViewActivity::class.java)
                    servicesIntent.putExtra(
                        "title_res_id",
                        R.string.btn_support_services
                    )
                    servicesIntent.putExtra("the_url", url)
                    servicesIntent.putExtra(
                        "screen_name",
                        R.string.support_name
                    )
                    startActivity(servicesIntent)
                }
                else -> {
                    Log.e(TAG, INVALID_MENU)
                }
            }
        }

    /**
     * Index 0 opens pay stubs, 1 InstaPay when the caregiver qualifies, 2 the payroll website in a
     * browser.
     */
    private val payrollListener = SelectDialog.DialogChoiceSelectedListener { index ->
        when (index) {
            0 -> {
                // Loads the caregiver on demand; if it still cannot be loaded the pay stubs screen
                // is not opened and nothing is shown.
                if (caregiver == null) {
                    caregiver = if (db != null) {
                        db!!.getCaregiver(caregiverId)
                    } else {
                        null
                    }
                }
                if (caregiver != null) {
                    val intent = Intent(this, PayStubsActivity::class.java)
                    intent.putExtra("caregiver_code", if (caregiver != null) caregiver!!.caregiverCode else 0L)
                    intent.putExtra("caregiver_id", caregiverId)
                    intent.putExtra("is_from_pay_btn", true)
                    startActivity(intent)
                }
            }

            // InstaPay opens only when the caregiver's mInstapay is above 0; a null caregiver
            // counts as 0 and gets the not-eligible dialog, which offers to call the coordinator
            // instead.
            1 -> if ((if (caregiver != null) caregiver!!.mInstapay else 0) > 0) {
                val iPayIntent = Intent(this, InstaPayActivity::class.java)
                iPayIntent.putExtra("instapay_caregiver_id", caregiverId)
                if (caregiver != null) {
                    iPayIntent.putExtra(
                        "instapay_caregiver_code",
                        if (caregiver != null) caregiver!!.caregiverCode else 0L
                    )
                }
                startActivity(iPayIntent)
            } else {
                notEligibleForInstapayDialog()
            }

            2 -> mUtils?.gotoTheWeb(resources.getString(R.string.payroll_url))
            else -> Log.e(TAG, INVALID_MENU)
        }
    }
    /**
     * With CALL_PHONE already granted, the call becomes ACTION_CALL and patient selection starts
     * now; otherwise checkPhonePermission asks, and onRequestPermissionsResult starts patient
     * selection once the user answers, with CALL or DIAL as granted.
     */
    private val callEmailListener = SelectDialog.DialogChoiceSelectedListener { index ->
        when (index) {
            0 -> {
                callType = CALL_COORDINATOR
                if (checkPhonePermission()) {
                    callActionCode = Intent.ACTION_CALL
                    startSelectPatientIntent(SELECT_FOR_CALL_COORDINATOR)
                }
            }
            1 -> startSelectPatientIntent(SELECT_FOR_EMAIL_COORDINATOR)
            else ->
                Log.e(TAG, INVALID_MENU)
        }
    }
    /**
     * Emails the collected logcat file as an attachment when GetLogCatTask produced one; a null
     * file name sends nothing.
     */
    private val getLogListener = GetLogCatTask.GetLogCompleteInterface { fileName ->
        if (fileName != null) {
            val to = arrayOf(
                "logs@devteam.example"
            )
            mUtils?.sendEmailWithTextFile(to, "LogCat", "Logcat from the calrevo app", fileName)
        }
    }
    /**
     * The version dialog's checkbox means use the outside camera app, so closing with the box
     * checked turns the internal camera flag off, and an unchecked box turns it on.
     */
    var onDialogCloseListener: DontShowAgainDialog.OnDialogCloseListener = DontShowAgainDialog.OnDialogCloseListener { result ->
        MyApplication.setUseInternalCameraFlag(!result)
    }

    /**
     * VerifyFaceTask starts and stops this timeout itself; if the delay passes before onStopTimer
     * runs, timeoutHandler runs on the handler built in onCreate.
     */
    private val verifyTimer: VerifyFaceTask.VerifyFaceTimerInterface =
        object : VerifyFaceTask.VerifyFaceTimerInterface {
            override fun onStartTimer(timeoutInMS: Int) {
                handler?.postDelayed(timeoutHandler, timeoutInMS.toLong())
            }

            override fun onStopTimer() {
                handler?.removeCallbacks(timeoutHandler)
            }
        }
    /**
     * Cancels every network call in progress, which ends a face verification that is taking too
     * long.
     */
    private val timeoutHandler = Runnable { MyApplication.killAllNetCalls() }
    /**
     * Blocks the clock in when a check whose API call succeeded did not pass and that same check
     * is set to mandatory, spoof or recognition. For example, a failed spoof check while
     * FaceSpoofCheck is not mandatory falls through and clocks in. The message says the patient
     * did not pass and nothing is submitted.
     */
    private val verifyComplete = VerifyFaceTask.VerifyFaceCompleteInterface { retList ->
        val curResult = retList[0]
        // if spoof check is being done and failed then always report even if not mandatory
        if (curResult.spoofResult.APISuccess == 1 && !curResult.spoofResult.checkPassed
            && MyApplication.FaceSpoofCheck == FACE_CHECK_MANDATORY ||
            (curResult.recognitionResult.APISuccess == 1 && !curResult.recognitionResult.checkPassed &&
                    MyApplication.FaceReqCheck == FACE_CHECK_MANDATORY)
        ) {
            // show message that patient did not pass face check and is not clocking in
            var msg = resources.getString(R.string.patient)
            msg += " " + resources.getString(R.string.ts_face_verify_fail)
            mUtils?.showMessageDlg(R.string.face_verify_error_title, msg)
        } else {
            // A recognition call that itself failed blocks only when its error text contains
            // collection id and recognition is mandatory; any other API failure lets the flow
            // carry on.
            if (curResult.recognitionResult.APISuccess == 0 && curResult.recognitionResult.errorString != null) {
                if (curResult.recognitionResult.errorString.lowercase(Locale.getDefault())
                        .contains("collection id") && MyApplication.FaceReqCheck == FACE_CHECK_MANDATORY
                ) {
                    // patient is not in the face collection
                    var msg = resources.getString(R.string.patient)
                    msg += " " + resources.getString(R.string.face_check_network_failure)
                    msg += curResult.recognitionResult.errorString
                    mUtils?.showMessageDlg(R.string.face_verify_error_title, msg)
                    return@VerifyFaceCompleteInterface
                }
            }
            // Daily notes mode passes the photo path to the notes screen; every other mode submits
            // the clock in for selectedVisit at mCurrentLocation.
            if (theMode == SELECT_FOR_DAILY_NOTES) {
                startDailyNotesActivity(mImageFilePath)
            } else {
                clockInErrMsg = null
                // clockInErrMsg is cleared first so finishClockIn reports success unless the
                // clock-in or survey step sets a new error.
                val clockInTask = mActivity?.let { ClockInTask(it, mCurrentLocation) }
                clockInTask?.setOnSubmitCompleteListener(mActivity)
                clockInTask?.execute(selectedVisit)
            }
        }
    }

    /**
     * Exposes the clock in/out menu handler so the view model's clockInOutListener lambda can call
     * it.
     */
    fun getClockInOutListener(): SelectDialog.DialogChoiceSelectedListener {
        return clockInOutListener
    }


    /**
     * Back never leaves the screen directly; it asks for logout confirmation, and only Yes
     * finishes the activity.
     */
    override fun onBackPressed() {
        // make a warning and return back to home screen
        confirmLogout()
    }

    /**################################################################################
     * startSelectPatientIntent - load patient list screen, or go straight on when there is a single patient
     * @param mode : SELECT MODE FROM REQUEST
    ################################################################################*/
    private fun startSelectPatientIntent(mode: Int) {
        // Set before branching, so the single-patient path and the patient list result both act in
        // the same mode.
        theMode = mode

        // With one patient the list screen is skipped and processSelectedPatient runs at once with
        // that patient's id.
        if (singlePatientID > 0) {
            processSelectedPatient(singlePatientID)
        } else {
            val patientIntent = Intent(this, PatientListActivity::class.java)
            patientIntent.putExtra("select_patient_mode", theMode)
            patientIntent.putExtra("caregiver_key", caregiverId)
            // The list's answer arrives in onActivityResult under SELECT_PATIENT_INTENT as
            // patient_id_selected.
            startActivityForResult(patientIntent, SELECT_PATIENT_INTENT)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads the caregiver after a child screen when onCreate could not load it but has a
        // valid id.
        if (caregiver == null && caregiverId > 0) {
            if (db != null) {
                caregiver = db!!.getCaregiver(caregiverId)
            }
        }

        // if this is a first time through, show messages and any prior week's visits that are unconfirmed
        if (!msgDialogShown && newMessageCount > 0) {
            // At most one prompt runs per resume, in this order: new messages, then unconfirmed
            // visits from earlier weeks, then pending daily notes. The unconfirmed visits prompt
            // is skipped when manual confirmation is blocked or the office uses daily notes.
            showMessageActivity()
            msgDialogShown = true
        } else if (!previousVisitsShown && !MyApplication.BlockManualConfirm && !isDailyNotesState) {
            val unconfirmedCount = db?.getUnconfirmVisitCount(caregiverId, -1)
            // Skipped while the activity is finishing, since a dialog shown then has no window to
            // attach to.
            if (unconfirmedCount != null && unconfirmedCount > 0 && mActivity != null && !mActivity!!.isFinishing) {
                //offer to let user go to visit list and manually clock out of any older visits
                showPreviousWeeksDialog()
                previousVisitsShown = true
            }
        }
        else if(!dailyNotesDialogShown && isDailyNotesState){
            // offer to submit pending daily notes
            if(!patients.isNullOrEmpty() && db != null){
                // Collects pending daily notes across all patients and keeps only those
                // filterVisitRecordsForSFC accepts; the dialog appears only when at least one
                // remains.
                val allPreviousDailyNotes: MutableList<VisitRecord> = mutableListOf()
                patients?.forEach { patient ->
                    db?.getDailyNotesVisitsForPopUp(caregiverId,patient.id)?.let {
                        allPreviousDailyNotes.addAll(it)
                    }
                }
                // The flag is set only when the dialog is actually shown, so a later resume checks
                // again if nothing qualified this time.
                if(allPreviousDailyNotes.isNotEmpty()){
                    val filterVisits = filterVisitRecordsForSFC(allPreviousDailyNotes)
                    if(filterVisits.size > 0 && mActivity != null && !mActivity!!.isFinishing ){
                        showDailyNotesDialog()
                        dailyNotesDialogShown = true
                    }
                }


            }
        }
        // warn when using the demo server
        if (SQLServer.getInstance().isUsingDemoServer && ibInfo != null) {
            // A warning animation on the info button marks the demo server; it is set again on
            // each resume while the demo server is in use.
            ibInfo!!.animation = PatientListViewAdapter.getWarningAnimation()
        }
        // Refreshes schedule progress for the first patient in the cached list; with no cached
        // list it falls back to the first patient the database returns.
        if (patients != null) {
            if (patients!!.isNotEmpty()) {
                val person = patients!![0]
                viewModel.setScheduleProgress(
                    viewModel.getScheduleProgress(person.id.toInt()))
            }
        }else {
            val person = db?.allPatients?.get(0)
            person?.let {
                viewModel.setScheduleProgress(
                    viewModel.getScheduleProgress(it.id.toInt()))
            }
        }

        // clean up temp signatures in case they were created if
        // activity crashed during or after signatures selected
        var f: File = File(
            if (mActivity != null && mActivity!!.applicationContext != null)
                mActivity!!.applicationContext.filesDir else null, "caregiver_signature_temp.png"
        )
        // Both temporary signature files are looked up in the app's filesDir and deleted only if
        // present.
        if (f.exists()) {
            f.delete()
        }
        f = File(
            if (mActivity != null && mActivity!!.applicationContext != null)
                mActivity!!.applicationContext.filesDir else null, "patient_signature_temp.png"
        )
        if (f.exists()) {
            f.delete()
        }
    }

    /**
     * super runs first and the Places client is cleared after; placesManager is assigned at the
     * end of onCreate, so this relies on onCreate having completed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Clean up the Places client
        placesManager.clearPlacesClient()
    }

    /**
     * True only for the three office IDs compared below. onCreate's review and payroll dialogs and
     * the review listener compare the same three IDs on their own, so a change here has to be
     * matched there.
     */
    private val isDailyNotesState: Boolean
        // offices that use daily notes
       get()= MyApplication.getOfficeID() == "11683" || MyApplication.getOfficeID() == "11881" || MyApplication.getOfficeID() == "12937"


    /**
     * The shown flags are reset to false first and then overwritten from saved state, so a fresh
     * launch can prompt while a recreation keeps prompts already shown from repeating.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        previousVisitsShown = false
        dailyNotesDialogShown = false
        msgDialogShown = false
        val intent = intent
        // A missing extra gives -1, which fails the caregiverId > 0 test in onResume and lets
        // saved state supply the id below.
        caregiverId = intent.getLongExtra("caregiver_key", -1) //required value
        newMessageCount = intent.getIntExtra("new_message_count", 0) ///new message count

        mActivity = this

        // Utility helper bound to this activity; its message dialogs are used for most errors
        // below.
        mUtils = SSS_Utils(this, this)
        db = DatabaseHelper(this)

        // Folder used for badge downloads below Android R; see the S3 listeners.
        storageDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File("/storage/emulated/0/Android/data/com.calrevo.freedomcareplus/files/Download") //worst case backup


        //Review dialog.
        reviewDialog = SelectDialog(
            mActivity as Activity,
            R.string.review_app_msg,
            mutableListOf<String>().apply {
                // The list has two or three entries: in the daily-notes offices the
                // ask-at-next-clock-out entry is left out, so the same index stands for different
                // options depending on the office.
                add(resources.getString(R.string.btn_review_app))

                //Show this option only at Non-Daily Notes State
                if(MyApplication.getOfficeID().toString() != "11683" && MyApplication.getOfficeID().toString() != "11881" && MyApplication.getOfficeID().toString() != "12937")
                    add(resources.getString(R.string.btn_ask_next_clock_out))

                // The ask-in-n-days label is filled with MyApplication.appreview, the same day
                // count askForReview adds to the last prompt time.
                add(String.format(resources.getString(R.string.btn_asK_in_n_days),MyApplication.appreview))
            }
        )

        // Index 0 opens the store and records the prompt time only if the store starts. Index 1
        // records the time only in daily-notes offices, where it is the ask-in-n-days entry;
        // elsewhere it is ask-at-next-clock-out and records nothing, so askForReview offers again
        // next time. Index 2 exists only outside those offices and records the time.
        reviewDialog!!.setDialogChoiceSelectedListener { selectedIndex ->
           when(selectedIndex){
               0 -> {
                   val marketIntent = Intent(
                       Intent.ACTION_VIEW,
                       Uri.parse(String.format("market://details?id=%s", mActivity!!.packageName))
                   )
                   // The store opens as a separate document and task without staying in history,
                   // so returning does not land on a leftover store screen in this task.
                   marketIntent.addFlags(
                       Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                               or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                   )
                   // If no app handles the market link, startActivity throws and the prompt time
                   // stays unchanged, so the offer comes back on the next askForReview.
                   try {
                       //launch play store intent
                       startActivity(marketIntent)
                       MyApplication.setLastPromptForReview(
                           Calendar.getInstance().timeInMillis
                       )
                   } catch (activityNotFoundExcept: Exception) {
                       Toast.makeText(
                           mActivity,
                           R.string.play_store_app_not_found,
                           Toast.LENGTH_LONG
                       ).show()
                   }
               }

               1 ->{
                   if(MyApplication.getOfficeID() == "11683" || MyApplication.getOfficeID() == "11881" || MyApplication.getOfficeID() == "12937"){
                       MyApplication.setLastPromptForReview(
                           Calendar.getInstance().timeInMillis
                       )
                   }
               }

               2-> {
                   MyApplication.setLastPromptForReview(
                       Calendar.getInstance().timeInMillis
                   )
               }
           }
        }

        // Restores the prompt flags, the selected patient id, visit and patient records, and any
        // pending clock in error after recreation.
        if (savedInstanceState != null) {
            previousVisitsShown = savedInstanceState.getBoolean(INSTANCE_PREV_VISITS_SHOWN)
            dailyNotesDialogShown = savedInstanceState.getBoolean(INSTANCE_DAILY_NOTES_SHOWN)
            msgDialogShown = savedInstanceState.getBoolean(INSTANCE_MESSAGE_SHOWN)
            selectedPatientID = savedInstanceState.getLong(INSTANCE_SELECTED_PATIENT)

            var id = savedInstanceState.getLong(VISIT_KEY)
            // Visit and patient are looked up again by the ids saved in onSaveInstanceState, where
            // a null record was saved as 0.
            selectedVisit = db!!.getVisitRecord(id)

            id = savedInstanceState.getLong(PATIENT_KEY)
            patient = db!!.getPatient(id)

            // The caregiver id from the intent wins; the saved one is used only when the intent
            // gave 0 or less.
            if (caregiverId <= 0) {
                caregiverId = savedInstanceState.getLong(SAVED_CAREGIVER_ID)
            }
            clockInErrMsg = savedInstanceState.getString(INSTANCE_CLOCK_IN_ERR_MSG)
        }
        caregiver = db!!.getCaregiver(caregiverId)
        // Created in onCreate on the main thread, so the face verification timeout posted by
        // verifyTimer runs on the main thread.
        handler = Handler()

        // The patient list drives the single-patient shortcut, the daily notes check and the view
        // model's patient list.
        patients = db!!.allPatients
        val patient = patients?.getOrNull(0)
        // The single-patient shortcut applies only with exactly one patient; zero or several leave
        // singlePatientID at 0.
        if (patient != null && patients != null && patients!!.size == 1  ) {
            singlePatientID = patient.id
        }


        // The Compose screen is set up only when the caregiver loads; without one no content view
        // is set, though the dialogs and view model lambdas below are still built.
        if (caregiver != null) {
            viewModel.db = db
            viewModel.placesManager = PlacesManager(this)
            viewModel.startPlacesIntent = startPlacesIntent
            viewModel.caregiverId = this.caregiverId
            viewModel.caregiver = caregiver
            viewModel.singlePatientId = singlePatientID
            // The screen asks for camera and audio through this lambda, which prompts when either
            // is missing.
            viewModel.haveCameraAudioPermissions = {
                haveCameraAndAudioPermissions(true)
            }
            // Badge requests from the screen go to idBadgeListener; true opens the viewer after
            // download, false only updates the header image.
            viewModel.getIdBadgeListener = { info ->
               idBadgeListener(info)
            }
            viewModel.payrollListener = { value ->
                payrollListener.onSelected(value)
            }
            viewModel.startSelectPatientIntent = { value ->
                startSelectPatientIntent(value)
            }
            // Mirrors the counselor call in contactCounselorListener, recording callType first so
            // a permission prompt can repeat the call.
            viewModel.callCounselor = {
                callType = CALL_COUNSELOR
                callActionCode = Intent.ACTION_CALL
                makeDirectCall(MyApplication.CounselorNumber, true)
            }
            // Captured once at creation; the office ID is not checked again while this instance
            // lives.
            viewModel.dailyNotesCheck = isDailyNotesState

            // Value 0 opens the visit list for daily notes; 1 opens the weekly list. Both pass 0
            // and let the visit list decide the patient.
            viewModel.dailyNotesListener = { value ->
               when(value){
                   0->{
                       theMode = SELECT_FOR_DAILY_NOTES
                       processSelectedPatient(0)
                   }
                   1->{
                       theMode = PatientListActivity.MODE_WEEKLY_LIST
                       processSelectedPatient(0)
                   }
               }
            }

            // The support email is sent only when the caregiver can be loaded; otherwise only an
            // error is logged.
            viewModel.appSupportEmail = {
                if (caregiverNotNull()) {
                    mUtils?.sendEmail(
                        it.address.toTypedArray(),
                        it.subject,
                        it.message
                    )
                } else {
                    Log.e(TAG, "Error Email")
                }
            }


            // Fetches the badge in the background at startup through the quiet listener, so the
            // profile header gets its image without opening the viewer.
            viewModel.getIdBadgeListener.invoke(false)

            setContentView(R.layout.activity_home_compose)
            // The Compose content is attached to the ComposeView in activity_home_compose;
            // HomeActivityContent receives this activity.
            findViewById<ComposeView>(R.id.composeView)!!.setContent {
                MaterialTheme {
                    HomeActivityContent(activity = this@HomeActivity)
                }
            }
        }

        // When duty codes are needed, the clock menu uses the array that includes the plan of care
        // entry; clockInOutListener handles index 2 as plan of care.
        clockInOutDialog = if (MyApplication.areDutyCodesNeeded()) {
            SelectDialog(
                mActivity as Activity,
                0,
                R.array.clock_in_out_poc_array
            )
        } else {
            SelectDialog(
                mActivity as Activity,
                0,
                R.array.clock_in_out_array
            )
        }
        clockInOutDialog!!.setDialogChoiceSelectedListener(clockInOutListener)

        // Connect menu: index 0 calls the coordinator, 1 emails the coordinator, both after a
        // patient choice.
        connectToFCDialog = SelectDialog(
            mActivity as Activity,
            0,
            R.array.connect_to_fc_array
        )
        connectToFCDialog!!.setDialogChoiceSelectedListener(callEmailListener)

        // option to view previous week for this screen
        viewScheduleDialog = SelectDialog(
            mActivity as Activity,
            0,
            R.array.view_update_schedule_array
        )
        viewScheduleDialog!!.setDialogChoiceSelectedListener(viewScheduleListener)
        benefitsDialog = SelectDialog(
            mActivity as Activity,
            0,
            R.array.benefits_services_array
        )
        benefitsDialog!!.setDialogChoiceSelectedListener(benefitsListener)
        // The counselor dialog is the only one built here with a message above its choices.
        contactCounselorDialog = SelectDialog(
            mActivity as Activity,
            R.string.counselor_contact_msg,
            R.array.speak_to_counselor_array
        )
        contactCounselorDialog!!.setDialogChoiceSelectedListener(contactCounselorListener)

        // The daily-notes offices get the payment array instead of the payroll array; both share
        // payrollListener, so their indexes must line up with its cases.
        payrollDialog = if (MyApplication.getOfficeID() != "11683" && MyApplication.getOfficeID() != "11881" && MyApplication.getOfficeID() != "12937") {
            SelectDialog(
                mActivity as Activity,
                0,
                R.array.payroll_array
            )
        } else {
            SelectDialog(
                mActivity as Activity,
                0,
                R.array.payment_array
            )
        }

        payrollDialog!!.setDialogChoiceSelectedListener(payrollListener)


        // These lambdas are assigned whether or not the caregiver loaded, so the menu handlers
        // stay reachable through the view model.
        viewModel.contactCoordinator =  {
            callEmailListener.onSelected(it)
        }
        viewModel.clockInOutListener = {
            getClockInOutListener().onSelected(it)
        }
        viewModel.scheduleListener = {
            viewScheduleListener.onSelected(it)
        }

        viewModel.infoListener = {
            infoListener.onSelected(it)
        }
        // Emergency calls use the phone number from resources and record CALL_EMERGENCY so a
        // permission prompt can repeat the call.
        viewModel.contactEmergencyLine = {
            callType = CALL_EMERGENCY
            callActionCode = Intent.ACTION_CALL
            val emPhone = getString(R.string.hha_emergency_phone)
            makeDirectCall(emPhone, true)
        }


        // The first entry is the caregiver's name, or a label when the caregiver is missing;
        // patient names follow.
        val patientNames: MutableList<String> = ArrayList()
        patientNames.add(
            caregiver?.fullName ?: resources.getString(R.string.caregiver_name_label)
        )
        // The view model survives recreation, so when its list already has the same size as the
        // database list it is left as it is; otherwise it is cleared and refilled so patients are
        // not added twice.
        patients?.let { patients ->
            if (viewModel.patients.size == patients.size) {
                return@let
            }

            if (viewModel.patients.isNotEmpty()) {
                viewModel.patients.clear()
            }

            patients.forEach { person ->
                val code = person.fullName
                patientNames.add(code)
                viewModel.patients.add(person)
            }
        }

        // Calls start as DIAL until a granted CALL_PHONE request or a listener switches them to
        // CALL.
        callActionCode = Intent.ACTION_DIAL
        clockInErrMsg = null
        // The signature screen is opened for the caregiver, not a patient; its image path comes
        // back under GET_SIGNATURE_INTENT and is stored in the view model.
        viewModel.startGetSignature = {
            val imageIntent = Intent(this@HomeActivity, GetSignatureActivity::class.java)
            imageIntent.putExtra("patient_flag_key", false)
            imageIntent.putExtra("save_with_cg_id_key", caregiverId)
            startActivityForResult(imageIntent, GET_SIGNATURE_INTENT)
        }
        // Initialize PlacesManager
        placesManager = PlacesManager(this)
    }

    /**
     * Starts the badge fetch by listing S3 objects under the caregiver code's badges prefix, for
     * example 4567/badges; toShow picks whether a successful download also opens the viewer.
     * Without a caregiver it shows an error and fetches nothing.
     */
    private fun idBadgeListener(toShow : Boolean) {
        if (caregiver == null) {
            // added check for missing db field
            if (db == null) {
                // Rebuilds the database helper if it is missing before trying to load the
                // caregiver again.
                db = DatabaseHelper(mActivity)
            }
            caregiver = if (db != null) {
                db!!.getCaregiver(caregiverId)
            } else {
                null
            }
            if (caregiver == null) {
                // Dismissing and showing can throw when the window is gone; such errors are
                // swallowed and the fetch is abandoned.
                try {
                    if (pd != null) {
                        pd!!.dismiss()
                    }
                    mUtils?.showMessageDlg(
                        R.string.data_error_title,
                        R.string.cannot_get_caregiver
                    )
                } catch (ex: Exception) {
                    // ignore
                }
                return
            }
        }
        // A new list command replaces any previous badge command, so the completion listener
        // starts from the list step.
        badgeCommand = S3Command()
        badgeCommand!!.cmd = S3_LIST_OBJECTS
        badgeCommand!!.bucketName = MyApplication.documentsBucket
        badgeCommand!!.objectPrefix =
            (if (caregiver != null) java.lang.Long.toString(caregiver!!.caregiverCode) else "") + "/badges"
        val s3Task = S3ActionsTask()
        s3Task.setS3ActionComplete(if(toShow) onS3CompleteListener else onS3CompleteListenerNoIntent)
        s3Task.execute(badgeCommand)
    }

    /**
     * Shows the caregiver's own insurance text when it is non-empty, else a default message;
     * Continue starts patient selection in insurance mode, which leads to the call prompt in
     * processSelectedPatient.
     */
    private fun showInsuranceDialog() {
        val builder =
            MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(R.string.call_insurance_title)
        var msg = resources.getString(R.string.call_insurance_pre_msg)
        if (caregiver == null) {
            caregiver = db?.getCaregiver(caregiverId)
        }
        if (caregiver != null && caregiver!!.insuranceText != null && caregiver!!.insuranceText.isNotEmpty()) {
            msg = caregiver!!.insuranceText
        }
        builder.setMessage(msg)
        builder.setPositiveButton(R.string.btn_continue) { _, _ -> startSelectPatientIntent(SELECT_FOR_INSURANCE) }
        builder.setNegativeButton(R.string.btn_cancel, null)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Opens the message list for this caregiver; onResume calls it once when there are new
     * messages.
     */
    private fun showMessageActivity() {
        val msgIntent = Intent(mActivity, MessageListActivity::class.java)
        msgIntent.putExtra("caregiver_key", caregiverId)
        startActivity(msgIntent)
    }

    /**################################################################################
     * determineBenefitsURL - BENEFITS URL FROM THE DATABASE
     * @return String
     */
    private fun determineBenefitsURL(): String {
        // caregiverNotNull loads the caregiver on demand first; a caregiver without a benefits
        // URL, or no caregiver at all, gets the default resource URL.
        return if (caregiverNotNull()) {
            val tmpURL = if (caregiver != null) caregiver!!.benefitsURL else null
            if (tmpURL != null) {
                tmpURL
            } else {
                Log.e(TAG, "Benefit URL not found, using default...")
                resources.getString(R.string.benefits_null_url)
            }
        } else {
            resources.getString(R.string.benefits_null_url)
        }
    }

    /**################################################################################
     * determineServiceURL - SUPPORT SERVICE URL FROM THE DATABASE
     * @return String
    ################################################################################*/
    private fun determineServiceURL(): String {
        // Same fallback as determineBenefitsURL, using the caregiver's support URL and the
        // services resource URL.
        return if (caregiverNotNull()) {
            val tmpURL = if (caregiver != null) caregiver!!.supportURL else null
            if (tmpURL != null) {
                tmpURL
            } else {
                Log.e(TAG, "Support URL not found, using default...")
                resources.getString(R.string.cg_services_url)
            }
        } else {
            resources.getString(R.string.cg_services_url)
        }
    }

    /**
     * Returns the last path segment of an S3 key, so 4567/badges/badge.pdf gives badge.pdf;
     * trailing slashes are dropped first, so a/b/ gives b. An empty key leaves no segments, the
     * index throws and is caught, and null is returned.
     */
    private fun getBadgeFileName(key: String): String? {
        var fName: String? = null
        try {
            val keyPieces =
                key.split("\\/".toRegex()).dropLastWhile { it.isEmpty() } //java regex uses double escape for regex character
            val size = keyPieces.size
            fName = keyPieces[size - 1]
        } catch (ex: Exception) {
            Log.e(TAG, "exception processing object key = $key")
        }
        return fName
    }


    /**
     * Resumes whatever asked for a permission: phone requests redo the call recorded in callType,
     * camera and audio requests open the telehealth screen once both are held.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Make sure it's our CALL_PHONE request
        if (requestCode == ASK_FOR_PHONE_PERM) {
            // if permission denied or user declined dialog, just DIAL
            callActionCode = Intent.ACTION_DIAL
            // The action starts as DIAL and becomes CALL only when CALL_PHONE is granted, so a
            // denied prompt still opens the dialer with the number filled in.
            for (i in permissions.indices) {
                if (permissions[i] == Manifest.permission.CALL_PHONE &&
                    grantResults[i] == PackageManager.PERMISSION_GRANTED
                ) {
                    callActionCode = Intent.ACTION_CALL
                    break
                }
            }
            // checkPermission is false in these calls so the user is not asked a second time; the
            // coordinator case goes back to patient selection, which picks the number.
            when (callType) {
                CALL_COORDINATOR -> startSelectPatientIntent(SELECT_FOR_CALL_COORDINATOR)
                CALL_COUNSELOR -> makeDirectCall(MyApplication.CounselorNumber, false)
                CALL_INSURANCE -> {
                    // The insurance number comes from the patient set before the prompt; no number
                    // means no call.
                    var insPhone = patient?.insurancePhone
                    if (insPhone != null) {
                        makeDirectCall(insPhone, false)
                    }
                }

                CALL_EMERGENCY -> {
                    val emPhone = getString(R.string.hha_emergency_phone)
                    makeDirectCall(emPhone, false)
                }

                else -> {
                    Log.e(TAG, "Do not know what call to make!!!")
                }
            }
        } else if (requestCode == ASK_FOR_TELEHEALTH_PERMS) {
            // Checked again without prompting; both camera and audio must be granted, else a
            // message explains that video needs the microphone.
            if (haveCameraAndAudioPermissions(false)) {
                startActivity(
                    Intent(
                        mActivity,
                        DoxyActivity::class.java
                    )
                )
            } else {
                mUtils?.showMessageDlg(
                    R.string.permission_title,
                    R.string.video_requires_mic
                )
            }
        } else {
            Log.e(TAG, "on Request Permissions Results called with unknown request code")
        }
    }

    /**
     * Returns false at the first missing permission; when prompt is true it requests both
     * together, and the answer arrives in onRequestPermissionsResult under
     * ASK_FOR_TELEHEALTH_PERMS, which checks again without prompting and opens DoxyActivity.
     */
    private fun haveCameraAndAudioPermissions(prompt: Boolean): Boolean {
        val REQUESTED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
        for (curPerm in REQUESTED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(
                    mActivity!!,
                    curPerm
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (prompt) {
                    ActivityCompat.requestPermissions(
                        mActivity!!,
                        REQUESTED_PERMISSIONS,
                        ASK_FOR_TELEHEALTH_PERMS
                    )
                }
                return false
            }
        }
        return true
    }

    /**
     * Returns true only when CALL_PHONE is already held; otherwise it starts a request and returns
     * false, so the caller must stop and let onRequestPermissionsResult carry on the call using
     * callType.
     */
    private fun checkPhonePermission(): Boolean {
        // need to check for phone permission on Marshmallow devices
        if (ActivityCompat.checkSelfPermission(
                mActivity!!,
                Manifest.permission.CALL_PHONE
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // ask for permission and return
            // check the request code in the callback
            ActivityCompat.requestPermissions(
                mActivity!!,
                arrayOf(Manifest.permission.CALL_PHONE),
                ASK_FOR_PHONE_PERM
            )
            return false
        }
        return true
    }

    /**
     * A missing patient or visit is saved as 0; onCreate looks both up again from the database by
     * these ids. The values are written before calling super.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putBoolean(INSTANCE_PREV_VISITS_SHOWN, previousVisitsShown)
        savedInstanceState.putBoolean(INSTANCE_DAILY_NOTES_SHOWN, dailyNotesDialogShown)
        savedInstanceState.putBoolean(INSTANCE_MESSAGE_SHOWN, msgDialogShown)
        savedInstanceState.putLong(PATIENT_KEY, if (patient != null) patient!!.id else 0)
        savedInstanceState.putLong(VISIT_KEY, if (selectedVisit != null) selectedVisit!!.id else 0)
        savedInstanceState.putLong(SAVED_CAREGIVER_ID, caregiverId)
        savedInstanceState.putLong(INSTANCE_SELECTED_PATIENT, selectedPatientID)
        savedInstanceState.putString(INSTANCE_CLOCK_IN_ERR_MSG, clockInErrMsg)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * The checkbox starts checked when the internal camera is off, and onDialogCloseListener
     * writes the opposite of its final state back as the internal camera flag.
     */
    private fun showVersionDialog() {
        val dialog = DontShowAgainDialog(mActivity)
        dialog.setTitle(R.string.sw_version_title)
        // The version label is formatted with the app version from the utility helper, or null
        // when the helper is missing.
        val msg = String.format(
            resources.getString(R.string.version_label),
            if (mUtils != null) mUtils!!.appVersion else null
        )
        dialog.setMessage(msg)
        dialog.setOkButtonText(R.string.btn_close)
        dialog.setCheckboxText(R.string.use_native_camera_app)
        dialog.hideCancelButton()
        dialog.setOnDialogCloseListener(onDialogCloseListener)
        val result = !MyApplication.useInternalCamera()
        dialog.setCheckbox(result)
        dialog.show()
    }

    /**
     * Non-cancelable prompt for unconfirmed earlier visits; View opens the previous weeks screen
     * without a patient choice, Stay just closes.
     */
    private fun showPreviousWeeksDialog() {
        val builder =
            MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(R.string.goto_previous_weeks_title)
        builder.setMessage(R.string.goto_previous_weeks_msg)
        builder.setPositiveButton(R.string.btn_view_previous_weeks) { _, _ ->
            theMode = SELECT_FOR_PREV_WEEKS
            processSelectedPatient(0)
        }
        builder.setNegativeButton(R.string.btn_stay_here, null)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Non-cancelable prompt for pending daily notes; Submit opens the visit list in daily notes
     * mode.
     */
    private fun showDailyNotesDialog() {
        val builder = MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(R.string.daily_note_warning_dialog_title)
        builder.setMessage(R.string.daily_note_warning_dialog_msg)
        builder.setPositiveButton(R.string.btn_submit_daily_report) { _, _ ->
            theMode = SELECT_FOR_DAILY_NOTES
            processSelectedPatient(0)
        }
        builder.setNegativeButton(R.string.btn_stay_here, null)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Yes stops the inactivity timer before finishing, so the timer does not keep running after
     * logout.
     */
    private fun confirmLogout() {
        val builder =
            MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(R.string.confirm_logout_title)
        builder.setMessage(R.string.confirm_logout_msg)
        builder.setPositiveButton(R.string.btnYes) { _, _ ->
            InactivityTimerSingleton.getInstance().stopTimer()
            this@HomeActivity.finish()
        }
        builder.setNegativeButton(R.string.btnNo, null)
        builder.show()
    }

    /**
     * Offers a coordinator call instead of InstaPay; the call follows the same permission path as
     * the connect menu.
     */
    private fun notEligibleForInstapayDialog() {
        val builder =
            MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(R.string.not_eligible_title)
        builder.setMessage(R.string.not_instapay_eligible)
        builder.setPositiveButton(R.string.btn_call_coordinator) { _, _ ->
            callType = CALL_COORDINATOR
            if (checkPhonePermission()) {
                callActionCode = Intent.ACTION_CALL
                startSelectPatientIntent(SELECT_FOR_CALL_COORDINATOR)
            }
        }
        builder.setNegativeButton(R.string.btn_cancel, null)
        builder.show()
    }

    /**
     * The patient photo is added only when face verification took one; the result comes back as
     * DAILY_NOTES_INTENT and is handled together with clock out results.
     */
    private fun startDailyNotesActivity(imageFilePath: String?) {
        val intent = Intent(mActivity, DailyNotesActivity::class.java)
        // The notes screen gets the caregiver, the patient from the chosen visit, the visit id or
        // 0, and the caregiver's login photo.
        intent.putExtra("dn_cg_id_key", caregiverId)
        intent.putExtra("dn_pat_id_key", selectedPatientID)
        intent.putExtra(
            "dn_visit_id_key",
            if (selectedVisit != null) selectedVisit!!.id else 0L
        )
        intent.putExtra("dn_cg_photo_key", MyApplication.getLoginPhotoPath())
        if (imageFilePath != null) {
            intent.putExtra("pat_photo_key", imageFilePath)
        }
        startActivityForResult(intent, DAILY_NOTES_INTENT)
    }

    /**
     * Dispatches on the request code; several branches read theMode, patient or selectedVisit that
     * were set before the child screen opened.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GET_SIGNATURE_INTENT) {
            if (resultCode == RESULT_OK) {
                // Only a successful signature with an image path updates the view model.
                val imageFilePath = data?.getStringExtra("image_path_key")
                imageFilePath?.let { viewModel.setSignatureData(it) }
            }
        } else if (requestCode == FACE_VERIFY_INTENT) {
            if (resultCode == RESULT_OK) {
                // Only photos from an outside camera app are resized into a small copy; if
                // resizing fails the original full-size photo is sent.
                if (!MyApplication.useInternalCamera()) {
                    CameraUtils.deleteDupPicture(mActivity, mImageFilePath)
                    val smallImageFileName = mUtils?.getOutputMediaFileName(
                            "small_face_verify_photo", false, true
                        )
                    CameraUtils.deletePhotoFile(smallImageFileName)
                    val success = CameraUtils.resizePhoto(mImageFilePath, smallImageFileName)
                    if (success) {
                        mImageFilePath = smallImageFileName
                    }
                }
                // The patient's admission id is the face collection and the patient id the person;
                // the event type follows theMode, DailyNotes or ClockIn.
                val verifyCommand = VerifyFaceCmd()
                verifyCommand.faceType = 0
                verifyCommand.photoFilePath = mImageFilePath
                verifyCommand.collectionID = patient?.patientAdmissionID ?: ""
                verifyCommand.personID = patient?.id ?: 0L
                verifyCommand.eventType =   if(theMode == SELECT_FOR_DAILY_NOTES) "DailyNotes" else "ClockIn"

                verifyCommand.visits.add(selectedVisit?.id?:null)
                // The task reports to verifyComplete and drives verifyTimer, which can cancel its
                // network calls on timeout.
                var verifyTask = mActivity?.let { VerifyFaceTask(it, true) }
                verifyTask?.setVerifyFaceCompleteInterface(verifyComplete)
                verifyTask?.setVerifyFaceTimerInterface(verifyTimer)
                verifyTask?.execute(verifyCommand)
            } else {
                // A failed or canceled camera clears the photo path; an error message shows only
                // if the camera screen returned an error resource id.
                mImageFilePath = null
                // show error message box if we get a file error
                var errResID = 0
                if (data != null) {
                    errResID = data.getIntExtra("error_res_id", 0)
                }
                if (errResID != 0) {
                    mUtils?.showMessageDlg(
                        R.string.picture_file_error_title,
                        errResID
                    )
                }
            }
        } else if (requestCode == SELECT_PATIENT_INTENT) {
            if (resultCode == RESULT_OK) {
                var patientID: Long? = null
                if (data != null) {
                    patientID = data.getLongExtra("patient_id_selected", -1)
                }
                // A result without the extra gives -1 and stops here; a result with no data at all
                // leaves patientID null and does nothing.
                if (patientID != null && patientID == -1L) {
                    Log.e(TAG, "Patient ID sent from activity is null")
                    return
                }
                if (patientID != null) {
                    // The view model learns the chosen patient before the mode's action runs.
                    viewModel.selectedPatientId = patientID
                    processSelectedPatient(patientID)
                }
            }
        } else if (requestCode == SELECT_VISIT_INTENT) {
            if (resultCode == RESULT_OK) {
                var visitID: Long? = null
                if (data != null) {
                    visitID = data.getLongExtra("visit_id_selected", -1)
                }
                if (visitID != null && visitID == -1L) {
                    Log.e(TAG, "Visit ID sent from activity is null")
                    return
                }
                // A missing visit id gives -1 and returns above; otherwise the visit is loaded
                // from the database and may still be null.
                selectedVisit = if (visitID != null) {
                    db?.getVisitRecord(visitID)
                } else {
                    null
                }

                // should never be null but just in case, add check for it here
                if (selectedVisit != null) {
                    // The patient always comes from the chosen visit here, replacing whatever
                    // processSelectedPatient loaded for id 0.
                    selectedPatientID = selectedVisit!!.patientId
                    patient = db?.getPatient(selectedPatientID)
                    if (theMode == SELECT_FOR_CLOCK_IN) {
                        processClockIn(selectedVisit!!)
                    } else if (theMode == SELECT_FOR_CLOCK_OUT) {
                        processClockOut(selectedVisit!!)
                    } else if (theMode == SELECT_FOR_POC) {
                        // Plan of care after a visit choice, used when the clock menu includes the
                        // plan of care entry.
                        val pocIntent = Intent(mActivity, POCListActivity::class.java)
                        pocIntent.putExtra("poc_patient_id", selectedPatientID)
                        // only these offices pass the service code to POC
                        if (MyApplication.getOfficeID() == "10465" ||
                            MyApplication.getOfficeID() == "12970" ||
                            MyApplication.getOfficeID() == "13366"
                        ) {
                            // Only the three offices compared above pass the visit's service code;
                            // the others open plan of care with the patient alone.
                            pocIntent.putExtra("poc_service_code",
                                if(selectedVisit!=null) selectedVisit!!.serviceCodeID else 0L)
                        }
                        startActivity(pocIntent)
                    } else if (theMode == SELECT_FOR_DAILY_NOTES) {
                        // Daily notes need the shift to be over: a visit scheduled to end at 17:00
                        // is refused at 16:30 and accepted at 17:05.
                        if ((if(selectedVisit!=null) selectedVisit!!.scheduleEndTime else 0L) > Calendar.getInstance().timeInMillis) {
                            mUtils?.showMessageDlg(
                                R.string.shift_not_done_title,
                                R.string.shift_not_done_msg
                            )
                            return
                        }
                        // With both face checks disabled no photo is taken and the notes screen
                        // opens directly.
                        if (MyApplication.FaceSpoofCheck == FACE_CHECK_DISABLED &&
                            MyApplication.FaceReqCheck == FACE_CHECK_DISABLED
                        ) {
                            startDailyNotesActivity(null)
                            return
                        }
                        // The prompt screen is shown unless the user turned it off; its result
                        // under FACE_CHECK_PROMPT_INTENT starts the camera, as
                        // startCameraForPatient does here.
                        if (MyApplication.showFaceCheckClockInDialog()) {
                            showFaceVerifyDlg(FACE_VERIFY_ON_DAILY_NOTES)
                        } else {
                            startCameraForPatient()
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                // The visit list returns canceled with no_visits_found when nothing matches; the
                // message depends on the mode, clock in, clock out or any schedule view.
                if (data != null && data.getBooleanExtra("no_visits_found", false)) { // basic
                    // failure reasons
                    when (theMode) {
                        SELECT_FOR_CLOCK_IN -> {
                            mUtils?.showMessageDlg(
                                R.string.no_visits_title,
                                R.string.no_clock_in_visits
                            )
                        }
                        SELECT_FOR_CLOCK_OUT -> {
                            mUtils?.showMessageDlg(
                                R.string.no_visits_title,
                                R.string.no_clock_out_visits
                            )
                        }
                        SELECT_FOR_NEXT_WEEK -> {
                            mUtils?.showMessageDlg(
                                R.string.no_visits_title,
                                R.string.no_scheduled_visits_found
                            )
                        }
                        else -> {
                            mUtils?.showMessageDlg(
                                R.string.no_visits_title,
                                R.string.no_scheduled_visits_found
                            )
                        }
                    }
                } else if (data != null && data.getBooleanExtra("health_checked_needed", false)) {
                    if (mUtils != null){
                        mUtils!!.showMessageDlg(
                            R.string.error_title,
                            R.string.need_rpm_to_clock_out
                        )
                    }
                }
            }
        } else if (requestCode == CHANGE_SCHEDULE) {
            //result from schedule list screen
            if (resultCode == RESULT_OK) {
                // A changed schedule refreshes progress for the current patient.
                updateScheduleDataForProgress("CHANGE_SCHEDULE")
            }
        } else if (requestCode == GMAIL_SELECT_ACCOUNT) {
            // Only logs the chosen account; nothing else uses it here.
            if (resultCode == RESULT_OK && data != null && data.extras != null) {
                val authAccount = data.getStringExtra("authAccount")
                Log.e(
                    TAG,
                    if (authAccount != null) "SELECTED Account = $authAccount" else "did not get account back from the call"
                )
            } else {
                Log.e(
                    TAG,
                    "GMail select account did not return result ok or give back any extras"
                )
            }
        } else if (requestCode == PREVIOUS_VISITS_INTENT) {
            if (resultCode == RESULT_OK) {
                // A failed submit on the previous weeks screen ends this activity with RESULT_OK;
                // progress is still refreshed just before finishing.
                if (data != null && data.getBooleanExtra("submit_failed", false)) {
                    setResult(RESULT_OK)
                    finish()
                }
                updateScheduleDataForProgress("PREVIOUS_VISITS_INTENT")
            }
        } else if (requestCode == FACE_CHECK_PROMPT_INTENT) {
            if (resultCode == RESULT_OK) {
                // The prompt's do-not-show checkbox is stored inverted as the show flag, so
                // checking it stops future prompts.
                if (data != null) {
                    MyApplication.setShowFaceCheckClockInFlag(
                        !data.getBooleanExtra(
                            "do_not_show",
                            false
                        )
                    )
                }
                // A new photo path is made and any old file at it deleted before the camera writes
                // there; the photo comes back under FACE_VERIFY_INTENT.
                mImageFilePath = mUtils?.getOutputMediaFileName(
                        "face_verify_photo", false, true
                    )
                CameraUtils.deletePhotoFile(mImageFilePath)
                CameraUtils.startCameraIntent(
                    mActivity,
                    mImageFilePath,
                    FACE_VERIFY_INTENT, mUtils, false
                )
            } else {
                // Declining the face check can ask to see the privacy policy, which opens in
                // WebViewActivity.
                if (data != null && data.getBooleanExtra("show_policy", false)) {
                    val privacyPolicyURL = resources.getString(R.string.privacy_policy_url)
                    val intent = Intent(mActivity, WebViewActivity::class.java)
                    intent.putExtra(
                        "the_url",
                        privacyPolicyURL
                    )
                    intent.putExtra(
                        "title_res_id",
                        R.string.webview_title_privacy_policy
                    )
                    startActivity(intent)
                }
            }
        } else if (requestCode == RESCUE_INTENT) {
            if (resultCode == RESULT_OK) {
                // let user know we finished
                mUtils?.showMessageDlg(
                    R.string.screen_share_title,
                    R.string.screen_share_msg
                )
            }
        } else if (requestCode == SURVEY_INTENT) {
            // Any survey outcome, even a canceled one, finishes the clock in; clockInErrMsg still
            // holds whatever the survey fetch stored.
            finishClockIn()
        } else if (requestCode == INSTAPAY_ACTIVITY_INTENT || requestCode == INSTAPAY_SIGNATURE_INTENT) {
            // Either InstaPay screen returning, with any result, leads to the review prompt.
            askForReview()
        } else if (requestCode == CLOCK_OUT_INTENT || requestCode == DAILY_NOTES_INTENT) {
            // Only RESULT_OK is handled; the timesheet or notes screen reports success and an
            // optional message in its extras.
            if (resultCode == RESULT_OK) {
                val successInfo = data?.getBooleanExtra("timesheet_success", false)
                val timeSheetErrorMsg = data?.getStringExtra("timesheet_error_msg")
                if (successInfo == true) {
                    // A success without a message falls back to the submitted-successfully text
                    // naming the daily report or the timesheet.
                    var errorMessage: String? = timeSheetErrorMsg
                    if (errorMessage == null) {
                        errorMessage =
                            if(requestCode == DAILY_NOTES_INTENT) resources.getString(R.string.submitted_successfully_message, getString(R.string.daily_report)) else resources.getString(R.string.submitted_successfully_message, getString(R.string.timesheet))
                    }
                    val builder =
                        MaterialAlertDialogBuilder(this, R.style.DialogTheme)
                    // InstaPay is offered only when the caregiver loads, is not in SOC mode, has
                    // mInstapay above 0, and the totals show at least one InstaPay visit.
                    val offerInstapay = caregiver != null && !caregiver!!.isSOCMode && (if(caregiver!=null) caregiver!!.mInstapay else 0) > 0 && (MyApplication.instaPayTotals?.totalinstavisits ?: 0) > 0
                    builder.setTitle(R.string.submit_success_title)
                       .setMessage(errorMessage)
                       .setPositiveButton(
                            resources.getString(R.string.view_documents)
                        ) { _, _ ->
                            val intent = Intent(mActivity, PayStubsActivity::class.java)
                            intent.putExtra(
                                "caregiver_code",
                                if(caregiver!=null) caregiver!!.caregiverCode else 0L
                            )
                            intent.putExtra("caregiver_id", caregiverId)
                            intent.putExtra("is_from_pay_btn", false)
                            intent.putExtra("doc_type", DocumentType.TIMESHEETS.id)
                            startActivity(intent)
                        }
                        .setNegativeButton(
                            resources.getString(if(offerInstapay) R.string.btn_stay_here else R.string.btn_ok)
                        ) { _, _ ->
                            // check for instaPay visits
                            if (offerInstapay){
                                // Declining with InstaPay available goes to the InstaPay prompt,
                                // which itself ends in the review prompt; otherwise the review
                                // prompt runs at once.
                                promptForInstapay()
                            } else {
                                askForReview()
                            }
                        }
                        .show()
                    // Progress refreshes right away, while the success dialog is still showing.
                    updateScheduleDataForProgress("CLOCK_OUT_INTENT, DAILY_NOTES_INTENT")


                } else {
                    // timesheet was not added, provide feedback to user as to why
                    mUtils?.showMessageDlg("Submit Error", timeSheetErrorMsg) { _, _ ->
                        setResult(RESULT_OK)
                        // After a failed submit the user dismisses the message and the activity
                        // closes with RESULT_OK.
                        finish()
                    }
                }
            }
        }
    }


    /**
     * Refreshes schedule progress for the current patient, or does nothing when no patient is set;
     * the label passed in does not change the result.
     */
    private fun updateScheduleDataForProgress(from: String) {
        patient?.let {
            val start = it.id
            viewModel.setScheduleProgress(viewModel.getScheduleProgress(start.toInt()))
        }
    }


    /**
     * Shows the review dialog once appreview days have passed since the last recorded prompt. With
     * a prompt recorded on the 1st and appreview 30, the dialog appears from the 31st on; choosing
     * an option that records the time restarts the count.
     */
    private fun askForReview() {
        val lastPromptTime = Calendar.getInstance()
        lastPromptTime.setTimeInMillis(MyApplication.lastTimePromptForReview())
        lastPromptTime.add(Calendar.DATE, MyApplication.appreview)
        val currentTime = Calendar.getInstance()
        if (currentTime.after(lastPromptTime)) {
            reviewDialog?.show()
        }
    }

    /**
     * More than one InstaPay visit shows the total and leads to the InstaPay list; one or none
     * shows the total with the card suffix and leads straight to the signature screen.
     */
    private fun promptForInstapay() {
        val builder =
            MaterialAlertDialogBuilder(this, R.style.DialogTheme)
        builder.setTitle(R.string.instapay_avail_title)
        val msgStr: String?
        if (MyApplication.instaPayTotals?.totalinstavisits?:0 > 1) {
            val msg = resources.getString(R.string.instapay_avail)
            msgStr = String.format(msg, MyApplication.instaPayTotals?.totalinstapay)
        } else {
            val msg = resources.getString(R.string.immediate_instapay_avail)
            // The card suffix falls back to 0000 when the caregiver or its card value is missing.
            val cardSuffix = (if(caregiver!=null) caregiver!!.mInstapayCard else "0000") ?: "0000"
            msgStr =
                String.format(msg, MyApplication.instaPayTotals?.totalinstapay, cardSuffix)
        }
        builder.setMessage(msgStr)
        builder.setPositiveButton(R.string.btnYes) { _, _ ->
            // if multiple records go to instapay list screen else confirm screen
            if (MyApplication.instaPayTotals?.totalinstavisits?:0 > 1) {
                val intent = Intent(mActivity, InstaPayActivity::class.java)
                intent.putExtra("instapay_caregiver_id", caregiverId)
                if (caregiver != null) {
                    intent.putExtra(
                        "instapay_caregiver_code",
                        if(caregiver!=null) caregiver!!.caregiverCode else 0L
                    )
                }
                startActivityForResult(intent, INSTAPAY_ACTIVITY_INTENT)
            } else {
                var selectedStr: String? = null
                if (MyApplication.instaPayVisits != null) {
                    // The loop does not stop at a match, so with several visits returning 200 the
                    // last one is sent; with none, the signature screen does not open.
                    for (visit in MyApplication.instaPayVisits) {
                        if (visit.resultcode.equals("200", ignoreCase = true)) {
                            selectedStr = java.lang.Long.toString(visit.visitid)
                        }
                    }
                }
                if (selectedStr != null) {
                    // goto view/sign instapay agreement screen
                    val imageIntent =
                        Intent(mActivity, InstaFundSignatureActivity::class.java)
                    imageIntent.putExtra("cg_id", if(caregiver!=null) caregiver!!.id else 0L)
                    // The amount is parsed from the totals' text; missing totals give the text
                    // null, which convertAmount turns into 0.0.
                    imageIntent.putExtra(
                        "pay_amount_id",
                        convertAmount(MyApplication.instaPayTotals?.totalinstapay.toString())
                    )
                    imageIntent.putExtra("selected_visits_id", selectedStr)
                    startActivityForResult(imageIntent, INSTAPAY_SIGNATURE_INTENT)
                }
            }
        }
        builder.setNegativeButton(R.string.btnNo) { _, _ -> askForReview() }
        builder.show()
    }

    /**
     * Returns 0.0 for text that does not parse, so 12.50 gives 12.5 and null or blank gives 0.0.
     */
    private fun convertAmount(stringAmount: String): Double {
        var tmpAmt = 0.0
        try {
            tmpAmt = stringAmount.toDouble()
        } catch (ex: Exception) {
        }
        return tmpAmt
    }

    /**
     * Returns the rounded distance in feet from currentLoc to the patient, or -1 when the patient
     * or its coordinates are missing; a distance of 120.6 feet gives 121.
     */
    private fun getDistance(currentLoc: Location?): Int {
        //Determine distance between current patient and GPS location
        // if this patient does not have a lat/long just return -1
        return if (patient != null && (patient!!.latitude != null) && (patient!!.longitude != null)) {
            val patientLat = patient!!.latitude
            val patientLong = patient!!.longitude
            Math.round(
                LocationUtils.calcDistanceInFeet(
                    patientLat,
                    patientLong,
                    currentLoc
                )
            ).toInt()
        } else {
            -1
        }
    }

    /**
     * Opens the prompt for the patient's face, not the caregiver's, with checkMode telling it
     * clock in or daily notes; the answer comes back under FACE_CHECK_PROMPT_INTENT.
     */
    private fun showFaceVerifyDlg(checkMode: Int) {
        val intent = Intent(mActivity, FaceCheckPromptActivity::class.java)
        intent.putExtra("for_caregiver", false)
        intent.putExtra("check_mode", checkMode)
        intent.putExtra("initials", patient?.initials ?: "")
        startActivityForResult(intent, FACE_CHECK_PROMPT_INTENT)
    }

    /**
     * Shows a message and returns false when fine location is not granted; it does not request the
     * permission itself.
     */
    private fun haveFineLocationPermission(): Boolean {
        return if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            mUtils?.showMessageDlg(
                R.string.location_permission_title,
                R.string.location_permission_msg
            )
            false
        } else {
            true
        }
    }

    /**
     * A fresh photo path is made and any file at it deleted before the camera writes there; the
     * result returns under FACE_VERIFY_INTENT.
     */
    private fun startCameraForPatient() {
        mImageFilePath = mUtils?.getOutputMediaFileName(
            "face_verify_photo", false,
            true
        )
        CameraUtils.deletePhotoFile(mImageFilePath)
        CameraUtils.startCameraIntent(
            mActivity,
            mImageFilePath,
            FACE_VERIFY_INTENT,
            mUtils,
            false
        )
    }

    /**
     * Clocks in directly when the patient is within the GPS limit or both face checks are
     * disabled; otherwise a patient photo is required. With a limit of 500 feet, 320 feet clocks
     * in; 800 feet, or -1 from a patient without coordinates, goes to the photo unless checks are
     * off.
     */
    private fun continueAfterLocation(visit: VisitRecord) {
        val distance = getDistance(mCurrentLocation)
        // clock in directly when close enough to the patient or when face checks are off
        if ((distance >= 0 && distance <= MyApplication.GPSLocationLimit) ||
            (MyApplication.FaceSpoofCheck == FACE_CHECK_DISABLED) &&
            MyApplication.FaceReqCheck == FACE_CHECK_DISABLED
        ) {
            // Cleared before submitting so finishClockIn reports success unless the clock in or
            // survey step stores a new error.
            clockInErrMsg = null
            val task = ClockInTask(this, mCurrentLocation)
            task.setOnSubmitCompleteListener(this)
            task.execute(visit)
        } else {
            // distance is too far, go to prompt screen for a patient photo
            if (MyApplication.showFaceCheckClockInDialog()) {
                showFaceVerifyDlg(FACE_VERIFY_ON_CLOCK_IN)
            } else {
                startCameraForPatient()
            }
        }
    }

    /**################################################################################
     * processClockIn - CLOCKIN PROCESS TRIGGERED FROM MAIN ScreeN
     * @param visit
    ################################################################################*/
    private fun processClockIn(visit: VisitRecord) {
        // Each check stops the flow with a message or a settings prompt; the user must start clock
        // in again afterward.
        if (!haveFineLocationPermission()) {
            return
        }
        // require location on for clock in
        if ((!LocationUtils.isLocationAvailable(mActivity))) {
            // prompt to bring up location settings
            LocationUtils.showLocationSettingsDialog(mActivity)
            return
        }

        // round down the visit start time, so that we don't lose time accidentally
        val tmpStart = Calendar.getInstance()
        // Seconds and milliseconds are zeroed, so a tap at 9:07:45 records a start of 9:07:00.
        tmpStart[Calendar.SECOND] = 0
        tmpStart[Calendar.MILLISECOND] = 0
        visit.visitStartTime = tmpStart.timeInMillis
        // get the location; the callback continues if it is not ready yet
        mCurrentLocation = LocationSingleton.getInstance()
            .getUpdatedLocation(mActivity, locationCallback, true)
        // When no location is ready yet, LocationSingleton calls locationCallback later, which
        // carries on with selectedVisit; from the visit list that is the same record passed here.
        if (mCurrentLocation != null) {
            // If we have a location ready, continue
            continueAfterLocation(visit)
        }
    }

    /**
     * Opens the timesheet at once when now lies within 15 minutes of the scheduled end; otherwise
     * asks for a time. With an end of 17:00, 16:50 opens with 16:50; 16:00 asks with a default of
     * 16:00; 18:00 asks with a default of 17:00.
     */
    private fun startTimesheetForClockOut(visit: VisitRecord) {
        val now = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val nowMillis = now.timeInMillis
        val scheduleEndMillis = visit.scheduleEndTime
        val visitStartMillis = visit.visitStartTime
        // Fifteen minutes in milliseconds, 900000, used on both sides of the scheduled end.
        val fifteenMinutesMillis = 15 * 60 * 1000

        if (nowMillis in (scheduleEndMillis - fifteenMinutesMillis)..(scheduleEndMillis + fifteenMinutesMillis)) {
            // Within 15 minutes before or after scheduleEndTime
            startTimesheetActivity(now.timeInMillis, visit)
        } else {
            // Current time is more than 15 minutes off from scheduleEndTime,
            // default to now if it is earlier, else to the schedule end
            val adjustedTime =
                if (nowMillis <= scheduleEndMillis + fifteenMinutesMillis) nowMillis else scheduleEndMillis
            showClockOutAlert(adjustedTime, visitStartMillis, nowMillis, visit)
        }
    }

    /**
     * Asks for a clock out time with a time picker and accepts only times between the computed
     * minimum and maximum, both cut to the minute.
     */
    private fun showClockOutAlert(
        defaultClockOut: Long,
        visitStart: Long,
        now: Long,
        visit: VisitRecord
    ) {
        // Create the AlertDialog
        val alertDialog = AlertDialog.Builder(this)
            .setTitle("Please confirm clock out time:")
            .setView(R.layout.dialog_time_picker)
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Done", null)
            .create()

        // Set the background color of the dialog
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))

        // Show the dialog so we can access its views
        alertDialog.show()

        // Access the TimePicker from the inflated layout
        val timePicker: TimePicker? = alertDialog.findViewById(R.id.timePicker)
        // Views inside the layout exist only after show(), which is why the picker is looked up
        // here.
        timePicker?.setIs24HourView(false)

        // Set min, max, and default time
        val clockInTime = getMinClockOutTimeForVerifyAlert(visit)
        // The minimum is the earlier of now and the visit start plus 15 minutes; setTimePicker
        // raises the default to it when the default is earlier.
        val minClockOutTime = truncateToMinute(clockInTime.time)
        setTimePicker(timePicker, defaultClockOut, minClockOutTime)
        // The maximum is the later of now and the minimum, computed just after the minimum.
        val maxClockOutTime = truncateToMinute(getMaxClockOutTimeForVerifyAlert(visit, clockInTime).time)
        Log.d("ClockOut", "minClockOutTime: $minClockOutTime")
        Log.d("ClockOut", "maxClockOutTime: $maxClockOutTime")
        Log.d("ClockOut", "now: $now")

        // Set up the click listener for the "Done" button
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Setting the listener on the button after show() replaces the default handler, so an
            // out-of-range choice keeps the dialog open with a toast, and only a valid choice
            // dismisses it.
            val selectedTime = getTimeFromTimePicker(timePicker!!)
            // Times are compared as full dates built on today, so with a minimum of 9:15 and
            // maximum of 17:40, picking 17:30 proceeds and 18:00 is refused.
            if (selectedTime in minClockOutTime..maxClockOutTime) {
                // Selected time is valid, proceed to start the timesheet activity
                startTimesheetActivity(selectedTime, visit)
                alertDialog.dismiss()
            } else {
                // Selected time is out of range, show an error message to the user
                Toast.makeText(this, "Selected time is out of valid range.", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Combines the picked hour and minute with today's date and zeroes the seconds: 5:30 PM
     * becomes today at 17:30:00.000.
     */
    private fun getTimeFromTimePicker(timePicker: TimePicker): Long {
        // Android M renamed the picker's hour and minute getters; older versions use the
        // current-prefixed names.
        val hour = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour
        } else {
            timePicker.currentHour
        }

        val minute = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.minute
        } else {
            timePicker.currentMinute
        }

        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return calendar.timeInMillis
    }



    /**
     * Shows defaultTime on the picker unless it is earlier than minTime, in which case minTime is
     * shown; only hour and minute are set.
     */
    private fun setTimePicker( timePicker : TimePicker?, defaultTime: Long, minTime: Long) {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = if (defaultTime < minTime) minTime else defaultTime
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker?.hour = calendar[Calendar.HOUR_OF_DAY]
            timePicker?.minute = calendar[Calendar.MINUTE]
        } else {
            timePicker?.currentHour = calendar[Calendar.HOUR_OF_DAY]
            timePicker?.currentMinute = calendar[Calendar.MINUTE]
        }
    }

    /**################################################################################
     * getMinClockOutTimeForVerifyAlert - MIN TIME FOR CLOCK OUT ALERT
     * @param visit
     * @return Date
     Returns the earlier of the current time and 15 minutes after the visit start time.
    ################################################################################*/

    private fun getMinClockOutTimeForVerifyAlert(visit: VisitRecord): Date {
        // With a start at 9:00 and now 9:10, the minimum is 9:10; with now 10:00 it is 9:15.
        val clockIn = Date(visit.visitStartTime)
        val clockInPlus1 = Date(clockIn.time + 15 * 60 * 1000)
        val now = Date()
        return if (now.before(clockInPlus1)) now else clockInPlus1
    }




    /**################################################################################
     * getMaxClockOutTimeForVerifyAlert - MAX TIME FOR CLOCK OUT ALERT
     * @param visit
     * @param minClockOut
     * @return  Date
     Returns the later of the current time and the minimum clock out time.
    ################################################################################*/
    private fun getMaxClockOutTimeForVerifyAlert(visit: VisitRecord, minClockOut: Date): Date {
        // The minimum passed in is never later than the moment it was computed, so this returns
        // the current time.
        val now = Date()
        return if (now.time > minClockOut.time) now else minClockOut
    }



    /**################################################################################
     * truncateToMinute - Time in milli sec with sec / ms set to 0
     * @param timeInMillis
     * @return  Long
    ################################################################################*/
    private fun truncateToMinute(timeInMillis: Long): Long {
        // 9:07:45.300 becomes 9:07:00.000 on the same day.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }



    /**################################################################################
     * startTimesheetActivity - Called from various places to start the Timesheet with selected end time
     * @param clockOutTime : clock out time, default or selected by user
     * @param visit : Visit Object
    ################################################################################*/
    private fun startTimesheetActivity(clockOutTime: Long, visit: VisitRecord) {
        // Whether the timesheet edits one visit or the whole work week depends on whether this
        // visit is the last one for this caregiver and patient in that week.
        val clockOutIntent = Intent(this, TimesheetActivity::class.java)
        val lastVisitID =
            db?.getLastVisitInWorkWeek(
                visit.getCaregiverId(),
                visit.getPatientId(),
                visit.getScheduleStartTime()
            )

        // The visit id and chosen clock out time are sent in both cases.
        clockOutIntent.putExtra("timesheet_id", visit.id)
        clockOutIntent.putExtra("timesheet_clock_out_time", clockOutTime)

        // A missing last-visit id also falls back to editing the single visit.
        if (lastVisitID == null || lastVisitID != visit.id)
            clockOutIntent.putExtra(
                "timesheet_one_visit",
                true
            ) //only edit the single visit
        else {
            clockOutIntent.putExtra(
                "timesheet_one_visit",
                false
            ) //edit the whole work week
            // The week edit gets caregiver, patient and the start and end of the week that holds
            // the visit's scheduled start.
            clockOutIntent.putExtra("timesheet_caregiver", visit.getCaregiverId())
            clockOutIntent.putExtra("timesheet_patient", visit.getPatientId())
            clockOutIntent.putExtra(
                "timesheet_week_start",
                SSSDateUtils.getStartOfWeek(visit.getScheduleStartTime())
            )
            clockOutIntent.putExtra(
                "timesheet_week_end",
                SSSDateUtils.getEndOfWeek(visit.getScheduleStartTime())
            )
        }

        // The result returns under CLOCK_OUT_INTENT, where success leads to the documents,
        // InstaPay and review prompts.
        startActivityForResult(clockOutIntent, CLOCK_OUT_INTENT)
    }

    /**
     * Start the Timesheet screen with only a selected clock out time
     */
    private fun handleClockOut(selectedTime: Long) {
        // Sends only the clock out time, with no visit id; its result is handled as a clock out.
        val clockOutIntent = Intent(this, TimesheetActivity::class.java)
        clockOutIntent.putExtra("timesheet_clock_out_time", selectedTime)
        startActivityForResult(clockOutIntent, CLOCK_OUT_INTENT)
    }

    /**
     * Clock out needs fine location permission and location turned on, like clock in, but takes no
     * location reading itself.
     */
    private fun processClockOut(visit: VisitRecord) {
        if (!haveFineLocationPermission()) {
            return
        }

        if ((!LocationUtils.isLocationAvailable(mActivity))) {
            // prompt to bring up location settings
            LocationUtils.showLocationSettingsDialog(mActivity)
            return
        }

        startTimesheetForClockOut(visit)
    }

    /**
     * callActionCode must be set before calling; when checkPermission is true and CALL_PHONE is
     * missing the request starts and this returns, leaving onRequestPermissionsResult to call
     * again.
     */
    private fun makeDirectCall(phone: String, checkPermission: Boolean) {
        if (checkPermission) {
            if (!checkPhonePermission()) {
                return
            }
        }
        // callActionCode is DIAL when call permission was not granted
        val callIntent =
            Intent(callActionCode, Uri.fromParts("tel", phone, null))
        // A device without a phone app throws ActivityNotFoundException; a CALL attempt without
        // permission throws SecurityException; each shows its own toast.
        try {
            startActivity(callIntent)
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(mActivity, R.string.cannot_make_call, Toast.LENGTH_LONG).show()
        } catch (ex: SecurityException) {
            Toast.makeText(mActivity, R.string.call_permissions_denied, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * The visit list gets theMode and the caregiver; the chosen visit returns under
     * SELECT_VISIT_INTENT.
     */
    private fun startVisitListActivity() {
        val signIntent = Intent(this, VisitListActivity::class.java)
        signIntent.putExtra("select_patient_mode", theMode)
        signIntent.putExtra("caregiver_key", caregiverId)
        startActivityForResult(signIntent, SELECT_VISIT_INTENT)
    }

    /**
     * The previous weeks screen returns under PREVIOUS_VISITS_INTENT, which can finish this
     * activity after a failed submit.
     */
    private fun startPreviousVisitListActivity() {
        val signIntent = Intent(
            this,
            PreviousWeekGroupListActivity::class.java
        )
        signIntent.putExtra("caregiver_id", caregiverId)
        startActivityForResult(signIntent, PREVIOUS_VISITS_INTENT)
    }

    /**
     * Reuses one dialog and only shows it while the activity is neither finishing nor destroyed,
     * since showing then would fail for lack of a window.
     */
    private fun showPD(msgID: Int) {
        if (pd == null) {
            pd = ProgressDialog(
                mActivity
            )
        }
        pd!!.setMessage(resources.getString(msgID))
        pd!!.setCancelable(false)
        pd!!.isIndeterminate = true
        if (mActivity != null && !mActivity!!.isFinishing && !mActivity!!.isDestroyed) {
            pd!!.show()
        }
    }

    /**################################################################################
     * processSelectedPatient - PROCESS SELECTED PATIENT
     * @param patientID
     * Runs the action for the current mode on the selected patient
    ################################################################################*/
    private fun processSelectedPatient(patientID: Long) {
        // Loads the patient for patientID, which is 0 for modes that go straight to a visit list;
        // those modes get their patient later from the chosen visit.
        patient = db?.getPatient(patientID)
        when (theMode) {
            SELECT_FOR_CLOCK_IN -> {
                startVisitListActivity()
            }
            SELECT_FOR_CLOCK_OUT -> {
                startVisitListActivity()
            }
            SELECT_FOR_CALL_COORDINATOR -> {
                // A patient without a coordinator number, or no patient, gets the default
                // coordinator number from resources.
                val coordPhone =
                    if (patient != null && patient!!.coordPhone != null) patient!!.coordPhone else resources.getString(
                        R.string.default_coord_phone
                    )
                makeDirectCall(coordPhone, false)
            }
            SELECT_FOR_EMAIL_COORDINATOR -> {
                // No patient or no coordinator email shows a message instead of an email.
                if (patient == null || patient!!.coordEmail == null) {
                    mUtils?.showMessageDlg(
                        R.string.email_not_found_title,
                        R.string.email_not_found_msg
                    )
                } else {
                    // text for email subject line here
                    var subj = resources.getString(R.string.email_coordinator_subject)
                    // The subject is formatted with the caregiver's and patient's names; if the
                    // caregiver cannot be loaded no email is sent and nothing is shown.
                    if (caregiverNotNull()) {
                        val cgName = caregiver?.fullName ?: ""
                        val ptName = patient?.fullName ?: ""
                        subj = String.format(subj, cgName, ptName)
                        mUtils?.sendEmail(
                            arrayOf(patient?.coordEmail).filterNotNull().toTypedArray(),
                            subj,
                            null
                        )
                    }
                }
            }
            // The insurance call needs a patient with an insurance number; Yes in the confirmation
            // runs makeCall.
            SELECT_FOR_INSURANCE -> if (patient == null || patient!!.insurancePhone == null) {
                mUtils?.showMessageDlg(
                    R.string.no_insurance_title,
                    R.string.no_insurance_msg
                )
            } else {
                val insuranceName =
                    if (patient != null && patient!!.insuranceName != null) patient!!.insuranceName else ""
                var insuranceMsg = resources.getString(R.string.call_insurance_msg)
                insuranceMsg = String.format(insuranceMsg, insuranceName)
                val builder =
                    MaterialAlertDialogBuilder(this, R.style.DialogTheme)
                builder.setTitle(R.string.call_insurance_title)
                builder.setMessage(insuranceMsg)
                builder.setPositiveButton(R.string.btnYes, makeCall)
                builder.setNegativeButton(R.string.btnNo, null)
                builder.show()
            }
            // The schedule screen gets the caregiver and the patient id passed in; a changed
            // schedule returns under CHANGE_SCHEDULE.
            SELECT_FOR_UPDATE_SCHEDULE -> {
                val modIntent = Intent(this, ScheduleListActivity::class.java)
                modIntent.putExtra("caregiver_key", caregiverId) //get caregiver id for schedule
                modIntent.putExtra("patient_id_selected", patientID) //patient id selected
                startActivityForResult(modIntent, CHANGE_SCHEDULE)
            }
            SELECT_FOR_NEXT_WEEK -> {
                // goto next week's page
                startVisitListActivity()
            }
            SELECT_FOR_PREV_WEEKS -> {
                // goto previous weeks' page
                startPreviousVisitListActivity()
            }
            SELECT_FOR_POC -> {
                val pocIntent = Intent(mActivity, POCListActivity::class.java)
                // Plan of care opened from patient selection; unlike the visit path it never
                // passes a service code.
                pocIntent.putExtra("poc_patient_id", patientID)
                startActivity(pocIntent)
            }
            // Daily notes and the weekly list both open the visit list; for daily notes the chosen
            // visit continues in onActivityResult, and for the weekly list the visit branch has no
            // case.
            SELECT_FOR_DAILY_NOTES, PatientListActivity.MODE_WEEKLY_LIST -> {
                startVisitListActivity()
            }
            // Vitals open for the caregiver and the chosen patient.
            SHOW_VITALS -> {
                val vitalsIntent = Intent(mActivity, VitalsActivity::class.java)
                vitalsIntent.putExtra("caregiver_id", caregiverId)
                vitalsIntent.putExtra("patient_id", patientID)
                startActivity(vitalsIntent)
            }
        }
    }

    /**################################################################################
     * onClockInComplete: FROM BACKGROUND THREAD returns an error message or empty string if successful
     * @param errMsg : TO LOG ERROR OR SUCCESS
     */
    override fun onClockInComplete(errMsg: String) {
        // An empty errMsg means success, and the flow continues to the survey. A failure is kept
        // for finishClockIn, which reports it without going on to the survey.
        if (errMsg.isNotEmpty()) {
            Log.e(TAG, "Error Message: $errMsg")
            clockInErrMsg = errMsg
            finishClockIn()
            return
        }else {
            Log.i(TAG,"Clock In Success");
        }

        // check for survey question on clock in
        checkForSurvey()
    }

    /**
     * Returns true when the caregiver is already loaded; otherwise tries to load it, rebuilding
     * the database helper if needed, and returns whether that worked. Any exception while loading
     * gives false.
     */
    private fun caregiverNotNull(): Boolean {
        if (caregiver == null) {
            try {
                if (db == null) {
                    db = DatabaseHelper(mActivity)
                }
                caregiver = db?.getCaregiver(caregiverId)
                return caregiver != null
            } catch (ex: Exception) {
                // ignore
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Shows success when clockInErrMsg is null; a failure shows the message and, on dismissal,
     * finishes with RESULT_CANCELED.
     */
    private fun finishClockIn() {
        try {
            if (clockInErrMsg == null) {
                mUtils?.showMessageDlg(
                    R.string.clock_in_success_title,
                    R.string.clock_in_result_success_msg
                )
            } else {
                mUtils?.showMessageDlg(
                    R.string.clock_in_failure_title,
                    clockInErrMsg
                ) { _, _ ->
                    setResult(RESULT_CANCELED)
                    this@HomeActivity.finish()
                }
            }
        } // switch to toast message
        catch (ex: WindowManager.BadTokenException) {
            // catch window failures
            try {
                // If the window is gone the same outcome is shown as a toast, and a failure still
                // finishes the activity with RESULT_CANCELED.
                if (applicationContext != null) {
                    if (clockInErrMsg == null) {
                        Toast.makeText(
                            applicationContext,
                            R.string.clock_in_result_success_msg,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(applicationContext, clockInErrMsg, Toast.LENGTH_LONG).show()
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            } catch (ex2: Exception) {
                //ignore
            }
        }
    }

    /**################################################################################
     * checkForSurvey - FETCH SURVEY QUESTIONS FOR CLOCKIN, skipped in SOC mode
     */
    private fun checkForSurvey() {
        // SOC mode skips the survey and finishes the clock in directly; otherwise a progress
        // dialog shows while the questions are fetched, and surveyListener receives them.
        if (caregiver != null && caregiver!!.isSOCMode) {
            finishClockIn()
        } else {
            showPD(R.string.retrieve_survey_question)
            val getTask =
                GetSurveyQuestionTask()
            getTask.setGetQuestionCompleteInterface(surveyListener)
            getTask.execute(
                caregiverId,
                selectedPatientID,
                -1L,
                SurveyQuestionRequest.CLOCKIN_LONG
            ) //for clock in, need to do survey
        }
    }

    /**################################################################################
     * filterVisitRecordsForSFC - FILTER INVALID VISITS
     * Keeps the visits that pass the 48 hour daily report check
     * @param visitRecords: List of pending Daily Notes visits
     * @return List<VisitRecord> : Filter List of Visits
     ################################################################################*/
    private fun filterVisitRecordsForSFC(visitRecords: List<VisitRecord?>): MutableList<VisitRecord> {
        // Keeps visits whose check48DailyReportVisitWithScheduleEnd passes; a null entry would
        // throw, so callers pass lists without nulls.
        val visitRecordsToSFC: MutableList<VisitRecord> = mutableListOf()
        visitRecords.forEach { it ->
           if (it!!.check48DailyReportVisitWithScheduleEnd())
               visitRecordsToSFC.add(it)
        }
        return visitRecordsToSFC
    }



    /**
     * Stores the fetch error, possibly null, as the clock in error, then either shows the error,
     * opens the survey, or finishes the clock in directly.
     */
    private val surveyListener =
        GetSurveyQuestionTask.GetQuestionCompleteInterface { errMsg, scheduleList ->
            // add error message but don't exit when some API failure occurs
            clockInErrMsg = errMsg
            try {
                // Dismissing can throw if the window has leaked; that exception is swallowed so
                // the flow still continues.
                if (pd != null && pd!!.isShowing) {
                    pd!!.dismiss()
                }
            } // eat exception if window leaks
            catch (ex: Exception) {
            }
            var handledMessage = false
            // An error with a usable context is shown first, and finishClockIn runs when it is
            // dismissed, reporting the same error as a clock in failure.
            if (mUtils != null && errMsg != null && mUtils!!.isContextAvailable) {
                mUtils!!.showMessageDlg(
                    R.string.error_title,
                    errMsg
                ) { _, _ -> finishClockIn() }
                handledMessage = true
            } else if (scheduleList != null && scheduleList.isNotEmpty()) {
                // continue getting survey
                val surveyIntent = Intent(this, SurveyActivity::class.java)
                val bundle = Bundle()
                bundle.putLong("caregiver_id_key", caregiverId)
                bundle.putLong("patient_id_key", selectedPatientID)
                bundle.putParcelableArrayList(
                    "questions_key",
                    ArrayList(scheduleList)
                )
                bundle.putString("question_event_key", "clockin")
                surveyIntent.putExtras(bundle)
                startActivityForResult(
                    surveyIntent,
                    SURVEY_INTENT
                )
                handledMessage = true
            }
            // complete the clock in activity and show dialog
            if (!handledMessage) {
                finishClockIn()
            }
        }
    /**
     * Sets CALL and records CALL_INSURANCE before the call, so a permission prompt can repeat the
     * insurance call afterward.
     */
    private val makeCall =
        DialogInterface.OnClickListener { _, _ ->
            if (patient != null && patient!!.insurancePhone != null) {
                callActionCode = Intent.ACTION_CALL
                // remember which button is pressed in case permission must be asked first
                callType = CALL_INSURANCE
                val insPhone = patient!!.insurancePhone
                makeDirectCall(insPhone, true)
            }
        }
    /**
     * Runs when LocationSingleton delivers a location that was not ready in processClockIn;
     * selectedVisit must still be set at that point.
     */
    private val locationCallback = LocationSingleton.LocationCallback { location ->
        mCurrentLocation = location
        continueAfterLocation(selectedVisit!!)
    }

    /**
     * Request codes must stay distinct from one another, and from mode values, wherever they share
     * a callback. Mode 13 is PatientListActivity.MODE_WEEKLY_LIST.
     */
    companion object {
        /**
         * Log tag shared by every log call in this activity.
         */
        val TAG: String get() = "HomeActivity" //for logging
        private const val VISIT_KEY = "visit_key"
        private const val PATIENT_KEY = "patient_key"
        private const val INSTANCE_PREV_VISITS_SHOWN = "instance_prev_visits_shown"
        private const val INSTANCE_DAILY_NOTES_SHOWN = "instance_daily_notes_shown"
        private const val INSTANCE_MESSAGE_SHOWN = "instance_message_shown"
        /**
         * Request codes passed to startActivityForResult; onActivityResult matches on these
         * values.
         */
        private const val SELECT_PATIENT_INTENT = 124
        private const val SELECT_VISIT_INTENT = 125
        private const val CLOCK_OUT_INTENT = 126
        private const val PREVIOUS_VISITS_INTENT = 127
        private const val HELP_INTENT = 128
        private const val FACE_VERIFY_INTENT = 129
        private const val GET_EXTRAS_INTENT = 130
        private const val FACE_CHECK_PROMPT_INTENT = 131
        private const val RESCUE_INTENT = 132
        private const val SURVEY_INTENT = 133
        private const val INSTAPAY_ACTIVITY_INTENT = 136
        private const val INSTAPAY_SIGNATURE_INTENT = 137
        private const val DAILY_NOTES_INTENT = 138
        /**
         * Mode values stored in theMode and sent to the patient and visit lists as
         * select_patient_mode.
         */
        private const val SELECT_FOR_CLOCK_IN = 1
        private const val SELECT_FOR_CLOCK_OUT = 2
        private const val SELECT_FOR_DAILY_NOTES = 12
        private const val SELECT_FOR_POC = 9
        private const val SELECT_FOR_INSURANCE = 8
        private const val SHOW_VITALS = 11
        private const val SELECT_FOR_UPDATE_SCHEDULE = 7
        private const val SELECT_FOR_CALL_COORDINATOR = 3
        private const val SELECT_FOR_EMAIL_COORDINATOR = 4
        private const val SELECT_FOR_NEXT_WEEK = 5
        private const val SELECT_FOR_PREV_WEEKS = 6
        /**
         * The schedule screen's request code, handled in onActivityResult.
         */
        private const val CHANGE_SCHEDULE = 303
        private const val INVALID_MENU = "invalid menu selection"
        /**
         * Request codes for permission requests, matched in onRequestPermissionsResult.
         */
        private const val ASK_FOR_PHONE_PERM = 200
        private const val ASK_FOR_TELEHEALTH_PERMS = 201
        private const val INSTANCE_SELECTED_PATIENT = "instance_selected_patient"
        private const val INSTANCE_CLOCK_IN_ERR_MSG = "clock_in_err_msg"
        private const val SAVED_CAREGIVER_ID = "saved_caregiver_id"
        private const val GMAIL_SELECT_ACCOUNT = 301
        private const val REQUEST_AUTH = 302
        /**
         * Values for callType, read in onRequestPermissionsResult to repeat the interrupted call.
         */
        private const val CALL_COORDINATOR = 0
        private const val CALL_DOCTOR = 1
        private const val CALL_COUNSELOR = 2
        private const val CALL_INSURANCE = 3
        private const val CALL_EMERGENCY = 4
        /**
         * Request code for the caregiver signature screen opened through the view model.
         */
        private const val GET_SIGNATURE_INTENT = 20

        // S3 commands
        private const val S3_LIST_OBJECTS = 3
        /**
         * Values for S3Command.cmd; the S3 completion listeners branch on them.
         */
        private const val S3_DOWNLOAD_FILE = 4

        // face check settings
        private const val FACE_CHECK_DISABLED = 0
        /**
         * Face check settings compared with MyApplication.FaceSpoofCheck and FaceReqCheck.
         */
        private const val FACE_CHECK_MANDATORY = 2

        // face check prompt modes
        private const val FACE_VERIFY_ON_CLOCK_IN = 1
        /**
         * Sent to the face check prompt as check_mode to tell clock in from daily notes.
         */
        private const val FACE_VERIFY_ON_DAILY_NOTES = 4

        /**
         * True only on Android 8.1 or newer running on the aarch64 CPU architecture, read from the
         * os.arch system property.
         */
        @JvmStatic
        fun canRunVitals()  : Boolean {
            val vitalsOkay = System.getProperty("os.arch")
            // also check that Android version is at least 8.1 and aarch64
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) &&
                    (vitalsOkay == "aarch64")
        }
    }
}
