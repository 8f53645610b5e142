package com.mivilin.rescuesdk.internal.comm.net;

/**
 * The domains the SDK talks to, each starting with "." (pins use "*" + domain).
 */
public interface DomainProvider {

    String[] provide();
}
