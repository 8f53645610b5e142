/*
 * Builds a support-request screen: it reads patients, spinner, success and error state from
 * HomeViewModel and prepares the patient and reason option lists. It also holds the selection and
 * comment state, and passes all of it to HelpContent inside a scrolling LazyColumn. The chosen
 * reason is resolved twice, once in the device language and once in forced English, and
 * HelpContent receives both. A progress spinner is drawn whenever the model's showSpinner value is
 * true.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.managers.SupportSesLimitManager
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import java.util.Locale

@Composable
fun HelpScreen(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    model: HomeViewModel = viewModel(),
    context: Context = LocalContext.current
)
{
       // These holders come from the model rather than from remember here, so HelpContent and this
       // screen read the same values; showSpinner gates the spinner at the end.
       var showSpinner = model.showSpinner
       var showSuccessDialog = model.showSuccessDialog

    val currentContext = LocalContext.current // Get the current context outside of remember
    val supportSesLim = SupportSesLimitManager(currentContext)
    val showDialog = remember { mutableStateOf(false) }

    // observeAsState turns errorLiveData into Compose state, so each new value posted to the
    // LiveData recomposes this screen.
    val errorState = model.errorLiveData.observeAsState()


        val maxChar = 350

        val openReasonsDropDownMenu = remember { mutableStateOf(false) }
        val openPatientsDropDownMenu = remember { mutableStateOf(false) }


        val commentText = remember { mutableStateOf("") }
        val errorText = remember { mutableStateOf("") }
        // Starts at the full 350 because the comment text starts empty.
        val remainingCharacters = remember { mutableStateOf(maxChar) }


        // The option list puts the "select patient" prompt at index 0 and "all patients" last, so
        // real patients sit between them; two patients give four entries.
        val patients=model.patients

        // Prepare data:
        val patientsList = listOf(stringResource(R.string.select_patient))
            .plus(patients.map { it.fullName })
            .plus(stringResource(R.string.all_patients))

    // Drops both placeholder labels and joins the rest, e.g. "Ann, Bob"; a patient whose full name
    // equals a placeholder label would be dropped too.
    var allPatients =
        patientsList.filter { it != stringResource(R.string.all_patients) && it != stringResource(R.string.select_patient) }
            .joinToString(", ")

    // Both selections are indices into their lists and start at 0, the prompt entry.
    val selectedPatient = remember { mutableStateOf(0) }


    val selectedReason = remember { mutableStateOf(0) }

    // Three office IDs get a five-entry list with daily report in place of clock-in, clock-out and
    // schedule; every other office gets seven entries. Index 0 is the prompt in both lists.
    val reasons= if (MyApplication.officeID != "11683" && MyApplication.officeID != "11881"
        && MyApplication.officeID != "12937")  listOf(
        R.string.select_reason,
        R.string.login,
        R.string.clock_in,
        R.string.clock_out,
        R.string.facial_recognition,
        R.string.schedule_timesheets,
        R.string.other_app_support
    ) else listOf(
        R.string.select_reason,
        R.string.login,
        R.string.daily_report,
        R.string.facial_recognition,
        R.string.other_app_support
    )



    // Translate reasons
        val selectedReasons = reasons.map{ stringResource(id = it)
            }

        // A context built from an English-only Configuration makes getString return the English
        // text for the same resource ID whatever the device language is.
        val englishConfig = Configuration()
        englishConfig.setLocale(Locale.ENGLISH) // Force English locale

        // Create a new context with the English configuration
        val englishContext = currentContext.createConfigurationContext(englishConfig)

        // Get the English reason using the reason ID
        val englishReason = englishContext.resources.getString(reasons[selectedReason.value])


        // Uses the same index as englishReason; the two lists share order, so both values name one
        // reason.
        val selectedReasonChanged = selectedReasons[selectedReason.value]

      LazyColumn(modifier = modifier
          .fillMaxSize()
          .background(colorResource(id = R.color.off_white))

      ) {
          // A single item holds the whole form, so the LazyColumn only serves as a scroll
          // container.
          item{
              HelpContent(modifier,onDismiss,errorState,showDialog,supportSesLim, patients,maxChar,
                  commentText,remainingCharacters,openReasonsDropDownMenu,selectedReasonChanged,
                  selectedReasons,selectedReason,openPatientsDropDownMenu,patientsList,
                  selectedPatient,model,englishReason,allPatients,context,errorText,showSuccessDialog)
          }
      }
    // Emitted after the list; the Box fills the screen and places the spinner bottom-center, 40dp
    // above the edge.
    if(showSpinner.value){
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 40.dp),
            contentAlignment = Alignment.BottomCenter

        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()


            }

        }
    }
    }

/**
 * The preview passes only onDismiss, so the model and context come from the defaults viewModel()
 * and LocalContext.
 */
@Preview
@Composable
fun HelpPage()
{
    HelpScreen(onDismiss = {})

}
