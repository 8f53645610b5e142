/*
 * Socket-backed link exposing its input stream, byte and character output, closing, and a name
 * setter.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

public interface Connection {

    RescueInputStream getInputStream();

    OutputStream getOutputStream();

    OutputStreamWriter getOutputStreamWriter();

    void close();

    void setName(String threadName);
}
