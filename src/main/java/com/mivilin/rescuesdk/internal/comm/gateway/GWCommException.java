/*
 * Exception that carries a GWCommError code in its public final field, optionally with a message
 * built by String.format.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

public class GWCommException extends Exception
{
    private static final long serialVersionUID = 3583857563006744045L;
    
    public final GWCommError error;
    
    public GWCommException(GWCommError error)
    {
        this.error = error;
    }
    
    public GWCommException(GWCommError error, String format, Object ... args)
    {
        super(String.format(format, args));
        this.error = error;
    }
}
