package com.calrevo.freedomcareplus.server;

/**
 * Insta-pay funding request; visits starts null until set.
 */
public class InstaFundRequest extends FCPostData {
    public String visits = null;

}
