/*
 * Turns collected mounts into flat items, one per mount, each holding size, free space, path and
 * an external or internal type, with every field tagged by a @Line label.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.storage;

import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.util.Parseable;

import java.io.IOException;
import java.util.Collection;

@Line("STORAGE")
@SuppressWarnings("unused") //The fields are serialised
public class StorageActionDataItem extends ChatActionData {

    @Line("SIZE")
    long totalBytes;

    @Line("FREE")
    long freeBytes;

    @Line("TYPE")
    Type type;

    @Line("PATH")
    String mountPoint;

    /**
     * Keeps input order and length: three mounts give a three-element array and an empty
     * collection gives an empty array; the type comes from MountInfo.isExternal.
     */
    public static StorageActionDataItem[] from(Collection<MountInfo> storageInfoList) throws IOException {

        StorageActionDataItem[] actionDataItems = new StorageActionDataItem[storageInfoList.size()];
        int i = 0;
        for (MountInfo info: storageInfoList) {

            StorageActionDataItem item = new StorageActionDataItem();
            item.type = Type.from(info.isExternal());
            item.mountPoint = info.mountPoint;
            item.totalBytes = info.totalBytes;
            item.freeBytes = info.freeBytes;

            actionDataItems[i++] = item;
        }

        return actionDataItems;
    }

    /**
     * Each constant returns its lower-case name through getValue, and from maps true to EXTERNAL
     * and false to INTERNAL.
     */
    public enum Type implements Parseable {
        EXTERNAL {
            @Override
            public String getValue() {
                return "external";
            }
        }, INTERNAL {
            @Override
            public String getValue() {
                return "internal";
            }
        };

        public static Type from(boolean isExternal) {
            return  isExternal ? EXTERNAL : INTERNAL;
        }
    }
}
