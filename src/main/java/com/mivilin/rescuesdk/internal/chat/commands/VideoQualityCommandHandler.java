/*
 * Handles the "videoquality" chat command by mapping its first parameter to a VideoQuality and
 * dispatching that level's event.
 */
package com.mivilin.rescuesdk.internal.chat.commands;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;

import java.util.Locale;

public class VideoQualityCommandHandler implements ChatCommandHandler {
    private static final String COMMAND_ID = "videoquality";
    private final EventDispatcher bus;

    @Inject
    public VideoQualityCommandHandler(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public boolean handleCommand(ChatCommand chatCommand) {
        if (chatCommand.getId().equals(COMMAND_ID)) {
            if (chatCommand.getParameterCount() < 1) {
                return false;
            }
            String parameter = chatCommand.getParameter(0);
            // Only all-lowercase parameters are accepted. "low" maps to LOW, but "Low" or "LOW"
            // returns false even though upper-casing would match.
            if (!parameter.toLowerCase(Locale.US).equals(parameter)) {
                return false;
            }
            try {
                VideoQuality quality = VideoQuality.valueOf(parameter.toUpperCase(Locale.US));
                bus.dispatch(quality.asEvent());
            } catch (IllegalArgumentException e) {
                return false;
            }
            return true;
        }
        return false;
    }
}
