package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * Provides the identifier sent to the gateway for session history.
 */
public interface HistoryId
{
    /**
     * Id sent when session history is disabled.
     */
    String ID_FOR_DISABLED_SESSSION_HISTORY = "0";
    
    String computeId();
    
}
