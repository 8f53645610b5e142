package com.mivilin.rescuesdk.internal.deviceinfo.storage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class to parse a file in a line-by-line fashion. Every derived class is required to
 * define a source file path and a line parsing method.
 * <p>
 * This parser reads the whole file to obtain all lines, and then parses them. It is therefore
 * only suitable for relatively small files.
 *
 * @param <T> The type to parse lines into.
 */
public abstract class FileParser<T> {
    /**
     * Lines are parsed only after the whole file has been read and closed. A null from parseLine
     * drops that line, so the result can be shorter than the file or empty.
     */
    List<T> parse() throws IOException {
        List<String> lines = readLinesFromFile();
        List<T> parsedLines = new ArrayList<>();
        for (String line : lines) {
            T mount = parseLine(line);
            if (mount != null) {
                parsedLines.add(mount);
            }
        }
        return parsedLines;
    }

    protected abstract String getSourceFilePath();

    /**
     * Return null for lines that should be skipped, such as headers, blank lines or malformed
     * input.
     */
    protected abstract T parseLine(String line);

    private List<String> readLinesFromFile() throws IOException {
        // If opening fails, the exception propagates before the try, so there is nothing to close.
        BufferedReader reader = openReader();
        try {
            return readLinesFromReader(reader);
        } finally {
            // This runs even when reading throws, so the file handle is always released.
            reader.close();
        }
    }

    private BufferedReader openReader() throws FileNotFoundException {
        String filePath = getSourceFilePath();
        FileInputStream fileInputStream = new FileInputStream(filePath);
        // This uses the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
        return new BufferedReader(inputStreamReader);
    }

    private List<String> readLinesFromReader(BufferedReader reader) throws IOException {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
