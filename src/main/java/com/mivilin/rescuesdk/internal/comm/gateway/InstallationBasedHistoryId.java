/*
 * Uses the installation id unchanged as the history id sent at gateway login.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.google.inject.Inject;

public class InstallationBasedHistoryId implements HistoryId
{
    private final InstallationId installationId;

    @Inject
    public InstallationBasedHistoryId(InstallationId installationId)
    {
        this.installationId = installationId;
    }

    @Override
    public String computeId()
    {
        return installationId.getId();
    }
}
