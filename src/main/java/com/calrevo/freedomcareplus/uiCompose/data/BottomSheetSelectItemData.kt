package com.calrevo.freedomcareplus.uiCompose.data

/**
 * All fields are mutable, and equality includes onClickListener, compared by reference.
 */
data class BottomSheetSelectItemData(var label:String, var onClickListener:() -> Unit, var isDivider:Boolean = true)
