/*
 * Plain holder for a data socket request's gateway, auth token, connection id and registration
 * mode.
 */
package com.mivilin.rescuesdk.internal.comm;

public class DataSockInfo {
    public String gatewayAddress;
    public String dataAuth;
    public String connectionId;
    public boolean rawssl;
}
