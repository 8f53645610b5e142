/*
 * Tracks a custom terms of service whose identifier, mode and URL are set after construction, and
 * records acceptance or decline under that identifier in the shared preferences.
 */
package com.mivilin.rescuesdk.internal.eula;

import com.mivilin.rescuesdk.internal.session.TermsOfServiceMode;

public class CustomTos {

    private AgreementPreferences eulaPreferences;
    private TermsOfServiceMode mode;
    private String identifier;
    private String url;

    public CustomTos(AgreementPreferences eulaPreferences) {
        this.eulaPreferences = eulaPreferences;
    }

    public boolean isRequired(){
        // ALWAYS requires the terms on every check and NEVER never does. Any other mode, including
        // the null value a new instance starts with, requires them until acceptance is stored for
        // the identifier.
        if (TermsOfServiceMode.ALWAYS.equals(mode)){
            return true;
        }
        if (TermsOfServiceMode.NEVER.equals(mode)){
            return false;
        }

        return !eulaPreferences.isTosAcceptedForIdentifier(identifier);
    }

    public void accept() {
        eulaPreferences.tosAcceptedForIdentifier(identifier);
    }

    public void setMode(TermsOfServiceMode mode) {
        // Passing null stores NEVER, which switches the terms off.
        this.mode = mode == null ? TermsOfServiceMode.NEVER: mode;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void decline() {
        eulaPreferences.tosDeclinedForIdentifier(identifier);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
