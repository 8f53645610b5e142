/*
 * Wraps a list of Places address components so callers can look one up by type and pass the set
 * through a Parcel. The constructor fills a type-to-component map once. Parceling writes only the
 * original list, and `createFromParcel` passes the list read back to the constructor, so the map
 * is rebuilt on the receiving side.
 */
package com.calrevo.freedomcareplus.uiCompose.data

import android.os.Parcel
import android.os.Parcelable
import com.google.android.libraries.places.api.model.AddressComponent

class AddressComponentsData(private val componentsList:List<AddressComponent>) : Parcelable {
    // Each component is indexed under every type it carries; later components win on shared types
    private val componentsMap = mutableMapOf<String, AddressComponent>()

    init {
        componentsList.forEach { addressComponent ->
            addressComponent.types.forEach { type ->
                componentsMap[type] = addressComponent
            }
        }
    }

    /**
     * Returns null when no component carries the given type.
     */
    fun getAddressComponentByType(type:String):AddressComponent? {
        return componentsMap[type]
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count goes first so `createFromParcel` knows how many items to read back, and the
        // reads must follow this same order.
        out.writeInt(componentsList.size)
        componentsList.forEach { item ->
            out.writeParcelable(item, flags)
        }
    }

    companion object CREATOR:Parcelable.Creator<AddressComponentsData> {
        override fun createFromParcel(parcel: Parcel): AddressComponentsData {
            val componentsList:MutableList<AddressComponent> = mutableListOf()
            val componentsListSize = parcel.readInt()
            for(position in 0 until componentsListSize) {
                // A null item read from the parcel throws a NullPointerException here.
                componentsList.add(parcel.readParcelable(AddressComponentsData::class.java.classLoader)!!)
            }
            return AddressComponentsData(componentsList)
        }

        override fun newArray(size: Int): Array<AddressComponentsData?> {
            return arrayOfNulls(size)
        }
    }
}
