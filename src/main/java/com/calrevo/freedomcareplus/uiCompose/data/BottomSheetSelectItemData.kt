package com.calrevo.freedomcareplus.uiCompose.data

/**
 * All fields are mutable, and equality includes onClick, compared by reference.
 */
data class BottomSheetSelectItemData(var label:String, var onClick:() -> Unit, var visible:Boolean = true)
