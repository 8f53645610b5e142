/*
 * Supplies a bus subscriber that accepts every AgreementNeededEvent as soon as it arrives, so no
 * user prompt is needed; each create call returns a new subscriber.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.internal.eula.event.AgreementNeededEvent;

public class AgreementAccepterFactory implements AgreementHandlerFactory {

    @Override
    public Object create() {
        return new Object(){
            @Subscribe
            public void onAgreementEvent(AgreementNeededEvent event){
                event.agreement.accept();
            }
        };
    }
}
