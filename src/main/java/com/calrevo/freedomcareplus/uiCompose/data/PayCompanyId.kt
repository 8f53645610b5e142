/*
 * Maps each state or program to the pay company ID string it uses.
 */
package com.calrevo.freedomcareplus.uiCompose.data

enum class PayCompanyId(val id: String) {
    /**
     * New York has two entries, CDPAP and LHCSA, each with its own ID.
     */
    NY_CDPAP("3988"),
    NY_LHCSA("3988B"),
    PA("3988TPA"),
    MO("3988Miss"),
    NV("3988NVC"),
    AZ("3988TAZ"),
    IN("3988INC"),
    GA("3988GAC"),
    CT("3988CTC"),
    CO("3988COC")
}
