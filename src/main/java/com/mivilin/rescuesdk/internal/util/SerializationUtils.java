/*
 * Converts between objects and byte arrays with standard Java serialization; getObject reverses
 * getBytes when the same classes are loadable.
 */
package com.mivilin.rescuesdk.internal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationUtils {

    /**
     * obj and everything it references must be Serializable, otherwise writeObject throws
     * NotSerializableException, an IOException.
     */
    public static byte[] getBytes(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutput outObj = new ObjectOutputStream(out);
        outObj.writeObject(obj);
        byte[] bytes = out.toByteArray();
        outObj.close();
        out.close();
        return bytes;
    }

    public static Object getObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ObjectInput inObj = new ObjectInputStream(in);
        // Throws ClassNotFoundException when the serialized class is not on the classpath.
        Object readObj = inObj.readObject();
        in.close();
        inObj.close();
        return readObj;
    }

}
