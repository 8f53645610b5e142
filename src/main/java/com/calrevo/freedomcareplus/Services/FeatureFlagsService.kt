package com.calrevo.freedomcareplus.Services

import com.calrevo.freedomcareplus.Applications.MyApplication

object FeatureFlagsService {
    fun isOn(flag: FeatureFlag): Boolean {
        // The when covers every flag with no fallback, so an unmapped flag will not compile.
        return when(flag) {
            FeatureFlag.NewSupport -> newSupport()
        }
    }

    // New support is only enabled for a single office
    private fun newSupport(): Boolean {
        // The office ID is compared as a string.
        return MyApplication.getOfficeID() == "1018"
    }
}
