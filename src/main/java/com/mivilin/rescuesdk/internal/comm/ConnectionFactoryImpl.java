/*
 * Creates a new ConnectionImpl for each socket it is given.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.io.IOException;

class ConnectionFactoryImpl implements ConnectionFactory {
    @Override
    public Connection create(VSocket socket) throws IOException {
        return new ConnectionImpl(socket);
    }
}
