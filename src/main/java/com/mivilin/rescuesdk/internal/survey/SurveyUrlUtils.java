/*
 * Static helpers that append query parameters to survey URLs and check a URL's host against a
 * fixed pattern.
 */
package com.mivilin.rescuesdk.internal.survey;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public final class SurveyUrlUtils {

    public static final String LANG_GET_PARAM = "lang=";
    private static final Pattern PATTERN_MIVILIN_URL = Pattern.compile(".*(3amlabs\\.net|logmeinrescue\\..+)",
            Pattern.CASE_INSENSITIVE);

    private SurveyUrlUtils() {
    }

    public static String addParamToUrl(String url, String param) throws MalformedURLException {
        // Parsing first makes a malformed URL throw MalformedURLException instead of being
        // changed.
        URL urlObj = new URL(url);
        StringBuilder urlBuilder = new StringBuilder(url);
        String urlSeparator = (urlObj.getQuery() == null) ? "?" : "&";
        return urlBuilder.append(urlSeparator).append(param).toString();
    }

    public static String addLanguageParamToUrl(String url, String languageCode) throws MalformedURLException {
        return addParamToUrl(url, LANG_GET_PARAM + languageCode);
    }

    public static boolean isMivilinUrl(URL url) {
        // matches() requires the whole host to fit, ignoring case: any prefix followed by one of
        // the two domain forms in the pattern.
        return PATTERN_MIVILIN_URL.matcher(url.getHost()).matches();
    }
}
