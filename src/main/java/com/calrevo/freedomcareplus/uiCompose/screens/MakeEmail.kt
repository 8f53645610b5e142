package com.calrevo.freedomcareplus.uiCompose.screens

import android.content.Context
import com.calrevo.freedomcareplus.R
import com.calrevo.freedomcareplus.uiCompose.data.EmailData

/**
 * The app-support e-mail of the help form: the reason in the subject, then the patient and the
 * comment in the body, addressed to the support mailbox.
 */
internal fun MakeEmail(context: Context, reason: String, comment: String, patient: String): EmailData =
    EmailData(
        subject = context.getString(R.string.app_support) + ": " + reason,
        message = context.getString(R.string.patient_label) + ": " + patient + "\n\n" + comment,
        address = listOf(context.getString(R.string.app_support_email))
    )
