/*
 * Document categories, each mapped to a lowercase string id distinct from its constant name.
 */
package com.calrevo.freedomcareplus.uiCompose.data

enum class DocumentType(val id: String){
    GENERAL("general"),
    TIMESHEETS("timesheets"),
    PAYSTUBS("paystubs"),
    W2("w2s"),
    W4("w4s"),
    TEN99("1099s"),
    INSTARECEIPTS("instareceipts"),
    DIRECT_DEPOSITS("directdeposits"),
    BADGES("badges")
}
