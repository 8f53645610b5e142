/*
 * Holds a value behind a Callable together with the permissions it needs, so ChatActionTask can
 * collect those permissions without computing the value. getValue runs the Callable on every call
 * and passes on any exception it throws.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import java.util.concurrent.Callable;

public class PermissionDependentValue<T> {

    private Callable<T> valueGetter;
    private String[] permissions;

    public PermissionDependentValue(Callable<T> valueGetter, String... permissions) {
        this.valueGetter = valueGetter;
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public T getValue() throws Exception {
        return valueGetter.call();
    }
}
