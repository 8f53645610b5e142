package com.mivilin.rescuesdk.internal.eula;

/**
 * This interface provides acknowledgement API for the Rescue SDK client
 */
public interface AgreementClient {

    /**
     * Once accepted, prevents EULA from being re-shown
     */
    void accept();

    /**
     * Counterpart of accept; called when the client refuses the agreement.
     */
    void decline();
}
