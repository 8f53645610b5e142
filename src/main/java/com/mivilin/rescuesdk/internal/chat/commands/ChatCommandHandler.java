package com.mivilin.rescuesdk.internal.chat.commands;

/**
 * VideoQualityCommandHandler returns false for other ids; UnknownCommandHandler accepts any
 * command.
 */
public interface ChatCommandHandler {

    /**
     * @param command the command as the optional parameters separated by space
     * @return true if successfully handled, false otherwise.
     */
    boolean handleCommand(ChatCommand command);
}
