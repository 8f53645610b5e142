/*
 * Lists the video quality levels a chat command can name, each tied to a supplier of its own
 * change event type.
 */
package com.mivilin.rescuesdk.internal.chat.commands;

import com.annimon.stream.function.Supplier;
import com.mivilin.rescuesdk.internal.chat.commands.events.VideoQualityChangeEvent;
import com.mivilin.rescuesdk.internal.chat.commands.events.VideoQualityHighEvent;
import com.mivilin.rescuesdk.internal.chat.commands.events.VideoQualityLowEvent;
import com.mivilin.rescuesdk.internal.chat.commands.events.VideoQualityMediumEvent;

public enum VideoQuality {
    LOW(VideoQualityLowEvent::new),
    MEDIUM(VideoQualityMediumEvent::new),
    HIGH(VideoQualityHighEvent::new);

    final Supplier<VideoQualityChangeEvent> supplier;

    VideoQuality(Supplier<VideoQualityChangeEvent> supplier) {
        this.supplier = supplier;
    }

    /**
     * Calls the supplier on each use, so every call returns a new event instance.
     */
    public VideoQualityChangeEvent asEvent(){
        return supplier.get();
    }
}
