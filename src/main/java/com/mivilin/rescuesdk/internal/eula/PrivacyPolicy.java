/*
 * Builds the privacy policy URL from a locale. The language picks the page language, falling back
 * to "en", and a country containing "us" selects the US variant. For example, fr-CA gives "fr"
 * with "international".
 */
package com.mivilin.rescuesdk.internal.eula;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class PrivacyPolicy {

    private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en", "it", "fr", "es", "de", "pt");
    private static final String GOTO_PRIVACY_POLICY_URL = "https://www.goto.com/%s/company/legal/privacy/%s";

    public static String getUrl(Locale locale) {
        String languageCode = locale.getLanguage();
        return String.format(
                GOTO_PRIVACY_POLICY_URL,
                SUPPORTED_LANGUAGES.contains(languageCode) ? languageCode : "en",
                locale.getCountry().toLowerCase(locale).contains("us") ? "us" : "international");
    }
}
