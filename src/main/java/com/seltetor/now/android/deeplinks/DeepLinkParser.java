/*
 * Returns the first entry in a fixed, unmodifiable list that matches the URI string, or null when
 * none does. The list is built from an empty array, so parseUri returns null for every input.
 */
package com.seltetor.now.android.deeplinks;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DeepLinkParser implements Parser {
  public static final List<DeepLinkEntry> entries = Collections.unmodifiableList(Arrays.asList(
      new DeepLinkEntry[0]
  ));

  @Override public DeepLinkEntry parseUri(String uriString) {
    for (DeepLinkEntry entry : DeepLinkParser.entries) {
      if (entry.matches(uriString)) {
        return entry;
      }
    }
    return null;
  }
}
