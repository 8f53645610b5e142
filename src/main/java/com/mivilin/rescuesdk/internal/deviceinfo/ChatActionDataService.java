/*
 * Supplies a ChatActionData payload; the dispatcher's service map is keyed by message type.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

public interface  ChatActionDataService {
    ChatActionData obtainData();
}
