package com.mivilin.rescuesdk.internal.comm.gateway.messages;

/**
 * One control line received from the gateway, typed by its leading keyword. A null line (the
 * reader's answer for an empty line) is of type OTHER.
 */
public class GatewayMessage {

    public enum Type {
        PONG,
        /**
         * "REQRAWSSLSOCK:&lt;auth&gt;", followed by more lines that the client reads itself.
         */
        REQRAWSSLSOCK,
        /**
         * "REQDATASOCK:&lt;auth&gt;", followed by more lines that the client reads itself.
         */
        REQDATASOCK,
        TIMEOUT,
        GWFULL,
        OTHER
    }

    private final String line;
    private final Type type;

    public GatewayMessage(String line) {
        this.line = line;
        this.type = parseType(line);
    }

    private static Type parseType(String line) {
        if (line == null) {
            return Type.OTHER;
        } else if (line.startsWith("PONG")) {
            return Type.PONG;
        } else if (line.startsWith("REQRAWSSLSOCK:")) {
            return Type.REQRAWSSLSOCK;
        } else if (line.startsWith("REQDATASOCK:")) {
            return Type.REQDATASOCK;
        } else if (line.startsWith("TIMEOUT")) {
            return Type.TIMEOUT;
        } else if (line.startsWith("GWFULL")) {
            return Type.GWFULL;
        }
        return Type.OTHER;
    }

    /**
     * The line as received, without its line end; null for an empty line.
     */
    public String getLine() {
        return line;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GatewayMessage{" + type + ": " + line + '}';
    }
}
