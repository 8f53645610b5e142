package com.mivilin.rescuesdk.internal.streaming.remoteinput;

import java.util.List;

public interface KeyNameProvider {
    /**
     * Maps a key code and an index to a list of names.
     */
    List<String> getKeyName(int keyCode, int index);
}
