/*
 * Base for chat action payloads; getErrorCount returns zero unless a subclass overrides it.
 */
package com.mivilin.rescuesdk.internal.deviceinfo;

public abstract class ChatActionData {
    public int getErrorCount() { return 0; }
}
