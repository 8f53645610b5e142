/*
 * A chat action run by the dispatcher for request types with no registered data service.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

public interface ChatActionLegacy {
    void doAction();
}
