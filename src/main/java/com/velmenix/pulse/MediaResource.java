/*
 * Ad resource whose constructor accepts arguments but stores none of them.
 */
package com.velmenix.pulse;

import java.net.URL;

public class MediaResource implements AdResource {
  public MediaResource(URL uri, String mimeType, URL thirdPartyClickthroughUri) {
  }
}
