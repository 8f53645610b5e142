/*
 * Provides the current mobile signal strength as a permission-dependent string.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.mobilenetwork;

import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;

public interface SignalService {

    PermissionDependentValue<String> getSignal();

}
