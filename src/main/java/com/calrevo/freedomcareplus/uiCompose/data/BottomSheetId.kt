/*
 * Names the bottom sheets; each short code is only a constructor parameter and is not kept as a
 * property.
 */
package com.calrevo.freedomcareplus.uiCompose.data

enum class BottomSheetId(id:String) {
    NONE(""), CLOCK_IN_OUT("cio"), DAILY_REPORT("dar"), SCHEDULE("sch"), BENEFITS_TRAINING("ben"), DOCTOR("doc"), CONTACTS("con"), PAYROLL("pay"), MY_DOCUMENTS("docs"), CDPAP("cdp")
}
