/*
 * Represents a chat line of the form "_!id p1 p2", split into an id and positional parameters.
 */
package com.mivilin.rescuesdk.internal.chat.commands;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.List;

public class ChatCommand {
    private static final String PARAMETER_SEPARATOR = " ";
    private static final String COMMAND_PREFIX = "_!";
    private String id;
    private List<String> parameters;

    ChatCommand(String id, String... parameters) {
        this.id = id;
        this.parameters = Arrays.asList(parameters);
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null for an index past the end instead of throwing; a negative index still throws
     * from List.get.
     */
    String getParameter(int i) {
        return i < parameters.size() ? parameters.get(i) : null;
    }

    int getParameterCount() {
        return parameters.size();
    }

    public static ChatCommand parse(String line) {
        line = line.trim();
        // Returns null when the trimmed line lacks the "_!" prefix.
        if (line.startsWith(COMMAND_PREFIX)) {
            line = line.substring(COMMAND_PREFIX.length());
            List<String> parameters = Stream.of(line.split(PARAMETER_SEPARATOR))
                    .filterNot(String::isEmpty)
                    .map(String::trim)
                    .collect(Collectors.toList());
            String id = "";
            // A bare "_!" leaves the id as the empty string with no parameters.
            if (parameters.size() > 0) {
                id = parameters.remove(0);
            }
            return new ChatCommand(id, parameters.toArray(new String[0]));
        }
        return null;
    }

}
