/*
 * Holds one public license key string constant.
 */
package com.calrevo.freedomcareplus.Activities;

public class LicenseDetails {
    public static final String LICENSE_KEY = "XXXXXX-XXXXXX-XXXXXX-XXXXXX-XXXXXX-XXXXXX";
}
