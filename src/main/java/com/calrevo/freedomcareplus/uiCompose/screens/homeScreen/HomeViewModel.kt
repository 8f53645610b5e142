/*
 * Holds the home screen's state and host callbacks for a caregiver app: the host supplies a
 * database helper, the caregiver id, the patient list and callback lambdas, and the UI observes
 * the LiveData and Compose state exposed here. Weekly schedule progress is built by reading the
 * current week's visits for one patient from the database, summing scheduled and confirmed time in
 * minutes, then converting to hours and a percentage. Help tickets, profile changes and caregiver
 * edits run on the IO dispatcher inside viewModelScope. Lookups need db, caregiverId and patients
 * to be set first; otherwise they yield null, false or zero values. Success and error state stay
 * set until the UI calls the matching reset method.
 */
package com.calrevo.freedomcareplus.uiCompose.screens.homeScreen

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.database.DatabaseHelper
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.database.WorkWeekRecord
import com.calrevo.freedomcareplus.server.SQLServer
import com.calrevo.freedomcareplus.uiCompose.data.AddressData
import com.calrevo.freedomcareplus.uiCompose.data.EmailData
import com.calrevo.freedomcareplus.uiCompose.data.ProfileData
import com.calrevo.freedomcareplus.uiCompose.data.ScheduleProgressData
import com.calrevo.freedomcareplus.uiCompose.managers.PlacesManager
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.utils.SSSDateUtils
import com.google.android.libraries.places.api.model.AddressComponents

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import unnamed.SupportTicket

class HomeViewModel : ViewModel() {

    /**
     * Null until the host assigns it; every database call below goes through a safe call, so
     * without a helper the lookups return null or zero instead of throwing.
     */
    var db: DatabaseHelper? = null
    var placesManager: PlacesManager? = null
    var startPlacesIntent: ActivityResultLauncher<Intent>? = null

    /**
     * Callback fields default to no-ops (or false), so calling them before the host wires them in
     * does nothing.
     */
    var haveCameraAudioPermissions: () -> Boolean = { false }
    var getIdBadgeListener: (Boolean) -> Unit = {}
    var payrollListener: (Int) -> Unit = {}

    var startSelectPatientIntent: (Int) -> Unit = {}

    var callCounselor: () -> Unit = {}
    var contactCoordinator: (Int) -> Unit = {}

    var clockInOutListener: (Int) -> Unit = {}

    var scheduleListener: (Int) -> Unit = {}
    var startGetSignature: () -> Unit = {}
    var scheduleProgressSaved: ScheduleProgressData? = null
    var infoListener: (Int) -> Unit = {}
    var contactEmergencyLine: () -> Unit = {}
    var selectedPatientId: Long = 0L
    /**
     * When non-zero, getScheduleProgress uses this id instead of the patient id it is given.
     */
    var singlePatientId: Long = 0L
    var dailyNotesCheck = false
    fun isDailyNotesCheck(): Boolean = dailyNotesCheck
    var dailyNotesListener: (Int) -> Unit = {}
    var appSupportEmail: (EmailData) -> Unit = {}
    var caregiverId: Long = 0L
    /**
     * Cached caregiver record, filled lazily from db by caregiverNotNull the first time it is
     * still null.
     */
    var caregiver: PersonRecord? = null
    internal val server = SQLServer.getInstance()
    /**
     * Searched by getPatientFromId and counted by checkNumOfPatientsWithVisits; an empty list
     * makes both report nothing.
     */
    var patients: MutableList<PersonRecord> = mutableListOf()

    var pd: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val _scheduleProgress = MutableLiveData<ScheduleProgressData>()
    /**
     * Exposed as MutableLiveData rather than LiveData, so observers can write it as well as
     * setScheduleProgress.
     */
    val scheduleProgress: MutableLiveData<ScheduleProgressData> = _scheduleProgress

    private val _cgSignaturePath = MutableLiveData<String>()
    val cgSignatureData: MutableLiveData<String> = _cgSignaturePath

    private val _badgeBitmap = MutableLiveData<Bitmap>()
    val badgeBitmap: LiveData<Bitmap> = _badgeBitmap

    /**
     * Backing Compose state; the UI reads it through getShowSpinner and getShowSuccessDialog,
     * which return it as read-only State.
     */
    internal val showSpinner = mutableStateOf<Boolean>(false)
    internal val showSuccessDialog = mutableStateOf<Boolean>(false)
    fun getShowSpinner(): State<Boolean> {
        return showSpinner
    }

    fun getShowSuccessDialog(): State<Boolean> {
        return showSuccessDialog
    }
    fun resetSuccessDialog() {
        showSuccessDialog.value = false
    }

    internal val errorLiveData = MutableLiveData<String>()
    fun getErrorLiveData(): LiveData<String> {
        return errorLiveData
    }
    fun resetErrorState() {
        // LiveData redelivers its last value to new observers, so clearing it to null keeps a
        // handled error from being shown again.
        errorLiveData.value = null
    }

    /**
     * Hands the support e-mail to the host's mail sender, then shows the submission dialog. A
     * sender that fails reports "500", which the help screen shows as a failed send.
     */
    fun submitEmail(email: EmailData) {
        try {
            appSupportEmail(email)
            showSuccessDialog.value = true
        } catch (e: Exception) {
            errorLiveData.value = "500"
        }
    }

    /**
     * Replaced only by setPlaceAddress, and only with a non-empty address.
     */
    internal var _addressData: AddressData = AddressData()
    val addressData: AddressData
        get() = _addressData

    private val _placeAddressLiveData = MutableLiveData<String>()
    /**
     * A blank string clears the LiveData to null instead of posting an empty address.
     */
    fun resetAddressData(data : String) { _placeAddressLiveData.value = if(data.isBlank()) null else data}
    fun getPlacesAddressLiveData(): LiveData<String> {
        return _placeAddressLiveData
    }
    fun setPlaceAddress(address : AddressData){
        // An empty address is ignored, leaving both the stored address and the LiveData unchanged;
        // a non-empty but invalid one is still stored, yet displayed as "Invalid".
        if(!address.isEmpty) {
            _addressData = address
            val data = if(address.isValid) address.toString() else "Invalid"
            _placeAddressLiveData.value = data
        }

    }

    fun setPlaceAddressComponents(addressComponents: AddressComponents){
        _placesAddressComponents.value = addressComponents
    }

    /**
     * Declared below its setter; that works because the setter can only run after construction has
     * initialized every property.
     */
    private val _placesAddressComponents = MutableLiveData<AddressComponents>()

    /**
     * Starts false, so submitting stays disabled until setAllowSubmit(true) is called.
     */
    private val _allowSubmit = MutableLiveData(false)
    fun getAllowSubmit() : LiveData<Boolean> {
        return _allowSubmit
    }
    fun setAllowSubmit(allow : Boolean){
        _allowSubmit.value = allow
    }
    fun setScheduleProgress(data: ScheduleProgressData?) {
        _scheduleProgress.value = data
    }

    fun setSignatureData(path: String?) {
        _cgSignaturePath.value = path
    }

    fun setBadgeBitmap(bitmap: Bitmap) {
        _badgeBitmap.value = bitmap
    }

    /**
     * Loads the caregiver from db on first use and caches it; returns false when db is unset, no
     * record matches caregiverId, or the lookup throws, with the exception swallowed.
     */
    private fun caregiverNotNull(): Boolean {
        return try {
            if (caregiver == null) {
                caregiver = db?.getCaregiver(caregiverId)
                caregiver != null
            } else {
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns (scheduled hours, confirmed hours) for the current week; both stay 0.0 when the
     * patient is not in patients or getVisits returns null.
     */
    private fun getVisitDataAsSchedule(patientId: Int): Pair<Double, Double> {
        var scheduledHours = 0.0
        var confirmedHours = 0.0
        val thisPatient: PersonRecord? = getPatientFromId(patientId.toLong())
        if (thisPatient != null) {
            val visits: WorkWeekRecord? = getVisits(thisPatient)
            if (visits != null) {
                // WorkWeekRecord holds minutes, so dividing by 60.0 gives fractional hours, e.g.
                // 450 minutes becomes 7.5.
                scheduledHours = visits.getTotalScheduledTime() / 60.0
                confirmedHours = visits.getTotalConfirmedTime() / 60.0
            }
        }
        val progressData = Pair(scheduledHours, confirmedHours)
        return progressData
    }

    /**
     * Builds a week summary from now: confirmed visits add their scheduled span, with negative
     * spans counted as zero, and add their rounded worked time capped at the scheduled span, so a
     * 240-minute slot worked for 250 minutes adds 240 confirmed minutes; unconfirmed visits add
     * only scheduled time.
     */
    private fun getVisits(patient: PersonRecord): WorkWeekRecord? {
        val startWorkWeek: Long = SSSDateUtils.getStartOfWeek(Calendar.getInstance().timeInMillis)
        val endWorkWeek: Long = SSSDateUtils.getEndOfWeek(startWorkWeek)
        val visitsInRange = db?.getVisitsInRange(caregiverId, patient.id, startWorkWeek, endWorkWeek)
        if (visitsInRange != null) {
            var totalScheduledTime: Long = 0
            var totalConfirmedTime: Long = 0
            for (visit in visitsInRange) {
                if (visit.isConfirmed) {
                    val scheduledDiff = SSSDateUtils.getDiffInMS(
                        visit.scheduleStartTime,
                        visit.scheduleEndTime
                    )
                    val confirmedDiff = SSSDateUtils.getRoundedDiffInMS(
                        visit.visitStartTime,
                        visit.visitEndTime
                    )
                    totalScheduledTime += if (scheduledDiff < 0) 0 else scheduledDiff
                    totalConfirmedTime += if (confirmedDiff < 0) 0 else Math.min(
                        confirmedDiff,
                        scheduledDiff
                    )
                } else {
                    totalScheduledTime +=
                        SSSDateUtils.getDiffInMS(visit.scheduleStartTime, visit.scheduleEndTime)
                }
            }
            val week = WorkWeekRecord()
            week.setNumVisits(visitsInRange.size)
            week.setStartWorkWeek(startWorkWeek)
            week.setEndWorkWeek(endWorkWeek)
            // Integer division turns milliseconds into whole minutes and drops the remainder, e.g.
            // 5,430,000 ms gives 90 minutes, not 90.5.
            week.setTotalScheduledTime(totalScheduledTime / (60 * 1000))
            week.setTotalConfirmedTime(totalConfirmedTime / (60 * 1000))
            return week
        }
        return null
    }

    /**
     * Counts patients with at least one visit in the current week; a null result from db counts as
     * no visits.
     */
    private fun checkNumOfPatientsWithVisits(): Int {
        var numPatientsWithVisits = 0
        for (patient in patients) {
            val visitsInRange = db?.getVisitsInRange(
                caregiverId, patient.id, SSSDateUtils.getStartOfWeek(), SSSDateUtils.getEndOfWeek()
            )
            if (visitsInRange != null)
                if (visitsInRange.size > 0) numPatientsWithVisits++
        }
        return numPatientsWithVisits
    }

    /**
     * Linear search that returns the first patient whose id matches, or null.
     */
    private fun getPatientFromId(selectedPatientId: Long): PersonRecord? {
        if (patients.isEmpty()) return null

        for (patient in patients) {
            if (patient.getId() == selectedPatientId) {
                return patient
            }
        }
        return null
    }

    /**
     * Each of the four codes under responseData must equal its expected value (200, 204, 200,
     * 201); a missing or non-integer code is null and so counts as failed. For example, a medflyt
     * code of 200 yields "Failed for the following statuses: medflyt_responsecode". Malformed JSON
     * or a non-object root throws from the kotlinx parser.
     */
    internal fun extractResponseData(jsonResponse: String): String {
        val root = Json.parseToJsonElement(jsonResponse).jsonObject

        val responseData = root["responseData"]?.jsonObject

        if (responseData != null) {
            // Extracting and comparing response codes
            val sfResponseCode = responseData["sf_responsecode"]?.jsonPrimitive?.intOrNull
            val medflytResponseCode = responseData["medflyt_responsecode"]?.jsonPrimitive?.intOrNull
            val appResponseCode = responseData["app_responsecode"]?.jsonPrimitive?.intOrNull
            val emailResponseCode = responseData["email_responsecode"]?.jsonPrimitive?.intOrNull

            // Collect keys with non-matching response codes
            val failedKeys = mutableListOf<String>()
            if (sfResponseCode != 200) failedKeys.add("sf_responsecode")
            if (medflytResponseCode != 204) failedKeys.add("medflyt_responsecode")
            if (appResponseCode != 200) failedKeys.add("app_responsecode")
            if (emailResponseCode != 201) failedKeys.add("email_responsecode")

            // Generate result message
            return if (failedKeys.isEmpty()) {
                "Success: $responseData"
            } else {
                "Failed for the following statuses: ${failedKeys.joinToString(", ")}"
            }
        } else {
            return "Response data is null"
        }
    }

    /**
     * When the cached load fails this falls back to a fresh db lookup, which can itself return
     * null.
     */
    val cg: PersonRecord?
        get() = if (caregiverNotNull()) caregiver else db?.getCaregiver(caregiverId)


    /**
     * Returns null when the caregiver cannot be loaded; otherwise fills the given intent and
     * returns it. A getUsesAbsorb() value of 1 selects new_sso plus the e-mail, anything else
     * selects sso plus the caregiver code, or 0 when there is none.
     */
    fun getTrainingWebActivity(intent: Intent): Intent? {
        val caregiverNotNull = caregiverNotNull()
        if (caregiverNotNull) {
            var url: String? = null
            val screenName = R.string.training_name

            url = if (caregiver?.getUsesAbsorb() == 1) {
                MyApplication.new_sso + caregiver?.getEmail()
            } else {
                MyApplication.sso + (caregiver?.caregiverCode ?: 0L)
            }

            // put the URL into an intent
            intent.putExtra("the_url", url)
            intent.putExtra("title_res_id", R.string.webview_title_training)
            intent.putExtra("screen_name", screenName)
            return intent
        }
        return null
    }


    /**
     * True only when two or more patients have visits this week; zero or one gives false.
     */
    fun shouldShowPatientsDropdown(): Boolean {

        val numOfPatientsWithVisits = checkNumOfPatientsWithVisits()
        return numOfPatientsWithVisits > 1
    }


    /**
     * Mutates the current LiveData value in place when there is one, without posting it again. For
     * example, 7.5 scheduled and 6.0 confirmed hours give "7.5hrs", "6.0hrs" and progress 80.0;
     * zero scheduled hours give 0.0 and avoid dividing by zero.
     */
    fun getScheduleProgress(caregiverPatientId: Int = 0): ScheduleProgressData {

        val scheduleProgressData = _scheduleProgress.value ?: ScheduleProgressData()

        // The Long id is narrowed with toInt here and widened back to Long in getPatientFromId.
        scheduleProgressData.patientId = if (singlePatientId != 0L) singlePatientId.toInt() else caregiverPatientId
        val (totalTime, usedTime) = getVisitDataAsSchedule(scheduleProgressData.patientId)
        scheduleProgressData.totalTime = "${totalTime}hrs"
        scheduleProgressData.usedTime = "${usedTime}hrs"
        scheduleProgressData.progress = if (totalTime > 0) 100 * (usedTime / totalTime) else 0.0

        return scheduleProgressData
    }

    fun submitHelpTicket(
        reason: String,
        comment: String,
        patientName: String?,
        department: String,
        context: Context,
        supportSesLimitManager: SupportSesLimitManager
    ) {
        // A null patient name is sent as an empty string, and an unloaded caregiver gives an empty
        // caregiver code.
        val p = patientName ?: ""
        val supportTicket = SupportTicket(
            comment = comment, reason = reason, patientName = p, department = department
        )
        val caregiverCode = caregiver?.caregiverCode?.toString() ?: ""
        // Runs on the IO dispatcher in viewModelScope, so the work is cancelled when the view
        // model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            sendSupportTicket(supportTicket, caregiverCode, context, this@HomeViewModel, supportSesLimitManager)
        }
    }


    fun submitProfileChanges(data: ProfileData) {
        viewModelScope.launch(Dispatchers.IO) {
            sendProfileChanges(data, this@HomeViewModel)
        }
    }

    /**
     * Empty fields are stored as null. Nothing changes when the caregiver has not been loaded yet,
     * and the record is mutated and saved off the main thread.
     */
    fun updateCgInfo(address: String, phone: String, mPhone: String, email: String) {
        viewModelScope.launch(Dispatchers.IO) {
            caregiver?.setAddress(if (address.isNotEmpty()) address else null)
            caregiver?.setPhone(if (phone.isNotEmpty()) phone else null)
            caregiver?.setMobilePhone(if (mPhone.isNotEmpty()) mPhone else null)
            caregiver?.setEmail(if (email.isNotEmpty()) email else null)
            caregiver?.let { db?.updateCaregiver(it) }
        }
    }

    companion object {
        const val TAG = "HomeViewModel"
    }
}
