/*
 * Immutable gateway entry holding a hostname and an integer weight, which Gson fills from the JSON
 * keys "HostName" and "Weighted". GatewaySelectorImpl reads the weight as the gateway's share of
 * random picks, and GatewayConnectorImpl uses the host as the address it connects to. Equality and
 * hashing both use the host and the weight, and a null host is allowed. Two entries with the same
 * host but different weights are therefore not equal.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.google.gson.annotations.SerializedName;

public final class Gateway
{
    @SerializedName("HostName")
    private final String host;
    @SerializedName("Weighted")
    private final int weight;
    
    /** @param host the gateway's hostname
     *  @param weight the weight for this gateway */
    public Gateway(String host, int weight)
    {
        this.host = host;
        this.weight = weight;
    }

    /**
     * @return the gateway's hostname
     */
    public String getHost()
    {
        return this.host;
    }
    
    /**
     * @return the weight for this gateway
     */
    public int getWeight()
    {
        return this.weight;
    }
    
    /**
     * Standard 31-multiplier hash over host and weight, so it stays consistent with equals; a null
     * host contributes 0.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.host == null) ? 0 : this.host.hashCode());
        result = prime * result + this.weight;
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Gateway))
            return false;
        Gateway other = (Gateway)obj;
        if (this.host == null)
        {
            if (other.host != null)
                return false;
        }
        else if (!this.host.equals(other.host))
            return false;
        if (this.weight != other.weight)
            return false;
        return true;
    }
    
    @Override
    public String toString()
    {
        return String.format("Gateway [host=%s, weight=%s]", this.host, weight);
    }
}
