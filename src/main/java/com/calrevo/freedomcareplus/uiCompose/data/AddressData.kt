/*
 * Holds a street address in parts, with validity and emptiness flags that are derived from those
 * parts unless passed in.
 */
package com.calrevo.freedomcareplus.uiCompose.data

data class AddressData(
    val streetNumber:String = "",
    val route:String = "",
    val city:String = "",
    val state:String = "",
    val zip:String = "",
    val isValid:Boolean = streetNumber.isNotBlank() && route.isNotBlank() && city.isNotBlank() && state.isNotBlank() && zip.isNotBlank(),
    val isEmpty:Boolean = streetNumber.isBlank() && route.isBlank() && city.isBlank() && state.isBlank() && zip.isBlank()
) {

    /**
     * Blank parts still leave their spaces and commas in the result.
     */
    override fun toString(): String {
        return "$streetNumber $route, $city, $state $zip"
    }
}
