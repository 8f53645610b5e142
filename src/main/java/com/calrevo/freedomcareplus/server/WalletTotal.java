/*
 * Holds wallet totals: visit counts and the instant-pay total as text.
 */
package com.calrevo.freedomcareplus.server;

public class WalletTotal {
    public Integer totalvisits;
    public Integer totalinstavisits;
    public String totalinstapay;
}
