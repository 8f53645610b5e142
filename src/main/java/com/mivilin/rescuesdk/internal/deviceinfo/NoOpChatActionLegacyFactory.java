/*
 * Supplies ChatActionLegacy objects that do nothing, ignoring the item and the request passed in.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.mivilin.rescuesdk.internal.comm.VChannelItem;

public class NoOpChatActionLegacyFactory implements ChatActionLegacyFactory {
    @Override
    public ChatActionLegacy create(VChannelItem item, ChatActionRequestMessage message) {
        return () -> {};
    }
}
