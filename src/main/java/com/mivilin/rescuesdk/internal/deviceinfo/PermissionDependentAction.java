/*
 * Pairs a Runnable with the permissions it needs. The varargs array is stored and returned as
 * given, so callers share it.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

public class PermissionDependentAction {

    private Runnable action;
    private String[] permissions;

    public PermissionDependentAction(Runnable action, String... permissions) {
        this.action = action;
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public Runnable getAction() {
        return action;
    }
}
