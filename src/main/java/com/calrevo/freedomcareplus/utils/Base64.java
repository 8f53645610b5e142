package com.calrevo.freedomcareplus.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base64 of files, for the face-check services.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * The file's bytes as standard Base64 text with no line breaks.
     */
    public static String encodeFromFileAsString(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
