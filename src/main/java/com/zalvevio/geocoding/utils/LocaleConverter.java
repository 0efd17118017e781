/*
 * Turns an underscore-separated tag such as "en_US" or "ja_JP_JP" into a Locale, using up to three
 * tokens for language, country and variant.
 */
package com.zalvevio.geocoding.utils;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleConverter {

  private static final String LOCALE_DELIMITER = "_";

  public static Locale fromLanguageTag(String languageTag) {
    if (languageTag == null || languageTag.isEmpty()) {
      return null;
    }

    // Only '_' splits the tag, so "en-US" stays one token and is taken as the language. Empty
    // segments are skipped, so "en__US" reads as en and US.
    final StringTokenizer tokenizer =
        new StringTokenizer(languageTag, LOCALE_DELIMITER, false);
    String language = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
    String country = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
    // Any tokens after the third are ignored.
    String variant = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

    if (language != null && country != null && variant != null) {
      return new Locale(language, country, variant);
    }

    if (language != null && country != null) {
      return new Locale(language, country);
    }

    // Input with no tokens, such as "___", falls through to null.
    return language != null ? new Locale(language) : null;
  }
}
