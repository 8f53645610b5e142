/*
 * Writes a value that may need runtime permissions to read, turning empty results and failures
 * into fallback lines instead of letting exceptions escape. A SecurityException is handled by
 * whether the permissions the value declares could still be granted: if so, an error-marker line
 * is written; if not, "N/A" is written, as for any other exception.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import com.mivilin.rescuesdk.internal.deviceinfo.PermissionDependentValue;
import com.mivilin.rescuesdk.internal.permission.PermissionHandler;

import java.lang.reflect.Field;
import java.util.Arrays;

public class PermissionDependentValueLineWriter implements LineWriter {

    public static final String N_A_VALUE = "N/A";

    private final String rootLineName;
    private final String name;
    private final PermissionDependentValue value;
    private final PermissionHandler permissionHandler;

    public PermissionDependentValueLineWriter(String rootLineName, String name, PermissionDependentValue value, PermissionHandler permissionHandler) {
        this.rootLineName = rootLineName;
        this.name = name;
        this.value = value;
        this.permissionHandler = permissionHandler;
    }

    @Override
    public String write() {
        StringBuilder result = new StringBuilder();

        // The root prefix is written before the read, so it appears on every outcome, including
        // the fallback lines.
        if (!"".equals(rootLineName)) {
            result.append(rootLineName);
            result.append(ChatActionDataSerializer.WORD_SEPARATOR);
        }
        try {
            // The value is read before the name is appended, so a throw leaves no partial name in
            // the builder for the catch branches to repeat.
            Object obj = value.getValue();
            result.append(name);
            result.append(ChatActionDataSerializer.VALUE_SEPARATOR);

            // Null or an empty toString gives "N/A", for example "ROOT.NAME@N/A\n".
            if (obj != null && !obj.toString().isEmpty()) {
                result.append(obj.toString());
            } else {
                result.append(N_A_VALUE);
            }
        } catch(SecurityException se) {
            if(permissionHandler.canObtainPermissions(Arrays.asList(value.getPermissions()))) {
                result.append(name);
                // With root "R" and name "N", this branch yields "R.N#ERRORVALUE@-100\n".
                result.append("#ERRORVALUE");
                result.append(ChatActionDataSerializer.VALUE_SEPARATOR);
                result.append("-100");
            } else {
                appendNotAvailableValue(result);
            }
        } catch(Exception e) {
           appendNotAvailableValue(result);
        }
        result.append(ChatActionDataSerializer.NEWLINE);

        return result.toString();
    }

    private void appendNotAvailableValue(StringBuilder result) {
        result.append(name);
        result.append(ChatActionDataSerializer.VALUE_SEPARATOR);
        result.append(N_A_VALUE);
    }

    public static class Factory implements LineWriterFactory{
        private final PermissionHandler permissionHandler;

        public Factory(PermissionHandler permissionHandler){
            this.permissionHandler = permissionHandler;
        }

        @Override
        public boolean canWrite(Field field, Object value) {
            return value instanceof PermissionDependentValue;
        }

        @Override
        public LineWriter create(String rootLineName, String name, Object value) {
            return new PermissionDependentValueLineWriter(
                rootLineName, name, (PermissionDependentValue) value, permissionHandler);
        }
    }
}
