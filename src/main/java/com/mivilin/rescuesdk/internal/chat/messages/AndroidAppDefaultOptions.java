/*
 * Options message preset with the deploy and login-as-admin flags ORed together, giving the value
 * 9 (1 | 8).
 */
package com.mivilin.rescuesdk.internal.chat.messages;

public class AndroidAppDefaultOptions extends OptionsMessage {
    private static final int CHATOPT_DEPLOY = 1;
    private static final int CHATOPT_LOGINASADMIN = 8;

    private static final int CHATOPT_DEFAULT = CHATOPT_DEPLOY | CHATOPT_LOGINASADMIN;

    public AndroidAppDefaultOptions() {
        super(CHATOPT_DEFAULT);
    }
}
