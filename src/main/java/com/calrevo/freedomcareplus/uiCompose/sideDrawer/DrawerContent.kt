/*
 * Builds the app's main screen: a modal navigation drawer wrapped around the home screen, plus
 * every dialog and bottom-sheet menu the drawer and home screen can open. All overlay visibility
 * is held in remembered MutableState values created at the top of DrawerView. Plain booleans drive
 * the profile, help, about, logout, version, counselor, insurance, coordinator and limit dialogs.
 * A single shared idSheet value chooses at most one of the clock, daily notes, schedule, doctor,
 * contacts, payroll, benefits, documents and CDPAP overlays. Each menu entry either starts an
 * Activity directly through an Intent or forwards an integer action code to a HomeViewModel
 * listener. Several entries are shown, hidden or relabelled by comparing
 * MyApplication.getOfficeID() against fixed office ID strings.
 */
package com.calrevo.freedomcareplus.uiCompose.sideDrawer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MonitorHeart
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.Activities.DoxyActivity
import com.calrevo.freedomcareplus.Activities.InactivityTimerSingleton
import com.calrevo.freedomcareplus.Activities.PayStubsActivity
import com.calrevo.freedomcareplus.Activities.WebViewActivity
import com.calrevo.freedomcareplus.Activities.WebViewActivityW4
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.Services.FeatureFlag
import com.calrevo.freedomcareplus.Services.FeatureFlagsService
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.components.BottomSheetSelect
import com.calrevo.freedomcareplus.uiCompose.components.DontShowAgainDialog
import com.calrevo.freedomcareplus.uiCompose.components.SimpleDialog
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetId
import com.calrevo.freedomcareplus.uiCompose.data.BottomSheetSelectItemData
import com.calrevo.freedomcareplus.uiCompose.data.MenuItemData
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.HelpScreen
import com.calrevo.freedomcareplus.uiCompose.screens.HelpScreenNew
import com.calrevo.freedomcareplus.uiCompose.screens.ProfileScreen
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeScreenView
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.utils.SSS_Utils
import kotlinx.coroutines.launch

/**
 * Composes the drawer and its overlays from HomeViewModel data, and recomposes whenever one of the
 * remembered flags or the shared idSheet changes; the state default keeps the drawer closed until
 * something opens it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DrawerView(
    modifier: Modifier = Modifier,
    state: DrawerState = rememberDrawerState(DrawerValue.Closed),
    model: HomeViewModel = viewModel()
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current
    // The cast assumes the local lifecycle owner is the hosting ComponentActivity; any other owner
    // throws ClassCastException. The activity is then used to start every Intent below and to
    // finish the screen on logout.
    val activity = lifecycle as ComponentActivity
    // The training intent is built once per composition from a base WebViewActivity intent. It is
    // shared by the training dialog's OK action and by the Training Center entry, so both open the
    // same destination.
    val intentTraining = model.getTrainingWebActivity(Intent(activity, WebViewActivity::class.java))
    val coroutineScope = rememberCoroutineScope()
    // A single sheet id is shared with HomeScreenView and with the doctor and CDPAP dialogs.
    // Because it holds one value, at most one id-driven sheet or dialog renders at a time, and
    // each of their hide paths writes NONE back.
    val idSheet = remember { mutableStateOf(BottomSheetId.NONE) }
    // fall back to the stored caregiver record and cache it in the model
    val caregiver: PersonRecord? = model.caregiver ?: model.cg.also { model.caregiver = it }
    // A refer URL stored on the caregiver takes priority over the string resource. The resource is
    // used whenever the caregiver, or its referURL, is null.
    val referURL = caregiver?.referURL ?: stringResource(R.string.refer_patient_url)
    // For example, a referURL of "X" with sfid "abc" gives "X?sfid=abc". A null caregiver or null
    // sfid leaves the query as "?sfid=" with nothing after it.
    val refferedURL = referURL + "?sfid=" + (caregiver?.sfid ?: "")
    // A new limit manager is created on every composition. Only the Support entries of the
    // contacts sheet consult it, to choose between the help screen and the limit-reached dialog.
    val manager = SupportSesLimitManager(context)

    // profile
    val showProfile = remember { mutableStateOf(false) }

    // help
    val showHelp = remember { mutableStateOf(false) }

    // select info
    val showInfoSelect = remember { mutableStateOf(false) }

    // logout dialog
    val openLogoutDialog = remember { mutableStateOf(false) }

    // Each remember is keyed on the MutableState objects, which are themselves remembered, so the
    // same lambda instance survives recomposition. Home clears all three overlay flags, which lets
    // the home content show through.
    val onHome = remember(showProfile, showInfoSelect, showHelp) {
        {
            showProfile.value = false
            showInfoSelect.value = false
            showHelp.value = false
        }
    }

    // Opening the profile clears the info sheet and help flags at the same time, so only one of
    // these full-screen overlays is active.
    val onProfile = remember(showProfile, showInfoSelect, showHelp) {
        {
            showProfile.value = true
            showInfoSelect.value = false
            showHelp.value = false
        }
    }

    // This lambda is not remembered; it is rebuilt each composition and captures the refferedURL
    // current at that time. The extras name the URL, the title resource and the screen-name
    // resource that WebViewActivity receives.
    val onRefer : () -> Unit = {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("the_url", refferedURL)
        intent.putExtra("title_res_id", R.string.btn_refer_new_patient)
        intent.putExtra("screen_name", R.string.refer_webview_name)
        activity.startActivity(intent)
    }

    // The Refer entry is visible only for office IDs 1018, 3231 and 7211. Any other value,
    // including a null ID, makes it false.
    val isReferEnable = MyApplication.getOfficeID() == "1018" ||
            MyApplication.getOfficeID() == "3231" ||
            MyApplication.getOfficeID() == "7211"
    // About opens the info selection sheet and closes help and profile, the same one-overlay
    // pattern used by onProfile.
    val onAbout = remember(showInfoSelect, showHelp, showProfile) {
        {
            showInfoSelect.value = true
            showHelp.value = false
            showProfile.value = false
        }
    }

    // Logout does not leave the screen at once. It only opens the confirmation dialog, and the
    // activity finishes from that dialog's OK action.
    val onLogout = remember(openLogoutDialog) {
        { openLogoutDialog.value = true }
    }

    // The menu list is rebuilt on each composition. Index 0, Home, is the entry every dismiss path
    // below restores as the selection. The velteren entry has no click action and is created with
    // visible = false.
    val items = listOf(
        MenuItemData(
            id = "home",
            title = stringResource(R.string.action_home),
            contentDescription = "Go to Home screen",
            icon = Icons.Default.Home,
            onClick = onHome
        ),
        MenuItemData(
            id = "profile",
            title = stringResource(R.string.action_my_profile),
            contentDescription = "Go to Profile screen",
            icon = Icons.Default.AccountCircle,
            onClick = onProfile
        ),
        MenuItemData(
            id = "refer",
            title = stringResource(R.string.action_refer_patient),
            contentDescription = "Refer new patient",
            icon = Icons.Default.Person,
            visible = isReferEnable,
            onClick = onRefer
        ),
        MenuItemData(
            id = "about",
            title = stringResource(R.string.action_about),
            contentDescription = "Get app information",
            icon = Icons.Default.Info,
            onClick = onAbout
        ),
        MenuItemData(
            id = "velteren",
            title = stringResource(R.string.action_rpm),
            contentDescription = "Velteren health check",
            icon = Icons.Default.MonitorHeart,
            onClick = null,
            visible = false
        ),
        MenuItemData(
            id = "logout",
            title = stringResource(R.string.action_log_out),
            contentDescription = "Log out, End session",
            icon = Icons.Default.ExitToApp,
            onClick = onLogout
        )
    )

    // Only the initial item is remembered from the first composition; later resets assign items[0]
    // from the current composition's list.
    val selectedItem = remember { mutableStateOf(items[0]) }

    // logout
    if (openLogoutDialog.value) {
        // On confirm, the inactivity timer is stopped before the activity finishes, so no timeout
        // fires against a closed screen; the flag is also cleared.
        SimpleDialog(
            openDialog = openLogoutDialog,
            title = stringResource(R.string.confirm_logout_title),
            msg = stringResource(R.string.confirm_logout_msg),
            onClickOk = {
                InactivityTimerSingleton.getInstance().stopTimer()
                openLogoutDialog.value = false
                activity.finish()
            }
        )
    }

    // version
    val showAppVersionDialog = remember { mutableStateOf(false) }
    // The version dialog opens only from the info sheet's version entry, which closes that sheet
    // first.
    if(showAppVersionDialog.value) {
        val onClose = remember(showAppVersionDialog) {{ showAppVersionDialog.value = false }}
        // The version_label resource is used as a format string, and the app version from
        // SSS_Utils fills its placeholder.
        SimpleDialog(
            openDialog = showAppVersionDialog,
            title = stringResource(R.string.sw_version_title),
            msg = String.format(stringResource(R.string.version_label), SSS_Utils(activity, context).appVersion),
            positiveLabel = stringResource(R.string.btn_close),
            negativeLabel = "",
            onClickOk = onClose
        )
    }

    // Select Info
    val sheetStateSelectInfo = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The info sheet's state is declared outside the if, so the same state object persists across
    // show and hide cycles.
    if (showInfoSelect.value) {
        // Version swaps the info sheet for the version dialog in one step, so the two never show
        // together.
        val onVersion = remember(showInfoSelect, showAppVersionDialog) {
            {
                showInfoSelect.value = false
                showAppVersionDialog.value = true
            }
        }

        // Privacy and EULA are forwarded to the model's infoListener as codes 1 and 2. The model
        // decides what each code opens.
        val onPrivacy = {
            model.infoListener.invoke(1)
        }

        val onEulaListener = {
            model.infoListener.invoke(2)
        }

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.btn_view_version), onClickListener =  onVersion),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_view_privacy), onClickListener =  onPrivacy),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_view_eula), onClickListener =  onEulaListener),
        )

        // The info sheet is titled with the select_info string and lists version, privacy and
        // EULA, in that order.
        BottomSheetSelect(
            title = stringResource(R.string.select_info),
            items = listItems,
            hideAction = {
                // opens a coroutine to execute the suspend function hide().
                coroutineScope.launch { sheetStateSelectInfo.hide() }.invokeOnCompletion {
                    // The flag is cleared only once the hide coroutine has finished and the state
                    // reports the sheet as not visible. If hide was interrupted with the sheet
                    // still showing, the flag stays set. The selection also returns to Home, since
                    // About was the entry that opened this sheet.
                    if (!sheetStateSelectInfo.isVisible) {
                        showInfoSelect.value = false
                        selectedItem.value = items[0]
                    }
                }
            }
        )
    }

    // Bottom Sheet: Clock in / Out
    val sheetStateClockInOut = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This sheet renders only while idSheet is CLOCK_IN_OUT. Its three entries pass codes 0, 1 and
    // 2 to clockInOutListener.
    if (idSheet.value == BottomSheetId.CLOCK_IN_OUT) {
        val onClockIn = {
            model.clockInOutListener.invoke(0)
        }

        val onClockOut = {
            model.clockInOutListener.invoke(1)
        }

        val onPlanOfCare = {
            model.clockInOutListener.invoke(2)
        }

        // The plan-of-care entry's isDivider value comes from whether duty codes are needed, so it
        // differs between users.
        val isPlanOfCareVisible = MyApplication.areDutyCodesNeeded()

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.btn_clock_in), onClickListener =  onClockIn),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_clock_out), onClickListener =  onClockOut),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_plan_of_care), onClickListener =  onPlanOfCare, isDivider = isPlanOfCareVisible),
        )

        // Like the other id-driven sheets, hiding writes NONE back to idSheet only after the hide
        // animation completes with the sheet no longer visible.
        val onHideClockInOut: () -> Unit = {
            coroutineScope.launch { sheetStateClockInOut.hide() }.invokeOnCompletion {
                if (!sheetStateClockInOut.isVisible) {
                    idSheet.value = BottomSheetId.NONE
                }
            }
        }

        BottomSheetSelect(
            title = stringResource(R.string.action_clock_in_out),
            items = listItems,
            hideAction = onHideClockInOut
        )
    }

    // Bottom Sheet: Daily Notes
    val sheetStateDailyNotes = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The daily notes sheet has two entries, submit (code 0) and weekly list (code 1), both routed
    // through dailyNotesListener.
    if (idSheet.value == BottomSheetId.DAILY_REPORT) {
        val onSubmitDailyReport = {
            model.dailyNotesListener.invoke(0)
        }

        val onWeeklyListView = {
            model.dailyNotesListener.invoke(1)
        }

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.btn_submit_daily_report), onClickListener =  onSubmitDailyReport),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_weekly_list_view), onClickListener =  onWeeklyListView),
        )

        val onHideDailyNotes: () -> Unit = {
            coroutineScope.launch { sheetStateDailyNotes.hide() }.invokeOnCompletion {
                if (!sheetStateDailyNotes.isVisible) {
                    idSheet.value = BottomSheetId.NONE
                }
            }
        }

        BottomSheetSelect(
            title = stringResource(R.string.action_daily_reports),
            items = listItems,
            hideAction = onHideDailyNotes
        )
    }

    // Bottom Sheet: View Schedule
    val sheetStateViewSchedule = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The schedule sheet maps upcoming weeks, previous weeks and change schedule to
    // scheduleListener codes 0, 1 and 2.
    if (idSheet.value == BottomSheetId.SCHEDULE) {
        val onUpcomingWeekListener: () -> Unit = {
            model.scheduleListener.invoke(0)
        }

        val onPreviousWeekListener: () -> Unit = {
            model.scheduleListener.invoke(1)
        }

        val onChangeScheduleListener: () -> Unit = {
            model.scheduleListener.invoke(2)
        }

        // The change-schedule flag is false for offices 3231, 12970 and 13366 and true for all
        // others. The same three offices drop the contacts sheet title below.
        val isChangeScheduleEnable: Boolean = MyApplication.getOfficeID() != "3231" &&
                MyApplication.getOfficeID() != "12970" &&
                MyApplication.getOfficeID() != "13366"

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.btn_view_upcoming_weeks), onClickListener =  onUpcomingWeekListener),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_view_previous_weeks), onClickListener =  onPreviousWeekListener),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_change_schedule), onClickListener =  onChangeScheduleListener, isDivider = isChangeScheduleEnable),
        )

        // Closing the schedule sheet follows the same pattern: NONE is written back to idSheet
        // only once hide has finished and the sheet is no longer visible.
        val onHideViewSchedule: () -> Unit = {
            coroutineScope.launch { sheetStateViewSchedule.hide() }.invokeOnCompletion {
                if (!sheetStateViewSchedule.isVisible) {
                    idSheet.value = BottomSheetId.NONE
                }
            }
        }

        BottomSheetSelect(
            title = stringResource(R.string.action_view_schedule),
            items = listItems,
            hideAction = onHideViewSchedule
        )
    }

    // Dialog: Training Center
    val showTrainingDialog = remember { mutableStateOf(false)}
    // Holds the dialog's "don't show again" checkbox. It is declared with var but never
    // reassigned, only mutated through .value.
    var checkedState = remember { mutableStateOf(false)}
    // This dialog appears only when the Training Center entry finds
    // MyApplication.showTrainingDialog() true.
    if(showTrainingDialog.value) {
        // On OK the inverted checkbox is stored, so ticking it saves false and later taps on
        // Training Center skip this dialog. The dialog then closes and the training intent starts.
        DontShowAgainDialog(
            openDialog = showTrainingDialog,
            checkedState = checkedState,
            title = stringResource(R.string.training_title),
            msg = stringResource(R.string.training_msg),
            onClickOk = {
                MyApplication.setShowTrainingDialogFlag(!checkedState.value)
                showTrainingDialog.value = false
                activity.startActivity(intentTraining)
            }
        )
    }

    // Dialog: Speak to doctor
    val showSpeakToDialog = remember { mutableStateOf(false)}
    // The checkbox persists for the lifetime of the composition, so a value ticked earlier is
    // still set if the dialog reappears.
    val checkedStateDoctor = remember { mutableStateOf(false)}
    // Visibility is driven by idSheet being DOCTOR, not by showSpeakToDialog. idSheet is also
    // passed as collapseSheet, so the dialog itself receives the shared sheet id.
    if (idSheet.value == BottomSheetId.DOCTOR) {
        // The intro message is shown in headlineSmall style.
        val futura: TextStyle = MaterialTheme.typography.headlineSmall

        // On Continue the inverted checkbox is stored, idSheet returns to NONE, and DoxyActivity
        // starts only when the model reports camera and audio permissions. If they are missing,
        // the dialog simply closes.
        DontShowAgainDialog(
            collapseSheet = idSheet,
            openDialog = showSpeakToDialog,
            checkedState = checkedStateDoctor,
            title = stringResource(R.string.speak_to_doctor_title),
            msg = stringResource(R.string.speak_to_doctor_intro),
            positiveLabel = stringResource(R.string.btn_continue),
            negativeLabel = stringResource(R.string.btn_cancel),
            msgStyle = futura,
            onClickOk = {
                MyApplication.setShowDoctorDialogFlag(!checkedStateDoctor.value)
                showSpeakToDialog.value = false
                idSheet.value = BottomSheetId.NONE
                if (model.haveCameraAudioPermissions.invoke()) {
                    val intent = Intent(activity, DoxyActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        )
    }

    // Dialog: Contact counselor
    val showCounselorDialog = remember { mutableStateOf(false) }
    // Counselor contact is two steps: confirming the services dialog switches it off and turns on
    // the contact sheet below.
    val showContactCounselor = remember { mutableStateOf(false) }
    if (showCounselorDialog.value) {
        // Both flags change inside one lambda, so the dialog and the sheet never show at the same
        // time.
        val onExecute = remember(showCounselorDialog, showContactCounselor) {{
            showCounselorDialog.value = false
            showContactCounselor.value = true
        }}

        SimpleDialog(
            openDialog = showCounselorDialog,
            title = stringResource(R.string.counselor_services_title),
            msg = stringResource(R.string.counselor_services_msg),
            positiveLabel = stringResource(R.string.btn_continue),
            negativeLabel = stringResource(R.string.btn_cancel),
            onClickOk = onExecute
        )
    }

    // Bottom Sheet: Contact Counselor
    val sheetStateContactCounselor = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Text builds an SMS view intent, while Phone defers to the model's callCounselor action.
    if (showContactCounselor.value) {

        // Builds an sms: URI with MyApplication.CounselorText as the scheme-specific part.
        // With no app to handle ACTION_VIEW for it, the tap is only logged.
        val onText: () -> Unit = {
            val msgIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MyApplication.CounselorText, null))
            try {
                activity.startActivity(msgIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e("HomeActivity", "No app available to send SMS", e)
            }
        }

        val onPhone = {
            model.callCounselor.invoke()
        }

        // The counselor sheet offers Text first and then Phone, and has a subtitle taken from
        // counselor_contact_msg.
        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.btn_counselor_text), onClickListener =  onText),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_counselor_phone), onClickListener =  onPhone),
        )

        // The counselor flag is cleared only when the sheet state reports it hidden after the hide
        // coroutine completes.
        val onHideCounselorSheet: () -> Unit = {
            coroutineScope.launch { sheetStateContactCounselor.hide() }.invokeOnCompletion {
                if (!sheetStateContactCounselor.isVisible) {
                    showContactCounselor.value = false
                }
            }
        }

        BottomSheetSelect(
            title = "Therapist (Not Acme Health)",
            subtitle = stringResource(R.string.counselor_contact_msg),
            items = listItems,
            hideAction = onHideCounselorSheet
        )
    }

    // Dialog: Call Insurance
    val showInsuranceDialog = remember { mutableStateOf(false) }
    if (showInsuranceDialog.value) {
        // The caregiver is read directly from the model here; the line-79 fallback to model.cg is
        // not repeated.
        val cg = model.caregiver

        // Custom insurance text is used only when it is non-null and non-empty. A null caregiver,
        // null text or "" all fall back to the call_insurance_pre_msg resource.
        val message = if(cg != null) {
            val msg: String? = cg.insuranceText

            if (msg != null && msg.isNotEmpty()) {
                cg.insuranceText
            } else {
                stringResource(R.string.call_insurance_pre_msg)
            }

        } else {
            stringResource(R.string.call_insurance_pre_msg)
        }

        // Confirm closes the dialog first, then asks the model to start patient selection with
        // code 8.
        val onExecute = {
            showInsuranceDialog.value = false
            model.startSelectPatientIntent.invoke(8)
        }

        SimpleDialog(
            openDialog = showInsuranceDialog,
            title = stringResource(R.string.call_insurance_title),
            msg = message,
            positiveLabel = stringResource(R.string.btn_confirm),
            negativeLabel = stringResource(R.string.btn_cancel),
            onClickOk = onExecute
        )
    }

    // Bottom Sheet: Coordinator Call Or Email
    val showCoordinatorSelect = remember { mutableStateOf(false) }
    val sheetStateCoordinatorCallOrEmail = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The coordinator sheet opens from either contacts branch. Call and Email pass codes 0 and 1
    // to contactCoordinator.
    if (showCoordinatorSelect.value) {
        val onPhoneCoordinator = {
            model.contactCoordinator.invoke(0)
        }

        val onEmailCoordinator = {
            model.contactCoordinator.invoke(1)
        }

        // The email entry's isDivider value is true only while the NewSupport flag is off.
        val showEmail = !FeatureFlagsService.isOn(FeatureFlag.NewSupport)

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.btn_call_coordinator), onClickListener =  onPhoneCoordinator),
            BottomSheetSelectItemData(label = stringResource(R.string.btn_email_coordinator), onClickListener =  onEmailCoordinator, isDivider = showEmail),
        )

        // Clears the coordinator flag once the hide coroutine finishes and the sheet is no longer
        // visible.
        val onHideCoordinatorSheet: () -> Unit = {
            coroutineScope.launch { sheetStateCoordinatorCallOrEmail.hide() }.invokeOnCompletion {
                if (!sheetStateCoordinatorCallOrEmail.isVisible) {
                    showCoordinatorSelect.value = false
                }
            }
        }

        BottomSheetSelect(
            title = "Contact Coordinator",
            items = listItems,
            hideAction = onHideCoordinatorSheet
        )
    }

    // Dialog: Limit Reached
    val showLimitReachedDialog = remember { mutableStateOf(false) }
    // The limit dialog is opened only by the contacts sheet's Support entry when the limit manager
    // reports its limit reached.
    if (showLimitReachedDialog.value) {
        // OK only closes the dialog; the help screen is not opened afterwards.
        val onClickListener: () -> Unit = remember(showLimitReachedDialog) {
            {
                showLimitReachedDialog.value = false
            }
        }

        SimpleDialog(
            openDialog = showLimitReachedDialog,
            title = stringResource(R.string.limit_reached_title),
            msg = stringResource(R.string.limit_reached_message),
            positiveLabel = stringResource(R.string.btn_ok),
            negativeLabel = "",
            onClickOk = onClickListener
        )
    }

    // Bottom Sheet: Contacts
    val sheetStateContacts = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Both contacts layouts share the coordinator label. Office 1018 always uses the team label;
    // other offices use the caregiver's coordinatorName, falling back to the team label when the
    // caregiver or the name is null.
    if (idSheet.value == BottomSheetId.CONTACTS) {
        val coordTabName = if (MyApplication.getOfficeID() == "1018") {
            stringResource(R.string.team_drawer_label)
        } else {
            model.caregiver?.coordinatorName ?: stringResource(R.string.team_drawer_label)
        }

        // With NewSupport on, the order is Support, call coordinator, insurance, emergency. With
        // it off, the else branch lists insurance, coordinator, support, emergency, and uses
        // different label resources for the coordinator and support entries.
        if (FeatureFlagsService.isOn(FeatureFlag.NewSupport)) {

            // The contacts label is used as the title except for offices 3231, 12970 and 13366.
            val contactsTitle = if (MyApplication.getOfficeID() != "3231" &&
                MyApplication.getOfficeID() != "12970" &&
                MyApplication.getOfficeID() != "13366"
            ) {
                stringResource(R.string.action_contacts)
            } else {
                ""
            }

            // Support checks the session limit on each tap. When the limit is reached it shows the
            // limit dialog; otherwise it sets showHelp, which the drawer body renders as
            // HelpScreenNew or HelpScreen depending on the same flag.
            val onSupport = {
                if (manager.isFeatureLimitReached()) {
                    showLimitReachedDialog.value = true
                } else {
                    showHelp.value = true
                }
            }

            val onCoordinatorListener = remember(showCoordinatorSelect) {
                {
                    showCoordinatorSelect.value = true
                }
            }

            val onInsuranceListener = remember(showInsuranceDialog) {
                {
                    showInsuranceDialog.value = true
                }
            }

            val callEmergencyLine = {
                model.contactEmergencyLine.invoke()
            }

            // The emergency line entry's isDivider value is true only for office 3231.
            val isEmergencyEnable = MyApplication.getOfficeID() == "3231"

            // In this layout the support and insurance entries always have isDivider set to true.
            val listItems: List<BottomSheetSelectItemData> = listOf(
                BottomSheetSelectItemData(label = stringResource(R.string.app_support_drawer_label_new), onClickListener =  onSupport, isDivider = true),
                BottomSheetSelectItemData(label = stringResource(R.string.call_us_drawer_label, coordTabName), onClickListener =  onCoordinatorListener),
                BottomSheetSelectItemData(label = stringResource(R.string.patient_insurance_drawer_label), onClickListener =  onInsuranceListener, isDivider = true),
                BottomSheetSelectItemData(label = stringResource(R.string.emergency_line_drawer_label), onClickListener =  callEmergencyLine, isDivider = isEmergencyEnable),
            )

            // Hiding either contacts layout returns idSheet to NONE after the sheet state reports
            // it hidden.
            val onHideContactsSheet: () -> Unit = {
                coroutineScope.launch { sheetStateContacts.hide() }.invokeOnCompletion {
                    if (!sheetStateContacts.isVisible) {
                        idSheet.value = BottomSheetId.NONE
                    }
                }
            }

            BottomSheetSelect(
                title = contactsTitle,
                items = listItems,
                hideAction = onHideContactsSheet
            )

        } else {
            // Same title rule as the NewSupport branch: offices 3231, 12970 and 13366 do not get
            // the contacts label.
            val contactsTitle = if (MyApplication.getOfficeID() != "3231" &&
                MyApplication.getOfficeID() != "12970" &&
                MyApplication.getOfficeID() != "13366"
            ) {
                stringResource(R.string.action_contacts)
            } else {
                ""
            }

            val onInsuranceListener = remember(showInsuranceDialog) {
                {
                    showInsuranceDialog.value = true
                }
            }

            val onCoordinatorListener = remember(showCoordinatorSelect) {
                { showCoordinatorSelect.value = true }
            }

            // Identical limit check to the NewSupport branch, so both layouts route Support the
            // same way.
            val onSupport = {
                if (manager.isFeatureLimitReached()) {
                    showLimitReachedDialog.value = true
                } else {
                    showHelp.value = true
                }
            }

            val callEmergencyLine = {
                model.contactEmergencyLine.invoke()
            }

            // In this layout the insurance entry's isDivider value is true only for offices 1018
            // and 3231.
            val isInsuranceEnable = MyApplication.getOfficeID() == "1018" || MyApplication.getOfficeID() == "3231"
            val isEmergencyEnable = MyApplication.getOfficeID() == "3231"

            // Here the coordinator uses the my_coordinator label and support uses the older
            // app_support label.
            val listItems: List<BottomSheetSelectItemData> = listOf(
                BottomSheetSelectItemData(label = stringResource(R.string.patient_insurance_drawer_label), onClickListener =  onInsuranceListener, isDivider = isInsuranceEnable),
                BottomSheetSelectItemData(label = stringResource(R.string.my_coordinator_drawer_label, coordTabName), onClickListener =  onCoordinatorListener),
                BottomSheetSelectItemData(label = stringResource(R.string.app_support_drawer_label), onClickListener =  onSupport, isDivider = true),
                BottomSheetSelectItemData(label = stringResource(R.string.emergency_line_drawer_label), onClickListener =  callEmergencyLine, isDivider = isEmergencyEnable),
            )

            val onHideContactsSheet: () -> Unit = {
                coroutineScope.launch { sheetStateContacts.hide() }.invokeOnCompletion {
                    if (!sheetStateContacts.isVisible) {
                        idSheet.value = BottomSheetId.NONE
                    }
                }
            }

            BottomSheetSelect(
                title = contactsTitle,
                items = listItems,
                hideAction = onHideContactsSheet
            )
        }
    }

    // Bottom Sheet: payroll
    val sheetStatePayRoll = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Payroll depends on the caregiver's instapay value. A null caregiver counts as 0, so
    // hasInstaPay is false.
    if (idSheet.value == BottomSheetId.PAYROLL) {
        val cg = model.caregiver
        val hasInstaPay = (cg?.getmInstapay() ?: 0) > 0

        // With instapay above 0, a three-entry sheet is shown: instapay, payroll and
        // go-to-payroll, mapped to payrollListener codes 1, 0 and 2 respectively.
        if (hasInstaPay) {
            val onInstaPayListener = {
                model.payrollListener.invoke(1)
            }

            val onPayRollListener = {
                model.payrollListener.invoke(0)
            }

            val onGoToListener = {
                model.payrollListener.invoke(2)
            }

            val listItems: List<BottomSheetSelectItemData> = listOf(
                BottomSheetSelectItemData(label = stringResource(R.string.instapay4care_drawer_label), onClickListener =  onInstaPayListener),
                BottomSheetSelectItemData(label = stringResource(R.string.payroll_drawer_label), onClickListener =  onPayRollListener),
                BottomSheetSelectItemData(label = stringResource(R.string.btn_goto_payroll), onClickListener =  onGoToListener),
            )

            // Clears idSheet after the payroll sheet finishes hiding and the state reports it not
            // visible.
            val onHidePayRollSheet: () -> Unit = {
                coroutineScope.launch { sheetStatePayRoll.hide() }.invokeOnCompletion {
                    if (!sheetStatePayRoll.isVisible) {
                        idSheet.value = BottomSheetId.NONE
                    }
                }
            }

            BottomSheetSelect(
                title = stringResource(R.string.action_my_payroll),
                items = listItems,
                hideAction = onHidePayRollSheet
            )
        } else if (idSheet.value == BottomSheetId.PAYROLL) {
            // Without instapay there is no menu: payroll action 0 runs straight from composition.
            // Resetting idSheet to NONE right after means the next recomposition skips this block,
            // so the action fires once per request.
            model.payrollListener.invoke(0)
            idSheet.value = BottomSheetId.NONE
        }
    }

    // Bottom Sheet: Benefits and Training
    val sheetStateBenefitsTraining = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The title is the training center label for offices 11683, 11881, 3231, 12970 and 13366.
    // isTrainingEnable below is false for exactly that same set, so the two always move in
    // opposite directions.
    if (idSheet.value == BottomSheetId.BENEFITS_TRAINING) {
        // parent tab title
        val title = if(MyApplication.getOfficeID() == "11683" ||
            MyApplication.getOfficeID() == "11881" ||
            MyApplication.getOfficeID() == "3231" ||
            MyApplication.getOfficeID() == "12970" ||
            MyApplication.getOfficeID() == "13366") {
            stringResource(R.string.action_training_center)
        } else {
            ""
        }

        // benefits
        val onBenefitsListener: () -> Unit = {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title_res_id", R.string.btn_my_benefits)
            var theURL: String?
            if(MyApplication.getOfficeID() == "3231") {
                // Office 3231 always uses the hha_benefits_url resource, whatever the caregiver
                // record holds.
                theURL = activity.resources.getString(R.string.hha_benefits_url)
            } else {
                val caregiver = model.caregiver
                theURL = caregiver?.benefitsURL

                // A null caregiver or null benefitsURL both lead to the benefits_null_url
                // resource, with an error logged first.
                if(theURL == null) {
                    Log.e("HomeActivity", "Benefit URL not found, using default...")
                    theURL = activity.resources.getString(R.string.benefits_null_url)
                }
            }
            intent.putExtra("the_url", theURL)
            intent.putExtra("screen_name", R.string.benefits_name)
            activity.startActivity(intent)
        }

        // support services
        val onSupportServicesListener = {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title_res_id", R.string.btn_support_services)
            var theURL: String?
            if(model.caregiver?.supportURL != null) {
                // The support URL comes from the caregiver when present; a null caregiver or null
                // supportURL logs an error and uses cg_services_url.
                theURL = model.caregiver?.supportURL
            } else {
                Log.e("HomeActivity", "Support URL not found, using default...")
                theURL = activity.resources.getString(R.string.cg_services_url)
            }
            intent.putExtra("the_url", theURL)
            intent.putExtra("screen_name", R.string.support_name)
            activity.startActivity(intent)
        }

        // Training Center
        val onTrainingCenterListener = {
            if (MyApplication.showTrainingDialog()) {
                // While the saved training-dialog flag is true the dialog is shown first, and its
                // OK starts the same intentTraining used in the else branch.
                showTrainingDialog.value = true
            } else {
                activity.startActivity(intentTraining)
            }
        }

        // Training Videos
        val onTrainingVideoListener = {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("title_res_id", R.string.training_title)
            intent.putExtra("the_url", "https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID")
            intent.putExtra("screen_name", R.string.training_title)
            activity.startActivity(intent)
        }

        // The training-videos entry's isDivider value is true except for the five offices that get
        // the training center title.
        val isTrainingEnable = MyApplication.getOfficeID() != "11683" &&
                MyApplication.getOfficeID() != "11881" &&
                MyApplication.getOfficeID() != "3231" &&
                MyApplication.getOfficeID() != "12970" &&
                MyApplication.getOfficeID() != "13366"

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = stringResource(R.string.my_benefits_drawer_label), onClickListener =  onBenefitsListener),
            BottomSheetSelectItemData(label = stringResource(R.string.support_services_drawer_label), onClickListener =  onSupportServicesListener),
            BottomSheetSelectItemData(label = stringResource(R.string.training_center_drawer_label), onClickListener =  onTrainingCenterListener),
            BottomSheetSelectItemData(label = stringResource(R.string.training_videos_drawer_label), onClickListener =  onTrainingVideoListener, isDivider = isTrainingEnable),
        )

        // Although named for the counselor, this lambda hides the benefits and training sheet and
        // resets idSheet to NONE.
        val onHideCounselorSheet: () -> Unit = {
            coroutineScope.launch { sheetStateBenefitsTraining.hide() }.invokeOnCompletion {
                if (!sheetStateBenefitsTraining.isVisible) {
                    idSheet.value = BottomSheetId.NONE
                }
            }
        }

        BottomSheetSelect(
            title = title,
            items = listItems,
            hideAction = onHideCounselorSheet
        )
    }

    // Bottom Sheet: My Timesheets and W4
    val sheetStateMyDocuments = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    if (idSheet.value == BottomSheetId.MY_DOCUMENTS) {
        // parent title
        val title = stringResource(R.string.action_my_documents)
        // The timesheets label switches to the daily reports label for offices 11683, 11881 and
        // 12937.
        var timeSheetsTabName = stringResource(R.string.general_timesheets_label)

        if(MyApplication.getOfficeID() == "11683" ||
            MyApplication.getOfficeID() == "11881" ||
            MyApplication.getOfficeID() == "12937") {
            timeSheetsTabName = stringResource(R.string.general_daily_reports_label)
        }

        // time sheets
        val onTimeSheetsListener = {
            if (caregiver == null) {
                model.cg
            }

            if (caregiver != null) {
                val intent = Intent(activity, PayStubsActivity::class.java)
                intent.putExtra("caregiver_code", caregiver.caregiverCode)
                intent.putExtra("caregiver_id", caregiver.id)
                intent.putExtra("is_from_pay_btn", false)
                activity.startActivity(intent)
            }
        }

        // w4 submit
        val onW4SubmitListener = {
            val cgList = ArrayList<PersonRecord?>()
            cgList.add(caregiver)

            if (caregiver != null)  {
                // The W4 web view receives the caregiver wrapped in a one-element parcelable list
                // under "caregive_data". It is launched only when that caregiver is non-null.
                val caregiverData = Bundle()
                val intent = Intent(activity, WebViewActivityW4::class.java)
                intent.putExtra("the_url", "https://w4-form.example")
                intent.putExtra("title_res_id", R.string.w4_submit_label)
                intent.putExtra("screen_name", R.string.doc_center_name)
                intent.putParcelableArrayListExtra("caregive_data", cgList)
                intent.putExtras(caregiverData)
                activity.startActivity(intent)
            }
        }

        // enable w4 submit
        val isW4SubmitEnable = MyApplication.getOfficeID() != "11683" &&
                MyApplication.getOfficeID() != "11881" &&
                MyApplication.getOfficeID() != "12937"

        // download or view file
        val onDownloadViewListener = {
            if (caregiver != null) {
                // Do Download / View on doc center
                val intent = Intent(activity, WebViewActivity::class.java)
                // The doc center web view gets the caregiver's docURL along with the email, passed
                // as "the_email".
                intent.putExtra("the_url", caregiver.docURL)
                intent.putExtra("title_res_id", R.string.webview_title_doc_center)
                intent.putExtra("screen_name", R.string.doc_center_name)
                intent.putExtra("the_email", caregiver.email)
                activity.startActivity(intent)
            }
        }

        // The doc center entry's isDivider value is false for the three W4 offices plus 12970 and
        // 13366, a superset of the offices excluded by isW4SubmitEnable.
        val isDocCenterEnable = MyApplication.getOfficeID() != "11683" &&
                MyApplication.getOfficeID() != "11881" &&
                MyApplication.getOfficeID() != "12937" &&
                MyApplication.getOfficeID() != "12970" &&
                MyApplication.getOfficeID() != "13366"

        val listItems: List<BottomSheetSelectItemData> = listOf(
            BottomSheetSelectItemData(label = timeSheetsTabName, onClickListener =  onTimeSheetsListener),
            BottomSheetSelectItemData(label = stringResource(R.string.w4_submit_label), onClickListener =  onW4SubmitListener, isDivider = isW4SubmitEnable),
            BottomSheetSelectItemData(label = stringResource(R.string.download_submit_label), onClickListener =  onDownloadViewListener, isDivider = isDocCenterEnable),
        )

        // Returns idSheet to NONE once the documents sheet has finished hiding and is no longer
        // visible.
        val onHideMyDocuments: () -> Unit = {
            coroutineScope.launch { sheetStateMyDocuments.hide() } .invokeOnCompletion {
                if (!sheetStateMyDocuments.isVisible) {
                    idSheet.value = BottomSheetId.NONE
                }
            }
        }

        BottomSheetSelect(
            title = title,
            items = listItems,
            hideAction = onHideMyDocuments
        )
    }

    // Dialog: CDPAP
    val showCDPAPDialog = remember { mutableStateOf(false)}
    val checkedStateCDPAP = remember { mutableStateOf(false)}
    // Same pattern as the doctor dialog: visibility follows idSheet being CDPAP, and on Continue
    // the inverted checkbox is saved and idSheet reset before anything is launched.
    if (idSheet.value == BottomSheetId.CDPAP) {
        // The CDPAP message uses the headlineSmall style, as the doctor dialog does.
        val futura = MaterialTheme.typography.headlineSmall

        DontShowAgainDialog(
            collapseSheet = idSheet,
            openDialog = showCDPAPDialog,
            checkedState = checkedStateCDPAP,
            title = stringResource(R.string.action_cdpap_connect),
            msg = stringResource(R.string.cdpap_dialog_label),
            positiveLabel = stringResource(R.string.btn_continue),
            negativeLabel = stringResource(R.string.btn_cancel),
            msgStyle = futura,
            onClickOk = {
                MyApplication.setShowCDPAPDialogFlag(!checkedStateCDPAP.value)
                showCDPAPDialog.value = false
                idSheet.value = BottomSheetId.NONE

                val onCDPAPListener = {
                    if (caregiver != null) {
                        // The CDPAP connect page opens only for a non-null caregiver, using its
                        // connectUrl; the local lambda is built and invoked immediately.
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("the_url", caregiver.connectUrl)
                        intent.putExtra("title_res_id", R.string.action_cdpap_connect)
                        intent.putExtra("screen_name", R.string.cdpap_connect_name)
                        activity.startActivity(intent)
                    }
                }

                onCDPAPListener.invoke()
            }
        )
    }

    // The drawer sheet holds the header plus DrawerSheetContent, which receives the menu items,
    // logout flag, selection, coroutine scope and drawer state.
    ModalNavigationDrawer(
        drawerContent = {
            ModalDrawerSheet(
                modifier = modifier.background(Color.White),
                drawerContainerColor = Color.White,
                drawerContentColor = Color.White
            ) {
                // The header is given the same HomeViewModel used by the rest of this screen.
                DrawerHeaderContent(model)
                with(DrawerSheetContent(modifier, items, openLogoutDialog, selectedItem, coroutineScope, state)) { invoke() }
            }
        },
        modifier = modifier.padding(bottom = 0.dp),
        drawerState = state
    ) {
        // HomeScreenView gets the same idSheet and logout state objects, so any sheet id it writes
        // selects which of the overlays declared above renders.
        HomeScreenView(openLogoutDialog = openLogoutDialog, sheetId = idSheet)

        // The profile overlay is drawn over the home content; dismissing it clears its flag and
        // restores the Home selection.
        if (showProfile.value) {
            ProfileScreen(onDismiss = {
                showProfile.value = false
                selectedItem.value = items[0]
            })
        }

        // The NewSupport flag is checked in both conditions below, with opposite outcomes, so at
        // most one help screen is composed for a given flag value.
        if (showHelp.value && FeatureFlagsService.isOn(FeatureFlag.NewSupport)) {
            // new support
            HelpScreenNew(onDismiss = {
                showHelp.value = false
                selectedItem.value = items[0]
            })
        }

        if (showHelp.value && !FeatureFlagsService.isOn(FeatureFlag.NewSupport)) {
            // old support
            HelpScreen(onDismiss = {
                showHelp.value = false
                selectedItem.value = items[0]
            })
        }

        // back handler
        if (!showProfile.value && !showHelp.value && !showInfoSelect.value && !openLogoutDialog.value) {
            selectedItem.value = items[0]
        }
    }
}

/**
 * Renders the drawer with default arguments, so it needs a ComponentActivity lifecycle owner and a
 * default-constructed HomeViewModel to be available.
 */
@Preview(showSystemUi = true)
@Composable
fun HomeScreenDrawerViewPreview() {
    DrawerView()
}
