/*
 * Carries the storage item array as the payload of a chat action; the field is read by
 * serialisation, not by code.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;

@SuppressWarnings("unused") //The private fields are serialised
public class StorageActionData extends ChatActionData {

    private StorageActionDataItem[] storage;

    public void setStorage(StorageActionDataItem[] storage) {
        this.storage = storage;
    }
}
