/*
 * Carries a company ID, caregiver code and date range for a pay history request, on top of what
 * FCPostData supplies.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import com.calrevo.freedomcareplus.server.FCPostData

/**
 * Declared open, so other request types can extend it.
 */
open class PayHistoryPostData(
    // Fields
    val companyid: String,
    val caregivercode: String,
    val startdate: String,
    val enddate: String
) : FCPostData() {

    // Overriding toString() method
    override fun toString(): String {
        // Prints MobileAppToken, inherited from FCPostData, before the four fields, each value in
        // single quotes.
        return "PayHistoryPostData{" +
                "MAT='" + MobileAppToken + '\'' +
                ", CompanyId='" + companyid + '\'' +
                ", CgCode='" + caregivercode + '\'' +
                ", StartDate='" + startdate + '\'' +
                ", EndDate='" + enddate + '\'' +
                '}'
    }
}
