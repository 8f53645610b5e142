/*
 * Builds the editable body of the profile card from MutableState holders owned by the caller. Each
 * field reads and writes those states directly, so the parent sees every edit without callbacks.
 * Typed input, or a place pick arriving through placeAddressState, flows into the "new" states.
 * Those are compared with the "original" states, and the comparison decides whether confirm fields
 * and the Cancel/Submit row are shown. Several branches write state during composition, so hiding
 * a confirm field also empties it. Submit only sets showConfirmationDialog, while Cancel resets
 * the address and the confirm values and then calls onDismiss.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel
import com.calrevo.freedomcareplus.uiCompose.utils.EllipsisVisualTransformation
import com.calrevo.freedomcareplus.uiCompose.utils.PhoneMaskTransformation
import com.calrevo.freedomcareplus.uiCompose.utils.ValidationUtils

/** Card content of the profile screen: name, address, phone and email fields with cancel and submit buttons. */
@Composable
internal fun ColumnScope.ProfileColumnContent(
    modifier: Modifier,
    firstname: MutableState<String>,
    isStatic: Boolean,
    lastname: MutableState<String>,
    placeAddressState: State<String?>,
    isEditable: Boolean,
    singleLine: Int,
    maxAddressCharLimit: Int,
    interactionSource: MutableInteractionSource,
    originalAddress: MutableState<String>,
    addressIsError: MutableState<Boolean>,
    newAddress: MutableState<String>,
    viewModel: HomeViewModel,
    focusManager: FocusManager,
    placeSearchIntent: Intent,
    newApartment: MutableState<String>,
    apartmentIsError: MutableState<Boolean>,
    maxAptCharLimit: Int,
    phoneIsError: MutableState<Boolean>,
    newPhone: MutableState<String>,
    newMobilePhone: MutableState<String>,
    originalPhone: MutableState<String>,
    confirmPhoneIsError: MutableState<Boolean>,
    confirmedPhone: MutableState<String>,
    mobileIsError: MutableState<Boolean>,
    originalMobilePhone: MutableState<String>,
    confirmMobileIsError: MutableState<Boolean>,
    confirmedMobilePhone: MutableState<String>,
    emailIsError: MutableState<Boolean>,
    newEmail: MutableState<String>,
    originalEmail: MutableState<String>,
    maxEmailCharLimit: Int,
    confirmEmailIsError: MutableState<Boolean>,
    confirmedEmail: MutableState<String>,
    showConfirmationDialog: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    // The caller's modifier is used as the base for this column and again for every child field
    // and button, so anything the caller adds to it applies to each of them too.
    val modifierFill = modifier.fillMaxSize()
    // Fields get 15dp horizontal and 10dp vertical padding. The 10dp value also sets the button
    // corner radius and the gap between the buttons.
    val padding = 15.dp
    val padding1 = 10.dp
    Column(
        modifier = modifierFill,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The name fields are enabled by isStatic, not isEditable, so they lock and unlock
        // separately from the address, phone and email fields.
        OutlinedTextField(
            value = firstname.value,
            onValueChange = { firstname.value = it },
            modifier =
                modifier
                    .padding(padding, padding1)
                    .fillMaxWidth(),
            enabled = isStatic,
            label = { Text(text = "First Name") },
        )

        OutlinedTextField(
            value = lastname.value,
            onValueChange = { lastname.value = it },
            modifier =
                modifier
                    .padding(padding, padding1)
                    .fillMaxWidth(),
            enabled = isStatic,
            label = { Text(text = "Last Name") },
        )

        // Address
        Box(
            modifier =
                Modifier
                    .padding(padding, padding1)
                    .fillMaxWidth()
                    .background(color = Color.Transparent)
                    .border(BorderStroke(0.dp, Color.Transparent)),
        ) {
            // Applies a picked place to the new address, or flags the pick as invalid
            val addressText =
                if (placeAddressState.value != null &&
                    placeAddressState.value != "Invalid" &&
                    placeAddressState.value != originalAddress.value.replace(",", "")
                ) {
                    // ProfileScreen copies each new pick into newAddress once, so typed corrections
                    // stay. Every recomposition with a valid picked place clears the address error.
                    // The pick is ignored if it equals the saved address with its commas removed.
                    addressIsError.value = false
                    // The field shows newAddress cut to maxAddressCharLimit without shortening the
                    // stored value. For example, a limit of 50 with a 60-character newAddress
                    // displays the first 50 characters.
                    newAddress.value.take(maxAddressCharLimit)
                } else if (placeAddressState.value == "Invalid") {
                    // While the pick stays "Invalid", this branch runs on every recomposition,
                    // setting the error flag and overwriting newAddress with the localized invalid
                    // message.
                    addressIsError.value = true
                    // The message is built from the shared invalid template filled with the
                    // address label, the same pattern the phone and email warnings use.
                    newAddress.value =
                        stringResource(id = R.string.demographics_validation_invalid_short, stringResource(id = R.string.demographics_address_label))
                    newAddress.value.take(maxAddressCharLimit)
                } else {
                    // With no pick, or a pick equal to the saved address minus commas, the field
                    // displays the saved address cut to the limit.
                    originalAddress.value.take(maxAddressCharLimit)
                }
            // This field lies under the transparent overlay declared next in the same Box. Taps
            // that land on the overlay open the place search instead of reaching the field.
            OutlinedTextField(
                value = addressText,
                onValueChange = {
                    newAddress.value = it
                    addressIsError.value = false
                },
                modifier =
                    modifier
                        .padding(0.dp)
                        .fillMaxWidth(),
                enabled = isEditable,
                label = { Text(text = stringResource(id = R.string.demographics_address_label)) },
                trailingIcon = {
                    if (addressIsError.value) {
                        // The icon has no content description, so accessibility services skip it,
                        // and it is tied only to addressIsError.
                        Icon(imageVector = Icons.Filled.Warning, contentDescription = null)
                    }
                },
                isError = addressIsError.value,
                visualTransformation = EllipsisVisualTransformation(35),
                singleLine = true,
                maxLines = singleLine,
            )
            // Transparent overlay that opens the place search
            Box(
                modifier =
                    Modifier
                        .padding(top = 8.dp)
                        .fillMaxWidth()
                        .height(56.dp)
                        .background(color = Color.Transparent)
                        .border(BorderStroke(padding1, Color.Transparent))
                        .pointerInput(Unit) {
                            // One pass runs per gesture, and requireUnconsumed = false lets the
                            // first touch be seen even if another handler already consumed it.
                            // Focus is therefore dropped from whichever field held it before the
                            // click handler opens the search.
                            awaitEachGesture {
                                awaitFirstDown(requireUnconsumed = false)
                                focusManager.clearFocus()
                            }
                        }
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) {
                            // OpenPlacesSearch returns a function value, and the trailing ()
                            // invokes it on each click.
                            OpenPlacesSearch(viewModel, placeSearchIntent)()
                        },
            ) {}
        }

        // The apartment field appears only when the new address differs from the saved one with
        // commas ignored, is not empty, and the pick is not "Invalid". For example, saved "1 Main
        // St, Town" and new "1 Main St Town" compare equal, so no apartment field is shown.
        if (newAddress.value.replace(",", "") != originalAddress.value.replace(",", "") &&
            newAddress.value.isNotEmpty() &&
            placeAddressState.value != "Invalid"
        ) {
            OutlinedTextField(
                value = newApartment.value,
                onValueChange = {
                    if (it.length <= maxAptCharLimit) {
                        // Input longer than maxAptCharLimit is rejected whole rather than cut, so
                        // with a limit of 10 a 12-character paste leaves the previous value in
                        // place.
                        newApartment.value = it
                        // A successful edit clears the apartment error, so the flag stays set only
                        // until the user types a value within the limit.
                        apartmentIsError.value = false
                    }
                },
                modifier =
                    modifier
                        .padding(padding, padding1)
                        .fillMaxWidth(),
                // Prevents user from changing apartment number if address is not editable
                enabled = isEditable,
                label = {
                    Box(
                        modifier = Modifier
                            .padding(start = 12.dp, end = 12.dp)
                            .fillMaxWidth(),
                    ) {
                        Text(
                            text = stringResource(id = R.string.apartment_address_line),
                            color = colorResource(id = R.color.icon_blue),
                            textAlign = TextAlign.Center,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                },
                isError = apartmentIsError.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                singleLine = true,
                maxLines = singleLine,
            )
        } else {
            // Because this runs during composition whenever the field is hidden, moving the
            // address back to the saved value discards any apartment already entered.
            newApartment.value = ""
        }

        // The phone warning is hidden only when the error flag is false and newPhone has at least
        // 10 digits. An empty phone therefore shows the warning even though the flag was never
        // set.
        if (!phoneIsError.value) {
            if (newPhone.value.filter { it.isDigit() }.length < 10) {
                WarningLabel(
                    text = stringResource(id = R.string.demographics_validation_invalid_short, stringResource(id = R.string.demographics_phone_label)),
                )
            }
        } else {
            // When phoneIsError is set, the same label shows regardless of the digit count.
            WarningLabel(
                text = stringResource(id = R.string.demographics_validation_invalid_short, stringResource(id = R.string.demographics_phone_label)),
            )
        }

        // Only digits are stored, capped at 10, and PhoneMaskTransformation formats them for
        // display. For example, pasting "(555) 123-45678" stores "5551234567" and clears the
        // error. isError also turns on for fewer than 10 characters, even when the flag is false.
        OutlinedTextField(
            value = newPhone.value,
            onValueChange = { input ->
                val digitsOnly = input.filter(Char::isDigit).take(10)

                newPhone.value = digitsOnly

                phoneIsError.value = digitsOnly.length != 10
            },
            modifier =
                modifier
                    .padding(padding, padding1)
                    .fillMaxWidth(),
            enabled = isEditable,
            label = { Text("Phone Number") },
            isError = phoneIsError.value || newPhone.value.length < 10,
            visualTransformation = PhoneMaskTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
            singleLine = true,
            maxLines = singleLine,
        )

        // The confirm field appears only for a full 10-digit number that differs from the saved
        // one. Equality is an exact string match, so the saved value counts as unchanged only if
        // it is stored in the same digits-only form.
        if (newPhone.value.isNotEmpty() &&
            newPhone.value.length == 10 &&
            newPhone.value != originalPhone.value
        ) {
            // This flag is set only by the confirm field's own onValueChange, so a freshly shown,
            // empty confirm field shows no mismatch label.
            if (confirmPhoneIsError.value) {
                WarningLabel(
                    text = stringResource(id = R.string.demographics_validation_match_error_label, stringResource(id = R.string.demographics_phone_label)),
                )
            }
            // The match is checked against newPhone on each keystroke in this field. If newPhone
            // changes later, the flag stays as it was until this field is edited again.
            OutlinedTextField(
                value = confirmedPhone.value,
                onValueChange = { input ->
                    val digitsOnly = input.filter(Char::isDigit).take(10)
                    confirmedPhone.value = digitsOnly

                    confirmPhoneIsError.value = digitsOnly != newPhone.value
                },
                modifier =
                    modifier
                        .padding(padding, padding1)
                        .fillMaxWidth(),
                enabled = isEditable,
                label = { Text("Confirm Phone Number") },
                trailingIcon = {
                    if (confirmedPhone.value.isNotEmpty() && confirmedPhone.value == newPhone.value) {
                        // The check icon uses a live comparison instead of the flag, so it tracks
                        // newPhone even while the stored flag lags behind.
                        Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null)
                    }
                },
                isError = confirmPhoneIsError.value,
                visualTransformation = PhoneMaskTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                singleLine = true,
                maxLines = singleLine,
            )
        } else {
            // Removing one digit from a confirmed number hides this field and empties it, so the
            // user must type the confirmation again.
            confirmedPhone.value = ""
        }

        // The mobile warning follows the same rule as the phone warning: it is hidden only when
        // the flag is false and at least 10 digits are present.
        if (!mobileIsError.value) {
            if (newMobilePhone.value.filter { it.isDigit() }.length < 10) {
                WarningLabel(
                    text = stringResource(id = R.string.demographics_validation_invalid_short, stringResource(id = R.string.demographics_mobile_phone_label)),
                )
            }
        } else {
            // The flag set by the mobile field's onValueChange (length not 10) forces the warning
            // on.
            WarningLabel(
                text = stringResource(id = R.string.demographics_validation_invalid_short, stringResource(id = R.string.demographics_mobile_phone_label)),
            )
        }

        // Mobile phone
        OutlinedTextField(
            value = newMobilePhone.value,
            onValueChange = { input ->
                val digitsOnly = input.filter(Char::isDigit).take(10)

                newMobilePhone.value = digitsOnly

                mobileIsError.value = digitsOnly.length != 10
            },
            modifier =
                modifier
                    .padding(padding, padding1)
                    .fillMaxWidth(),
            enabled = isEditable,
            label = { Text("Mobile Phone Number") },
            isError = mobileIsError.value || newMobilePhone.value.length < 10,
            visualTransformation = PhoneMaskTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
            singleLine = true,
            maxLines = singleLine,
        )

        // Confirm Mobile Phone
        if (newMobilePhone.value.isNotEmpty() &&
            newMobilePhone.value.length == 10 &&
            newMobilePhone.value != originalMobilePhone.value
        ) {
            // As with the phone, only edits in the confirm mobile field set this flag.
            if (confirmMobileIsError.value) {
                WarningLabel(
                    text = stringResource(id = R.string.demographics_validation_match_error_label, stringResource(id = R.string.demographics_mobile_phone_label)),
                )
            }
            // The same digits-only, 10-character rule applies as in the mobile field. The mismatch
            // is recomputed only when this field changes.
            OutlinedTextField(
                value = confirmedMobilePhone.value,
                onValueChange = { input ->
                    val digitsOnly = input.filter(Char::isDigit).take(10)
                    confirmedMobilePhone.value = digitsOnly

                    confirmMobileIsError.value = digitsOnly != newMobilePhone.value
                },
                modifier =
                    modifier
                        .padding(padding, padding1)
                        .fillMaxWidth(),
                enabled = isEditable,
                label = { Text("Confirm Mobile Phone Number") },
                trailingIcon = {
                    if (confirmedMobilePhone.value.isNotEmpty() && confirmedMobilePhone.value == newMobilePhone.value) {
                        // The icon compares the live values, independent of confirmMobileIsError.
                        Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null)
                    }
                },
                isError = confirmMobileIsError.value,
                visualTransformation = PhoneMaskTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                singleLine = true,
                maxLines = singleLine,
            )
        } else {
            // This clears the confirmed mobile number during composition whenever the confirm
            // field is hidden, for example after the mobile number is shortened or set back to the
            // saved value.
            confirmedMobilePhone.value = ""
        }

        // An empty email is never flagged, because the field's onValueChange treats empty input as
        // not in error.
        if (emailIsError.value) {
            WarningLabel(
                text = stringResource(id = R.string.demographics_validation_invalid_short, stringResource(id = R.string.demographics_email_label)),
            )
        }

        // Input over maxEmailCharLimit is dropped whole, keeping the previous value. The IME
        // action is Next only while the email differs from the saved one, which is when a confirm
        // field may follow.
        OutlinedTextField(
            value = newEmail.value,
            onValueChange = {
                if (it.length <= maxEmailCharLimit) {
                    // The length limit is checked on the untrimmed input, while validation runs on
                    // the stored value, which is trimmed.
                    newEmail.value = it.trim()

                    // Validates and sets if field is in error or not
                    emailIsError.value = newEmail.value.isNotEmpty() && !ValidationUtils.isValidEmail(newEmail.value)
                }
            },
            modifier =
                modifier
                    .padding(padding, padding1)
                    .fillMaxWidth(),
            enabled = isEditable,
            label = { Text(text = stringResource(id = R.string.demographics_email_label)) },
            trailingIcon = {
                if (ValidationUtils.isValidEmail(newEmail.value)) {
                    // The check icon depends only on the format check, not on emailIsError, so it
                    // can show even for an unchanged saved email.
                    Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null)
                }
            },
            isError = emailIsError.value,
            keyboardOptions =
                KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = if (newEmail.value != originalEmail.value) ImeAction.Next else ImeAction.Done,
                ),
            keyboardActions =
                KeyboardActions(
                    onNext = {
                        if (newEmail.value != originalEmail.value) {
                            // This moves down to the confirm field when it is shown. If the
                            // changed email is invalid, the confirm field is hidden and focus goes
                            // to whatever focusable element follows.
                            focusManager.moveFocus(FocusDirection.Down)
                        } else {
                            // The IME action is Done when the email is unchanged, so this branch
                            // runs only if Next fires while the value equals the saved one.
                            focusManager.clearFocus()
                        }
                    },
                    onDone = { focusManager.clearFocus() },
                ),
            singleLine = true,
            maxLines = singleLine,
        )

        // Confirm Email
        if (newEmail.value.isNotEmpty() &&
            ValidationUtils.isValidEmail(newEmail.value) &&
            newEmail.value != originalEmail.value
        ) {
            // The mismatch label depends on the flag set by the confirm field below, not on a live
            // comparison.
            if (confirmEmailIsError.value) {
                WarningLabel(
                    text = stringResource(id = R.string.demographics_validation_match_error_label, stringResource(id = R.string.demographics_email_label)),
                )
            }
            OutlinedTextField(
                value = confirmedEmail.value,
                onValueChange = {
                    val nextValue = it.take(maxEmailCharLimit)
                    confirmedEmail.value = nextValue

                    confirmEmailIsError.value =
                        nextValue.isNotEmpty() &&
                        (
                            !ValidationUtils.isValidEmail(nextValue) ||
                                nextValue != newEmail.value
                        )
                },
                modifier =
                    modifier
                        .padding(padding, padding1)
                        .fillMaxWidth(),
                enabled = isEditable,
                label = { Text(stringResource(id = R.string.demographics_email_confirm_label)) },
                trailingIcon = {
                    if (confirmedEmail.value.isNotEmpty() && confirmedEmail.value == newEmail.value) {
                        // The icon appears only for an exact, non-empty match with the live
                        // newEmail.
                        Icon(imageVector = Icons.Filled.CheckCircle, contentDescription = null)
                    }
                },
                isError = confirmEmailIsError.value,
                keyboardOptions =
                    KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions =
                    KeyboardActions(
                        onDone = { focusManager.clearFocus() },
                    ),
                singleLine = true,
                maxLines = singleLine,
            )
        } else {
            // This empties the confirmed email during composition whenever the email is empty,
            // invalid or back to the saved value.
            confirmedEmail.value = ""
        }

        // Buttons appear once any contact detail differs from the saved one
        if (newAddress.value != originalAddress.value && newAddress.value.isNotEmpty() ||
            newPhone.value.isNotEmpty() && newPhone.value != originalPhone.value ||
            newMobilePhone.value.isNotEmpty() && newMobilePhone.value != originalMobilePhone.value ||
            newEmail.value.isNotEmpty() && newEmail.value != originalEmail.value
        ) {
            // Since && binds tighter than ||, each line is one separate condition. The address
            // check keeps commas, unlike the apartment check, so a pick that differs only by
            // commas still shows the buttons. An "Invalid" pick also shows them, because
            // newAddress then holds the error message.
            Row(
                modifier =
                    modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel restores only the address and the three confirm values. newPhone,
                // newMobilePhone, newEmail and the apartment are left as they are here, and
                // onDismiss is called last.
                Button(
                    onClick = {
                        newAddress.value = originalAddress.value.take(maxAddressCharLimit)
                        confirmedPhone.value = ""
                        confirmedMobilePhone.value = ""
                        confirmedEmail.value = ""
                        onDismiss()
                    },
                    modifier = modifier.weight(1f),
                    shape = RoundedCornerShape(padding1),
                    colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.button_red)),
                ) {
                    Text(text = "Cancel")
                }
                // Both buttons carry weight 1f, so they split the row equally around this 10dp
                // gap.
                Spacer(modifier = modifier.width(padding1))
                // A null value from getAllowSubmit() counts as false, which disables the button.
                // Clicking only raises showConfirmationDialog and sends nothing from here.
                Button(
                    onClick = { showConfirmationDialog.value = true },
                    modifier = modifier.weight(1f),
                    enabled = viewModel.getAllowSubmit().value ?: false,
                    shape = RoundedCornerShape(padding1),
                    colors = ButtonDefaults.buttonColors(containerColor = colorResource(id = R.color.action_blue)),
                ) {
                    Text(text = "Submit")
                }
            }
        }
    }
}
