/*
 * Builds the scrollable profile screen item from caller-owned Compose state: a header card, an
 * optional signature button, an editable detail card and a back button. All screen state comes in
 * through the constructor, and most of it is forwarded unchanged to ProfileColumnContent. Reading
 * the state's value during composition means edits made inside that card recompose this layout,
 * which can hide or show the back button. Taps on the header card and the signature button are
 * routed to HomeViewModel. A tap on empty background clears focus and hides the keyboard.
 */
package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.database.PersonRecord
import com.calrevo.freedomcareplus.uiCompose.screens.homeScreen.HomeViewModel

/**
 * Wraps a long list of parameters so that Content can be called from a LazyColumn item. The class
 * holds state objects, not snapshots of their values, so every read of a value in Content sees the
 * current contents. None of the fields are copied or reset here.
 */
internal class ProfileItemContent(
    private val modifier: Modifier,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
    private val signatureImage: MutableState<Bitmap?>,
    private val onDismiss: () -> Unit,
    private val viewModel: HomeViewModel,
    private val caregiver: PersonRecord,
    private val bitmapState: State<Bitmap?>,
    private val firstname: MutableState<String>,
    private val isStatic: Boolean,
    private val lastname: MutableState<String>,
    private val placeAddressState: State<String?>,
    private val isEditable: Boolean,
    private val singleLine: Int,
    private val maxAddressCharLimit: Int,
    private val interactionSource: MutableInteractionSource,
    private val originalAddress: MutableState<String>,
    private val addressIsError: MutableState<Boolean>,
    private val newAddress: MutableState<String>,
    private val placeSearchIntent: Intent,
    private val newApartment: MutableState<String>,
    private val apartmentIsError: MutableState<Boolean>,
    private val maxAptCharLimit: Int,
    private val phoneIsError: MutableState<Boolean>,
    private val newPhone: MutableState<String>,
    private val newMobilePhone: MutableState<String>,
    private val originalPhone: MutableState<String>,
    private val confirmPhoneIsError: MutableState<Boolean>,
    private val confirmedPhone: MutableState<String>,
    private val mobileIsError: MutableState<Boolean>,
    private val originalMobilePhone: MutableState<String>,
    private val confirmMobileIsError: MutableState<Boolean>,
    private val confirmedMobilePhone: MutableState<String>,
    private val emailIsError: MutableState<Boolean>,
    private val newEmail: MutableState<String>,
    private val originalEmail: MutableState<String>,
    private val maxEmailCharLimit: Int,
    private val confirmEmailIsError: MutableState<Boolean>,
    private val confirmedEmail: MutableState<String>,
    private val showConfirmationDialog: MutableState<Boolean>,
) {
    @Composable
    fun Content(itemScope: LazyItemScope) {
        // pointerInput is keyed on Unit, so the tap detector is not restarted on recomposition and
        // keeps the focusManager and keyboardController captured at first composition. When
        // keyboardController is null, only focus is cleared.
        Box(
            modifier = modifier
                .padding(top = 10.dp)
                .fillMaxSize()
                .background(colorResource(id = R.color.off_white))
                .pointerInput(Unit) {
                    detectTapGestures(onTap = {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    })
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The same caller-supplied modifier is chained onto the Box, this Column and each
            // child, so anything it already carries, such as padding or size, is applied again at
            // every level.
            Column(
                modifier = modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The header card has a fixed 60dp height, and the whole card is the tap target
                // for showing the ID badge.
                Card(
                    modifier = modifier
                        .padding(10.dp)
                        .height(60.dp)
                        .clickable { viewModel.getIdBadgeListener(true) },
                    colors = CardDefaults.cardColors(
                        containerColor = colorResource(id = R.color.action_blue)
                    )
                ) { ProfileHeaderContent(modifier, caregiver, bitmapState) }
                // Adds a small gap between the header card and whichever element follows it,
                // either the signature button or the detail card.
                Spacer(modifier = modifier.height(4.dp))
                // The signature button is left out when the office ID equals any of the three
                // listed literals. getOfficeID is called up to three times per composition, and
                // its result is compared as a String.
                if (MyApplication.getOfficeID() != "11683" && MyApplication.getOfficeID() != "11881" && MyApplication.getOfficeID() != "12937") {
                    // Tapping only asks the view model to start signature capture. The captured
                    // bitmap is expected to come back through signatureImage, whose value also
                    // chooses the padding below.
                    OutlinedButton(
                        onClick = { viewModel.startGetSignature() },
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp),
                        shape = RoundedCornerShape(10.dp),
                        contentPadding = PaddingValues(
                            start = if (signatureImage.value == null) 24.dp else 0.dp,
                            end = 24.dp,
                            top = 0.dp,
                            bottom = 0.dp
                        )
                    ) { with(SignatureButtonContent(signatureImage, modifier)) { Content() } }
                }
                // The detail card's colour comes from the theme's onSecondary, while the header
                // card and the back button use the app's action_blue resource.
                Card(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.onSecondary
                    )
                ) {
                    // Arguments are positional, and many of them share the type
                    // MutableState<String> or MutableState<Boolean>. Swapping two of them would
                    // still compile but would wire the wrong field or error flag. Their order must
                    // match ProfileColumnContent's parameter list exactly.
                    ProfileColumnContent(
                        modifier,
                        firstname,
                        isStatic,
                        lastname,
                        placeAddressState,
                        isEditable,
                        singleLine,
                        maxAddressCharLimit,
                        interactionSource,
                        originalAddress,
                        addressIsError,
                        newAddress,
                        viewModel,
                        focusManager,
                        placeSearchIntent,
                        newApartment,
                        apartmentIsError,
                        maxAptCharLimit,
                        phoneIsError,
                        newPhone,
                        newMobilePhone,
                        originalPhone,
                        confirmPhoneIsError,
                        confirmedPhone,
                        mobileIsError,
                        originalMobilePhone,
                        confirmMobileIsError,
                        confirmedMobilePhone,
                        emailIsError,
                        newEmail,
                        originalEmail,
                        maxEmailCharLimit,
                        confirmEmailIsError,
                        confirmedEmail,
                        showConfirmationDialog,
                        onDismiss
                    )
                }
                // Shown only while no address, phone, mobile or email change is pending
                if ((newAddress.value == originalAddress.value ||
                    newAddress.value.isEmpty()) &&
                    (newPhone.value.isEmpty() || newPhone.value == originalPhone.value) &&
                    (newMobilePhone.value.isEmpty() || newMobilePhone.value == originalMobilePhone.value) &&
                    (newEmail.value.isEmpty() || newEmail.value == originalEmail.value)
                ) {
                    // An empty new value counts as unchanged. For example, with originalPhone
                    // "555" and newPhone "", the phone check passes. With newPhone "556", the
                    // check fails and the button disappears until the value is cleared or
                    // restored. The button calls the same onDismiss that is also passed to
                    // ProfileColumnContent, and its label comes from backLabel().
                    Button(
                        onClick = onDismiss,
                        modifier = modifier
                            .fillMaxWidth()
                            .padding(10.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(id = R.color.action_blue)
                        )
                    ) { backLabel() }
                }
            }
        }
    }
}
