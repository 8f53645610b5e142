/*
 * Builds the legacy action for a request message and the channel item it arrived on.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

import com.mivilin.rescuesdk.internal.comm.VChannelItem;

public interface ChatActionLegacyFactory {
    ChatActionLegacy create(VChannelItem channelItem, ChatActionRequestMessage message);
}
