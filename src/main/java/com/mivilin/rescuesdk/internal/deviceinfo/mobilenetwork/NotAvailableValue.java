/*
 * Placeholder value whose supplier always yields "N/A" while still carrying the given permission
 * names.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;

public class NotAvailableValue extends PermissionDependentValue<String> {

    public NotAvailableValue(String... dependency) {
        super(() -> "N/A", dependency);
    }

}
