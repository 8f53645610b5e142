/*
 * Serializes a ChatActionData tree into newline-separated "ROOT.NAME@value" lines. findLines maps
 * each line name to its Field by reflection, skips fields under @DontSendIfDefault, and hands each
 * remaining value to the first LineWriterFactory that accepts it. Nested objects and arrays
 * recurse back into this serializer through their writers.
 */
package com.mivilin.rescuesdk.internal.deviceinfo.serializer;

import com.google.common.base.Defaults;
import com.mivilin.rescuesdk.internal.deviceinfo.ChatActionData;
import com.mivilin.rescuesdk.internal.deviceinfo.DontSendIfDefault;
import com.mivilin.rescuesdk.internal.deviceinfo.Line;
import com.mivilin.rescuesdk.internal.permission.PermissionHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Generic ChatActionData serializer.
 * <p/>
 * The ChatActionDataSerializer is able to traverse an POJO object and find annotated fields. It extensively uses Java
 * reflection to find fields and their corresponding output line names.
 */
public class ChatActionDataSerializer {

    static final String NEWLINE = "\n";
    static final String VALUE_SEPARATOR = "@";
    static final String WORD_SEPARATOR = ".";

    /**
     * Factories are tried in order and the first match wins, so NameValuePairLineWriter, which
     * accepts everything, must stay last; a value that is both Parseable and ChatActionData is
     * written as Parseable.
     */
    private LineWriterFactory[] writers;

    @Inject
    public ChatActionDataSerializer(PermissionHandler permissionHandler) {
        writers = new LineWriterFactory[]{
                new StringValueLineWriter.Factory(),
                new PermissionDependentValueLineWriter.Factory(permissionHandler),
                new ParseableValueLineWriter.Factory(),
                new ChatActionDataLineWriter.Factory(this),
                new ArrayLineWriter.Factory(this),
                new NameValuePairLineWriter.Factory(),
        };
    }

    /**
     * Find all declared lines to write.
     *
     * @param object the object to write
     * @return the list of declared lines
     */
    private List<LineWriter> findLines(ChatActionData object) {
        List<LineWriter> result = new ArrayList<LineWriter>();

        validateWritableObject(object);

        // @Line (line name)
        String rootLineName = object.getClass().isAnnotationPresent(Line.class) ?
                                  object.getClass().getAnnotation(Line.class).value() :
                                  "";

        Map<String, Field> fieldsAnnotatedMap = grabAnnotatedFields(object.getClass());
        // Lines follow HashMap iteration order, not field declaration order.
        for (Map.Entry<String, Field> fieldEntry : fieldsAnnotatedMap.entrySet()) {
            Field field = fieldEntry.getValue();
            Object obj;
            try {
                obj = field.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

            String lineName = fieldEntry.getKey();
            if (skipField(field, obj)) {
                continue;
            }
            for (LineWriterFactory w : writers) {
                if (w.canWrite(field, obj)) {
                    result.add(w.create(rootLineName, lineName, obj));
                    break;
                }
            }
        }
        return result;
    }

    public String write(ChatActionData obj) {
        StringBuilder result = new StringBuilder();
        writeWithLinePrefix(obj, result, "");
        return result.toString();
    }

    /**
     * The prefix goes once before each writer's output; when a writer returns several lines, as a
     * nested object's or an array's writer does, only the first line gets it.
     */
    public void writeWithLinePrefix(ChatActionData object, StringBuilder builder, String prefix) {
        for (LineWriter line : findLines(object)) {
            builder.append(prefix);
            builder.append(line.write());
        }
    }

    private static boolean skipField(Field field, Object value) {
        boolean byContext = field.getDeclaringClass().isAnnotationPresent(DontSendIfDefault.class) || field.isAnnotationPresent(DontSendIfDefault.class);
        Object defaultValue = Defaults.defaultValue(field.getType());

        boolean byValue;
        if (defaultValue != null) {
            byValue = defaultValue.equals(value);
        } else {
            byValue = value == null;
        }

        return byContext && byValue;
    }

    /**
     * Grabs all fields annotated with the '@Line' annotation
     *
     * @param clazz the class to examine
     * @return a map of lineName -> field
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Field> grabAnnotatedFields(Class clazz) {
        HashMap<String, Field> result = new HashMap<String, Field>();
        // Every field is made accessible so findLines can read private fields, such as those of
        // OsInfoActionData.
        for (Field f : clazz.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.isAnnotationPresent(Line.class)) {
                Line lineAnnotation = f.getAnnotation(Line.class);
                // Within one class the first @Line field with a given name wins, while the nested
                // and array branches below overwrite earlier entries.
                if (!result.containsKey(lineAnnotation.value())) {
                    result.put(lineAnnotation.value(), f);
                }
            } else if (ChatActionData.class.isAssignableFrom(f.getType())) {
                // it's a nested ChatActionData
                Class<?> cls = f.getType();
                if (cls.isAnnotationPresent(Line.class)) {
                    result.put(cls.getAnnotation(Line.class).value(), f);
                }
            } else if (f.getType().isArray() &&
                    ChatActionData.class.isAssignableFrom(f.getType().getComponentType()) &&
                    f.getType().getComponentType().isAnnotationPresent(Line.class)) {
                // it's an array
                result.put(f.getType().getComponentType().getAnnotation(Line.class).value(), f);
            }
        }
        // Recursion walks up to and includes ChatActionData; because putAll runs last, a
        // superclass field replaces a subclass field that has the same line name.
        if (clazz != ChatActionData.class) {
            result.putAll(grabAnnotatedFields(clazz.getSuperclass()));
        }
        return result;
    }

    private static void validateWritableObject(Object object) {
        if (object == null) {
            throw new NullPointerException("The object to be written must not be null");
        }
    }
}
