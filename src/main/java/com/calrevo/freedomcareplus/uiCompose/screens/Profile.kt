/*
 * Renders the caregiver profile editing screen backed by HomeViewModel. It normalizes the record
 * in model.cg, then seeds remembered MutableState holders with each stored value and an editable
 * copy of it. These holders go to ProfileItemContent, the list's only rendered item, while this
 * composable recomputes the error flags and the model's allowSubmit on every recomposition. OK
 * leads to a confirmation dialog that calls submitProfileChanges. The model's spinner, error and
 * success outputs then choose what shows next; on success the edited values become the new stored
 * values and are passed to updateCgInfo before the screen is dismissed.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.components.SimpleDialog
import com.calrevo.freedomcareplus.uiCompose.components.ShowErrorAlertDialog
import com.calrevo.freedomcareplus.uiCompose.data.ProfileData
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import java.io.File
import com.calrevo.freedomcareplus.R

@Composable
fun ProfileScreen(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
    model: HomeViewModel = viewModel()
) {
    val myContext = LocalContext.current
    val myFocusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // showSpinner and showSuccessDialog are read as Compose State, while errorLiveData,
    // badgeBitmap and cgSignatureData are LiveData observed below, so changes in any of them
    // recompose this screen.
    val isLoading by model.showSpinner
    val saveSuccessDialog by model.showSuccessDialog
    // Separate holder for the success dialog, because SimpleDialog takes a MutableState as
    // openDialog; it is overwritten from saveSuccessDialog on each recomposition further down.
    val showSuccessDialogState = remember { mutableStateOf(false) }
    // Holds the localized text of the error dialog, chosen from the prefix of dialogContent.
    var errorMsg by remember { mutableStateOf("") }
    val dialogContent by model.errorLiveData.observeAsState()

    //---CG original data
    var cg: PersonRecord? = model.cg
    // The normalization runs on every recomposition, not just once; for example "+15551234567"
    // becomes "5551234567", "+447700900123" becomes "447700900123", and a number without "+" is
    // left unchanged.
    if (cg != null) {
        // A null lastName becomes "", so the name line and lastnameState never hold the text
        // "null".
        if (cg.lastName == null) {
            cg.lastName = ""
        }
        // A null phone stays null here and becomes "" only when oPhoneState is seeded from it
        // below.
        cg.phone = cg.phone?.let {
            if (it.startsWith("+1"))
                it.removePrefix("+1")
            else if (it.startsWith("+"))
                it.removePrefix("+")
            else
                it
        }
        cg.mobilePhone = cg.mobilePhone?.let {
            if (it.startsWith("+1"))
                it.removePrefix("+1")
            else if (it.startsWith("+"))
                it.removePrefix("+")
            else
                it
        }
    }
    // remember keeps only the value computed in the first composition, so later changes to cg do
    // not reach these states while the screen stays in composition.
    var oFirstname by remember {
        mutableStateOf(cg?.firstName ?: "")
    }
    // The fields' states are kept as such too: ProfileItemContent, the list's item, shares them
    val firstnameState = remember { mutableStateOf(oFirstname) }
    // firstnameState starts from oFirstname, but after that the two are separate, so edits to
    // firstname do not change oFirstname.
    var firstname by firstnameState
    var oLastname by remember {
        mutableStateOf(cg?.lastName ?: "")
    }
    val lastnameState = remember { mutableStateOf(oLastname) }
    var lastname by lastnameState
    // Each address, phone, mobile phone and email value has two holders: one keeps the value
    // loaded from the record and is used for comparison, the other is the text being edited and
    // starts with the same value, so nothing counts as changed until the user edits it.
    val oAddressState = remember { mutableStateOf(cg?.address ?: "") }
    var oAddress by oAddressState
    val nAddressState = remember { mutableStateOf(oAddress) }
    var nAddress by nAddressState
    // The initial false values of these error flags do not last, because the validation block
    // below reassigns each flag on every recomposition.
    val isEAddressState = remember { mutableStateOf(false) }
    var isEAddress by isEAddressState
    // Apartment and the three confirmation fields always start empty, because the record does not
    // supply them.
    val apartmentState = remember { mutableStateOf("") }
    var apartment by apartmentState
    val isEApartmentState = remember { mutableStateOf(false) }
    var isEApartment by isEApartmentState
    val confirmPhoneState = remember { mutableStateOf("") }
    var confirmPhone by confirmPhoneState
    val isEConfirmPhoneState = remember { mutableStateOf(false) }
    var isEConfirmPhone by isEConfirmPhoneState
    val oPhoneState = remember { mutableStateOf(cg?.phone ?: "") }
    var oPhone by oPhoneState
    val nPhoneState = remember { mutableStateOf(oPhone) }
    var nPhone by nPhoneState
    val isEPhoneState = remember { mutableStateOf(false) }
    var isEPhone by isEPhoneState
    val confirmMobilePhoneState = remember { mutableStateOf("") }
    var confirmMobilePhone by confirmMobilePhoneState
    val isEConfirmMobilePhoneState = remember { mutableStateOf(false) }
    var isEConfirmMobilePhone by isEConfirmMobilePhoneState
    val oMobilePhoneState = remember { mutableStateOf(cg?.mobilePhone ?: "") }
    var oMobilePhone by oMobilePhoneState
    val nMobilePhoneState = remember { mutableStateOf(oMobilePhone) }
    var nMobilePhone by nMobilePhoneState
    val isEMobilePhoneState = remember { mutableStateOf(false) }
    var isEMobilePhone by isEMobilePhoneState
    val confirmEmailState = remember { mutableStateOf("") }
    var confirmEmail by confirmEmailState
    val isEConfirmEmailState = remember { mutableStateOf(false) }
    var isEConfirmEmail by isEConfirmEmailState
    val oEmailState = remember { mutableStateOf(cg?.email ?: "") }
    var oEmail by oEmailState
    val nEmailState = remember { mutableStateOf(oEmail) }
    var nEmail by nEmailState
    val isEEmailState = remember { mutableStateOf(false) }
    var isEEmail by isEEmailState
    // Set to true by the OK button; while true, the confirmation SimpleDialog further down is
    // composed.
    val showConfirmationDialog = remember { mutableStateOf(false) }


    val badgeBitmap by model.badgeBitmap.observeAsState()

    val cgSignatureData by model.cgSignatureData.observeAsState()

    // Filled only by the LaunchedEffect below; it stays null when no signature file exists or
    // BitmapFactory cannot decode the file.
    val signatureBitmap = remember { mutableStateOf<Bitmap?>(null) }

    // For a record with id 42 this gives "caregiver_signature_42.png"; if there is no record or no
    // id, the name is "caregiver_signature_null.png".
    val filename = "caregiver_signature_" +
                    (cg?.id?.toString() ?: "null")+".png"

    // Reload the stored signature whenever new signature data is emitted
    LaunchedEffect(key1 = cgSignatureData) {
        // The file is looked up in the app's private filesDir under the per-caregiver name built
        // above.
        val file = File(myContext.filesDir, filename)

        if (file.exists()) {
            val signatureBitmapStream = BitmapFactory.decodeFile(file.absolutePath)
            signatureBitmap.value = signatureBitmapStream
            // After a file is loaded, the signature data in the model is cleared; the bitmap
            // itself stays in the remembered signatureBitmap.
            model.setSignatureData(null)
        } else {
            signatureBitmap.value = null
        }
    }



    // Address picked through the Places autocomplete
    val placeAddressState = model.getPlacesAddressLiveData().observeAsState()

    // Each time the LiveData emits a new address, it is written into nAddress once. A new emission
    // replaces both typed text and the placesLauncher result.
    LaunchedEffect(placeAddressState.value) {
        // A null emission is ignored, so nAddress keeps whatever was typed or picked before.
        placeAddressState.value?.let {
            nAddress = it
        }
    }

    // Fields to specify which types of place data to return after the user has made a selection.
    val fields =
        listOf(Place.Field.ADDRESS_COMPONENTS,Place.Field.ID,Place.Field.NAME)

    // Intent for the autocomplete overlay
    val intent = Autocomplete.IntentBuilder(
        AutocompleteActivityMode.OVERLAY, fields
    ).setCountries(listOf("US"))
        .setTypesFilter(listOf("address"))
        .build(myContext)


    // One interaction source is remembered across recompositions and shared with
    // ProfileItemContent's address field.
    val mutableInteractionSource = remember { MutableInteractionSource() }

    // Validation of the entered values
    isEAddress = placeAddressState.value?.isEmpty() == true
    isEApartment = ValidationUtils.containsInvalidCharacters(apartment)
    // && binds tighter than ||, so this means "invalid characters, or both numbers empty"; an
    // empty phone alone is accepted when nMobilePhone has a value.
    isEPhone = ValidationUtils.containsInvalidCharacters(nPhone) || nPhone.isEmpty() && nMobilePhone.isEmpty()
    // Unlike the mobile and email checks, an empty phone confirmation counts as an error; the
    // submit rule below skips it when nPhone is empty or unchanged.
    isEConfirmPhone = confirmPhone != nPhone ||
            ValidationUtils.containsInvalidCharacters(confirmPhone) ||
            confirmPhone.isEmpty()
    isEMobilePhone = ValidationUtils.containsInvalidCharacters(nMobilePhone)
    // True when the confirmation differs from nMobilePhone or has invalid characters; an empty
    // confirmation is accepted only when nMobilePhone is also empty.
    isEConfirmMobilePhone = !(confirmMobilePhone == nMobilePhone &&
            !ValidationUtils.containsInvalidCharacters(confirmMobilePhone))
    // Whether ValidationUtils.isValidEmail accepts an empty string decides if a cleared email
    // field is flagged here.
    isEEmail = !(!ValidationUtils.containsInvalidCharacters(nEmail) && ValidationUtils.isValidEmail(nEmail))
    // True unless the confirmation matches nEmail exactly, is non-empty, has no invalid characters
    // and passes the email check.
    isEConfirmEmail = !(confirmEmail == nEmail &&
            confirmEmail.isNotEmpty() &&
            !ValidationUtils.containsInvalidCharacters(confirmEmail) &&
            ValidationUtils.isValidEmail(confirmEmail))

    // A changed value must also be confirmed before it can be submitted
    model.setAllowSubmit(
        !isEAddress && !isEApartment && !isEPhone &&
                (nPhone.isEmpty() || nPhone == oPhone || !isEConfirmPhone) &&
                !isEMobilePhone &&
                (nMobilePhone.isEmpty() || nMobilePhone == oMobilePhone || !isEConfirmMobilePhone) &&
                !isEEmail &&
                (nEmail.isEmpty() || nEmail == oEmail || !isEConfirmEmail)
    )

    // Field settings for the form
    val isStatic = false
    // These settings are passed to ProfileItemContent; singleLine is an Int and is compared with 1
    // wherever a Boolean is needed.
    val isEditable = true
    val singleLine = 1
    // Maximum lengths in characters for the address, apartment and email values.
    val maxAddressCharLimit = 220
    val maxAptCharLimit = 30
    val maxEmailCharLimit = 320

    // Main content box
    Box(
        modifier = Modifier
            .padding(0.dp)
            .fillMaxSize()
            .background(colorResource(id = R.color.off_white))
    ) {
        // pointerInput(Unit) installs the tap detector once; a tap anywhere on the list hides the
        // soft keyboard but does not clear focus.
        LazyColumn(modifier = modifier
            .fillMaxSize()
            .background(colorResource(id = R.color.off_white))
            .pointerInput(Unit) {
                detectTapGestures {
                    keyboardController?.hide()
                }
            })
        {
            // The first, leaner profile item, kept as it was: the list shows ProfileItemContent, the fuller one
            // (ID badge header, signature button, the same fields)
            val leanProfileItem: @Composable LazyItemScope.() -> Unit = {
                val placesLauncher = rememberLauncherForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    val data = result.data
                    if (result.resultCode == Activity.RESULT_OK && data != null) {
                        Autocomplete.getPlaceFromIntent(data).name?.let { nAddress = it }
                    }
                }

                Column(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        TextButton(onClick = {
                            myFocusManager.clearFocus()
                            keyboardController?.hide()
                            onDismiss()
                        }) {
                            Text(text = stringResource(id = R.string.btn_cancel))
                        }
                    }

                    badgeBitmap?.let {
                        Image(
                            bitmap = it.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    Text(
                        text = "$firstname $lastname".trim(),
                        fontSize = 20.sp,
                        modifier = Modifier.padding(vertical = 8.dp)
                    )

                    //============ Address ==================
                    OutlinedTextField(
                        value = nAddress,
                        onValueChange = { if (it.length <= maxAddressCharLimit) nAddress = it },
                        label = { Text(text = "Address") },
                        placeholder = { Text(text = oAddress) },
                        readOnly = isStatic,
                        enabled = isEditable,
                        singleLine = singleLine == 1,
                        isError = isEAddress,
                        interactionSource = mutableInteractionSource,
                        trailingIcon = {
                            IconButton(onClick = OpenPlacesSearch(model, intent)) {
                                Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (isEAddress) {
                        WarningLabel()
                    }

                    OutlinedTextField(
                        value = apartment,
                        onValueChange = { if (it.length <= maxAptCharLimit) apartment = it },
                        label = { Text(text = "Apt/Suite") },
                        readOnly = isStatic,
                        enabled = isEditable,
                        singleLine = singleLine == 1,
                        isError = isEApartment,
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (isEApartment) {
                        WarningLabel()
                    }

                    //============ Phone ==================
                    OutlinedTextField(
                        value = nPhone,
                        onValueChange = { nPhone = it },
                        label = { Text(text = stringResource(id = R.string.demographics_phone_label)) },
                        readOnly = isStatic,
                        enabled = isEditable,
                        singleLine = singleLine == 1,
                        isError = isEPhone,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (isEPhone) {
                        WarningLabel()
                    }
                    if (nPhone.isNotEmpty() && nPhone != oPhone) {
                        OutlinedTextField(
                            value = confirmPhone,
                            onValueChange = { confirmPhone = it },
                            label = { Text(text = "Confirm Phone") },
                            singleLine = singleLine == 1,
                            isError = isEConfirmPhone,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            modifier = Modifier.fillMaxWidth()
                        )
                        if (isEConfirmPhone) {
                            WarningLabel()
                        }
                    }

                    //============ Mobile phone ==================
                    OutlinedTextField(
                        value = nMobilePhone,
                        onValueChange = { nMobilePhone = it },
                        label = { Text(text = "Mobile Phone") },
                        readOnly = isStatic,
                        enabled = isEditable,
                        singleLine = singleLine == 1,
                        isError = isEMobilePhone,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (isEMobilePhone) {
                        WarningLabel()
                    }
                    if (nMobilePhone.isNotEmpty() && nMobilePhone != oMobilePhone) {
                        OutlinedTextField(
                            value = confirmMobilePhone,
                            onValueChange = { confirmMobilePhone = it },
                            label = { Text(text = "Confirm Mobile Phone") },
                            singleLine = singleLine == 1,
                            isError = isEConfirmMobilePhone,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            modifier = Modifier.fillMaxWidth()
                        )
                        if (isEConfirmMobilePhone) {
                            WarningLabel()
                        }
                    }

                    //============ Email ==================
                    OutlinedTextField(
                        value = nEmail,
                        onValueChange = { if (it.length <= maxEmailCharLimit) nEmail = it },
                        label = { Text(text = stringResource(id = R.string.demographics_email_label)) },
                        readOnly = isStatic,
                        enabled = isEditable,
                        singleLine = singleLine == 1,
                        isError = isEEmail,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        modifier = Modifier.fillMaxWidth()
                    )
                    if (isEEmail) {
                        WarningLabel()
                    }
                    if (nEmail.isNotEmpty() && nEmail != oEmail) {
                        OutlinedTextField(
                            value = confirmEmail,
                            onValueChange = { if (it.length <= maxEmailCharLimit) confirmEmail = it },
                            label = { Text(text = "Confirm Email") },
                            singleLine = singleLine == 1,
                            isError = isEConfirmEmail,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                            modifier = Modifier.fillMaxWidth()
                        )
                        if (isEConfirmEmail) {
                            WarningLabel()
                        }
                    }

                    signatureBitmap.value?.let {
                        Image(
                            bitmap = it.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 16.dp)
                        )
                    }

                    // OK only opens the confirmation dialog, and only while allowSubmit holds.
                    // Submission happens in that dialog's onConfirm.
                    Button(
                        onClick = {
                            myFocusManager.clearFocus()
                            keyboardController?.hide()
                            showConfirmationDialog.value = true
                        },
                        enabled = model.getAllowSubmit().value ?: false,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp)
                    ) {
                        Text(text = stringResource(id = R.string.btn_ok))
                    }
                }

            }
            // The list has this single item.
            item {
                // ProfileItemContent receives the remembered MutableState objects themselves, so
                // its edits write into the same holders that the validation and dialogs here read.
                // A missing record is replaced by a default PersonRecord(), and the result is
                // drawn into the LazyItemScope through Content(this).
                ProfileItemContent(
                    modifier, myFocusManager, keyboardController, signatureBitmap, onDismiss, model, cg ?: PersonRecord(),
                    model.badgeBitmap.observeAsState(), firstnameState, isStatic, lastnameState, placeAddressState,
                    isEditable, singleLine, maxAddressCharLimit, mutableInteractionSource, oAddressState, isEAddressState,
                    nAddressState, intent, apartmentState, isEApartmentState, maxAptCharLimit, isEPhoneState, nPhoneState,
                    nMobilePhoneState, oPhoneState, isEConfirmPhoneState, confirmPhoneState, isEMobilePhoneState,
                    oMobilePhoneState, isEConfirmMobilePhoneState, confirmMobilePhoneState, isEEmailState, nEmailState,
                    oEmailState, maxEmailCharLimit, isEConfirmEmailState, confirmEmailState, showConfirmationDialog
                ).Content(this)
            }


        }

        // While an error message is present, every recomposition clears the three confirmation
        // fields and puts the stored address back into nAddress, so the user has to confirm
        // changed values again after an error.
        if (dialogContent != null) {
            confirmPhone = ""
            confirmMobilePhone = ""
            confirmEmail = ""
            nAddress = oAddress


            // The dialog text is chosen from the message prefix. For example, "Phone rejected"
            // shows the invalid-field label with the phone label. Any message with an unmatched
            // prefix, such as "timeout", shows the error label followed by the raw text "timeout".
            if (dialogContent!!.startsWith("Failure")){
                errorMsg = stringResource(id = R.string.send_failed)
            } else if (dialogContent!!.startsWith("Email")) {
                errorMsg = stringResource(id = R.string.demographics_validation_invalid_error_label,
                    stringResource(id = R.string.demographics_email_label))

            } else if (dialogContent!!.startsWith("Phone")) {
                errorMsg = stringResource(id = R.string.demographics_validation_invalid_error_label,
                    stringResource(id = R.string.demographics_phone_label))
            } else if (dialogContent!!.startsWith("Exception")) {
                errorMsg = stringResource(id = R.string.demographics_something_error_label)
            }else {
                errorMsg = stringResource(id = R.string.error_label) + dialogContent!!
            }

            // The dialog stays composed while dialogContent is non-null; dismissing it calls
            // resetErrorState on the model.
            ShowErrorAlertDialog(message =errorMsg, onDismiss = {
                model.resetErrorState();
            })

        }


        //--- Success with modal dialog
        showSuccessDialogState.value = saveSuccessDialog
        if (saveSuccessDialog) {

            // The apartment is inserted after the first comma-separated part of the new address.
            // For example, "12 Main St, Springfield, IL" with "Apt 4" becomes "12 Main St Apt 4,
            // Springfield, IL". An address without a comma simply gets the apartment appended.
            if(apartment.isNotEmpty() && nAddress.isNotEmpty()){
                //--- insert apartment/suite after the street part of the new address
                val parts = nAddress.split(",")
                val streetNumber = parts[0]
                val updatedStreetNumber = "$streetNumber $apartment"
                oAddress =
                    parts.toMutableList().apply { set(0, updatedStreetNumber) }
                        .joinToString(",")
                        .trim()
            } else {
                // An empty edited value keeps the stored one; the same rule applies to phone,
                // mobile phone and email below.
                oAddress = nAddress.ifEmpty { oAddress }
            }
            oPhone = nPhone.ifEmpty { oPhone }
            oMobilePhone = nMobilePhone.ifEmpty { oMobilePhone }
            oEmail = nEmail.ifEmpty { oEmail }

            // When OK is pressed, the promoted values go to updateCgInfo, the edited fields are
            // cleared, resetAddressData receives the new address, and the screen is dismissed.
            // resetSuccessDialog runs first, so this block does not run again.
            SimpleDialog(
                openDialog = showSuccessDialogState,
                title = stringResource(id = R.string.demographics_success_title),
                msg = stringResource(id = R.string.demographics_success_label),
                positiveLabel = stringResource(id = R.string.btn_ok),
                negativeLabel = "",
                onClickOk = {
                    showSuccessDialogState.value = false
                    model.resetSuccessDialog()
                    model.updateCgInfo(oAddress,oPhone,oMobilePhone,oEmail)
                    nAddress = ""
                    nPhone = ""
                    nMobilePhone = ""
                    nEmail = ""
                    model.resetAddressData(oAddress)
                    onDismiss();
                }
            )

        }

        //============ Confirm ==================
        if(showConfirmationDialog.value){
            // Only Yes submits the changes. Phone numbers lose every non-digit, so "(555)
            // 123-4567" is sent as "5551234567", while the email, apartment and address are sent
            // as entered.
            SimpleDialog(
                openDialog = showConfirmationDialog,
                title = stringResource(id = R.string.demographics_confirm_changes_title),
                msg = stringResource(id = R.string.demographics_confirm_changes_label),
                positiveLabel = stringResource(id = R.string.btnYes),
                negativeLabel = stringResource(id = R.string.btn_cancel),
                onClickOk = {
                    showConfirmationDialog.value = false
                    //--- remove all characters, except digits
                    val phoneDigits = nPhone.filter { it.isDigit() }
                    val mobilePhoneDigits = nMobilePhone.filter { it.isDigit() }
                    model.submitProfileChanges(ProfileData(phoneDigits, mobilePhoneDigits, nEmail, apartment, nAddress))
                }
            )
        }

        // Show loading spinner if isLoading is true
        if (isLoading == true) {
            // The spinner is composed last in the outer Box, so it is drawn on top of the list and
            // any dialog content in that Box; its center is moved up by the 40dp bottom padding.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 40.dp),
                contentAlignment = Alignment.Center
            ) {
                //-- Column to hold the CircularProgressIndicator
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                CircularProgressIndicator()
                }

            }
        }
    }

}

/**
 * Small gray hint shown under an invalid field. Its default text is the error_title string,
 * indented 15dp so that it lines up under the field.
 */
@Composable
fun WarningLabel(
    modifier: Modifier = Modifier,
    text: String = stringResource(id = R.string.error_title),
) {
    Text(
        text = text,
        modifier = modifier.
            padding(
                start = 15.dp,
                top = 5.dp,
            ),

        color = Color.Gray,
        fontSize = 12.sp,
    )
}

/**
 * Preview only: it creates a HomeViewModel directly instead of through viewModel(), and its
 * dismiss callback does nothing.
 */
@Preview(showBackground = true)
@Composable
fun ProfilePage() {
    // Provide a no-op dismiss callback to satisfy the required "onDismiss" parameter
    ProfileScreen(onDismiss = {}, model = HomeViewModel())
}
