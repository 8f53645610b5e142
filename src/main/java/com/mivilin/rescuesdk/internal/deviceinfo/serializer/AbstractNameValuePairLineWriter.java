/*
 * Formats one line as an optional root and dot, then the name, "@", the subclass's value and a
 * newline; subclasses supply only valueAsString.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

/**
 * Base class for generating value only lines ("<name>@<value>" respectively "<rootName>.<name>@<value>").
 */
public abstract class AbstractNameValuePairLineWriter {

    protected final String rootLineName;
    protected final String name;

    public AbstractNameValuePairLineWriter(String rootLineName, String name) {
        this.rootLineName = rootLineName;
        this.name = name;
    }

    public String write() {
        StringBuilder result = new StringBuilder();

        // An empty root drops the prefix: root "OS", name "VER" and value "x" give "OS.VER@x\n",
        // while root "" gives "VER@x\n".
        if (!"".equals(rootLineName)) {
            result.append(rootLineName);
            result.append(ChatActionDataSerializer.WORD_SEPARATOR);
        }

        result.append(name);
        result.append(ChatActionDataSerializer.VALUE_SEPARATOR);
        result.append(valueAsString());
        result.append(ChatActionDataSerializer.NEWLINE);

        return result.toString();
    }

    protected abstract String valueAsString();
}
