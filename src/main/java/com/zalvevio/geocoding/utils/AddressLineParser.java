/*
 * Splits a comma-separated address line and returns its first non-empty segment as the street.
 */
package com.zalvevio.geocoding.utils;

import java.util.StringTokenizer;

public class AddressLineParser {

  private static final String ADDRESS_LINE_DELIMITER = ",";

  public static String getStreet(String addressLine) {
    if (addressLine == null || addressLine.isEmpty()) {
      return null;
    }

    StringTokenizer tokenizer = new StringTokenizer(addressLine, ADDRESS_LINE_DELIMITER, false);
    // StringTokenizer skips empty segments, so ",Main St,City" gives "Main St". An input made only
    // of commas returns null. The segment is not trimmed.
    if (tokenizer.hasMoreTokens()) {
      return tokenizer.nextToken();
    }

    return null;
  }
}
