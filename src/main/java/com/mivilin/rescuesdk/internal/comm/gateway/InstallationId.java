/*
 * Holds one lazily created installation id per injector. It loads the id from the store, or
 * generates and saves one on first use. getId is synchronized, so concurrent first calls cannot
 * create two ids.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.google.inject.Singleton;

import java.util.UUID;

import javax.inject.Inject;

@Singleton
public class InstallationId
{
    private final HistoryIdStore store;
    private String id = null;

    @Inject
    public InstallationId(HistoryIdStore store)
    {
        this.store = store;
    }

    public synchronized String getId()
    {
        if (id == null)
        {
            id = store.loadHistoryId();
            if (id == null)
            {
                generateInstallationId();
                store.saveHistoryId(id);
            }
        }
        return id;
    }

    private void generateInstallationId()
    {
        // The 36-character UUID string loses its four hyphens, which leaves 32 hexadecimal
        // characters.
        id = UUID.randomUUID().toString().replace("-", "");
    }
    
}
