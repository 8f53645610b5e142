/*
 * Initializes the Places SDK with a key computed at construction, keeps one client, and converts
 * address components into an AddressData of short names. The key property is declared above init,
 * so it is already set when init calls getPlacesClient. clearPlacesClient deinitializes the SDK,
 * and the next getPlacesClient call sets it up again.
 */
package com.calrevo.freedomcareplus.uiCompose.managers

import android.content.Context
import com.calrevo.freedomcareplus.Applications.MyApplication
import com.calrevo.freedomcareplus.uiCompose.data.AddressComponentsData
import com.calrevo.freedomcareplus.uiCompose.data.AddressData
import com.calrevo.freedomcareplus.utils.CryptoUtils
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient

/**
 * Sets up the Google Places client and parses address components.
 */
class PlacesManager(private val context: Context) {

    private lateinit var placesClient: PlacesClient

    /**
     * The key is the result of CryptoUtils.decryptFromHexString on the constant and
     * MyApplication.getSK(), and it is passed only to Places.initialize.
     */
    private val key = CryptoUtils.decryptFromHexString(
        MyApplication.getSK(), "9acf8e5a2456e13c7e2a06201db5345162d63fc1a83d2e5b6cf67ee7e4cc38d29d42ab884716219ede32ded8bc2bb936"
    )

    init {
        getPlacesClient()
    }

    /**
     * Setup reruns when no client is stored yet or when the SDK is no longer initialized, such as
     * after clearPlacesClient, and it replaces the stored client.
     */
    fun getPlacesClient(): PlacesClient {
        if (!::placesClient.isInitialized || !Places.isInitialized()) {
            setupPlaces()
        }
        return placesClient
    }

    fun clearPlacesClient() {
        // The old client stays in the field; only the SDK state is dropped.
        if (::placesClient.isInitialized) {
            Places.deinitialize()
        }
    }

    fun parseUsAddress(addressComponentsData: AddressComponentsData): AddressData {
        return parseAddressComponentsToAddressData(addressComponentsData)
    }

    private fun setupPlaces() {
        Places.initialize(context, key)
        val placesClient = Places.createClient(context)
        this.placesClient = placesClient
    }

    private fun parseAddressComponentsToAddressData(addressComponentsData: AddressComponentsData): AddressData {
        val streetNumber =
            addressComponentsData.getAddressComponentByType("street_number")
        val route = addressComponentsData.getAddressComponentByType("route")
        // Locality falls back to neighborhood, then to sublocality_level_1, taking the first one
        // present.
        val locality = addressComponentsData.getAddressComponentByType("locality")
            ?: addressComponentsData.getAddressComponentByType("neighborhood")
            ?: addressComponentsData.getAddressComponentByType("sublocality_level_1")
        val administrativeArea =
            addressComponentsData.getAddressComponentByType("administrative_area_level_1")
        val postalCode =
            addressComponentsData.getAddressComponentByType("postal_code")

        // Any missing component becomes an empty string rather than null.
        return AddressData(
            streetNumber?.shortName.orEmpty(), route?.shortName.orEmpty(),
            locality?.shortName.orEmpty(), administrativeArea?.shortName.orEmpty(),
            postalCode?.shortName.orEmpty()
        )
    }

    companion object {
        const val INVALID_STATE = "Invalid"
        const val TAG = "PlacesManager"
    }
}
