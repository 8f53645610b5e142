/*
 * Serializable holder of a single language code string.
 */
package com.mivilin.rescuesdk.internal.app;

import java.io.Serializable;

public interface LanguageInfo extends Serializable {
    String getFourLetterLanguageCode();
}
