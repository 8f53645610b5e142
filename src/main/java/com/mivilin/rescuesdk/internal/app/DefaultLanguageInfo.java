package com.mivilin.rescuesdk.internal.app;

import java.util.Locale;

/**
 * Language of the device's default locale as language and country joined by an underscore, e.g.
 * "en_US". A locale without a country gives the language alone.
 */
public class DefaultLanguageInfo implements LanguageInfo {

    private static final long serialVersionUID = 1L;

    @Override
    public String getFourLetterLanguageCode() {
        final Locale locale = Locale.getDefault();
        final String country = locale.getCountry();
        if (country == null || country.isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + country;
    }
}
