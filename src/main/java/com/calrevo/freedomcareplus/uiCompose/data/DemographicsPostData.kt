/*
 * Carries a caregiver's contact and address details as post data built on FCPostData, with only
 * cgcode and email required and every other field defaulting to null. Being open, it can be
 * subclassed. toString renders every field, including the inherited MobileAppToken, and the
 * companion supplies a fixed sample instance.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import com.calrevo.freedomcareplus.server.FCPostData

/**
 * DemographicsPostData
 */
open class DemographicsPostData(
    val cgcode: String,      /* Caregiver ID */
    val email: String,
    val phone:String? = null,
    val mobilephone:String? = null,
    val street:String? = null,
    val city:String? = null,
    val state:String? = null,
    val zip:String? = null
    ) : FCPostData() {
    /**
     * Each value is wrapped in single quotes by concatenation, so an unset optional field prints
     * as the text null, e.g. Phone='null'.
     */
    override fun toString(): String {
        return "DemographicsPostData{" +
                "MAT='" + MobileAppToken + '\''.toString() +
                ", CgCode='" + cgcode + '\''.toString() +
                ", Email='" + email + '\''.toString() +
                ", Phone='" + phone + '\''.toString() +
                ", MobilePhone='" + mobilephone + '\''.toString() +
                ", Street='" + street + '\''.toString() +
                ", City='" + city + '\''.toString() +
                ", State='" + state + '\''.toString() +
                ", Zip='" + zip + '\''.toString() +
                '}'.toString()
    }

    /**
     * A fixed sample instance with every optional field filled, usable wherever sample
     * demographics are wanted.
     */
    companion object {
        val mockDemographicsData = DemographicsPostData(
                cgcode = "1065",
                email = "user@mail.example",
                phone = "123 456 7890",
                mobilephone = "123 456 7890",
                street = "123 Street",
                city = "Sampletown",
                state = "NY",
                zip = "00000"
        )
    }

}
