package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * Responsible for reading and persisting a device specific identifier used
 * for history ID generation on gateway.
 */
public interface HistoryIdStore
{
    /**
     * A null result is treated as no stored id.
     */
    String loadHistoryId();
    void saveHistoryId(String generatedId);
}
