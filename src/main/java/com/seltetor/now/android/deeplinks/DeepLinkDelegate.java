/*
 * Routes links through BaseDeepLinkDelegate using DeepLinkParser first and MobileDeepLinkParser
 * second, in the order the constructor receives them.
 */
package com.seltetor.now.android.deeplinks;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.airbnb.deeplinkdispatch.Parser;
import com.seltetor.now.android.ui.mobile.MobileDeepLinkParser;

import java.util.Arrays;

public final class DeepLinkDelegate extends BaseDeepLinkDelegate {
  public DeepLinkDelegate(DeepLinkParser deepLinkParser, MobileDeepLinkParser mobileDeepLinkParser) {
    super(Arrays.asList(new Parser[]{deepLinkParser, mobileDeepLinkParser}));
  }
}
