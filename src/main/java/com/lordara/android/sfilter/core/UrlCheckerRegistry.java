/*
 * Lazily creates and caches one empty SHTTPURLPatternChecker per key string in a HashMap; repeated
 * requests for a key return that same instance.
 */
package com.lordara.android.sfilter.core;

import java.util.HashMap;

class UrlCheckerRegistry
{
  HashMap<String, SHTTPURLPatternChecker> checkers = null;

  public UrlCheckerRegistry() {
    this.checkers = new HashMap();
  }

  public SHTTPURLPatternChecker getUrlChecker(String url) {
    SHTTPURLPatternChecker checker = (SHTTPURLPatternChecker)this.checkers.get(url);
    if (checker == null) {
      checker = new SHTTPURLPatternChecker();
      this.checkers.put(url, checker);
    }
    return checker;
  }
}
