/*
 * Represents the built-in EULA, whose URL is fixed once from the language code at construction. It
 * stays required until acceptance is recorded under the app name, unless setNoLmiEula(true)
 * switches it off.
 */
package com.mivilin.rescuesdk.internal.eula;

import java.util.Arrays;
import java.util.List;

public class LmiEula {

    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "it", "fr", "es", "de", "pt");
    private static final String GOTO_EULA_URL = "https://www.goto.com/%s/company/legal/terms-and-conditions";

    private AgreementPreferences preferences;
    private boolean noLmiEula;
    private String url;

    public LmiEula(AgreementPreferences preferences, String languageCode) {
        this.preferences = preferences;
        url = getUrl(languageCode);
    }

    public boolean isRequired() {
        if (noLmiEula) {
            return false;
        }
        return !preferences.isEulaAccepted();
    }

    public void accept() {
        preferences.lmiEulaAccepted();
    }

    public void setNoLmiEula(boolean noLmiEula) {
        this.noLmiEula = noLmiEula;
    }

    public String getUrl() {
        return url;
    }

    public static String getUrl(String languageCode) {
        // Any language outside the six-item list falls back to English. For example, "ja" or null
        // gives the "en" page, while "de" keeps "de".
        return String.format(
                GOTO_EULA_URL,
                SUPPORTED_LANGUAGES.contains(languageCode) ? languageCode : "en"
        );
    }
}
