/*
 * Combines the built-in EULA and a custom terms of service into one AgreementClient. Accepting
 * records acceptance of whichever one is still required and then notifies the wrapped client.
 * Declining marks only the custom terms declined before notifying it.
 */
package com.mivilin.rescuesdk.internal.eula;

public class Agreement implements AgreementClient {

    private LmiEula lmiEula;
    private CustomTos customTos;
    private AgreementClient client;

    public Agreement(LmiEula lmiEula, CustomTos customTos, AgreementClient client) {
        this.lmiEula = lmiEula;
        this.customTos = customTos;
        this.client = client;
    }

    public LmiEula getEula() {
        return lmiEula;
    }

    public CustomTos getTos() {
        return customTos;
    }

    @Override
    public void accept() {
        if (lmiEula.isRequired()) {
            lmiEula.accept();
        }
        if (customTos.isRequired()) {
            customTos.accept();
        }
        client.accept();
    }

    @Override
    public void decline() {
        customTos.decline();
        client.decline();
    }
}
