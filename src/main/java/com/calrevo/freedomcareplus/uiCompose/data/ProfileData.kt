/*
 * Holds editable contact details for a profile, with a ready-made sample instance in the
 * companion.
 */
package com.calrevo.freedomcareplus.uiCompose.data

data class ProfileData(
    var phone: String,
    var mobilePhone: String,
    var email: String,
    var apartment: String,
    var address: String
) {
    companion object {
        // Mock data
        val mockProfile = ProfileData(
            phone = "123456789",
            mobilePhone = "123456789",
            email = "example@email.com",
            apartment = "Apt B",
            address = "456 Mock Street, Mock City, Mock State, 67890"
        )
    }
}
