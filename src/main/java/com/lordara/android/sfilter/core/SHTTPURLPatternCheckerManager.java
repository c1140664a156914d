/*
 * Keeps one SHTTPURLPatternChecker per key string, created empty on first request and reused
 * afterward, so filters set on a returned checker persist for that key.
 */
package com.lordara.android.sfilter.core;

import java.util.HashMap;

class SHTTPURLPatternCheckerManager
{
  HashMap<String, SHTTPURLPatternChecker> hMap = null;

  public SHTTPURLPatternCheckerManager() {
    this.hMap = new HashMap();
  }

  public SHTTPURLPatternChecker getUrlChecker(String url) {
    SHTTPURLPatternChecker checker = (SHTTPURLPatternChecker)this.hMap.get(url);
    if (checker == null) {
      checker = new SHTTPURLPatternChecker();
      this.hMap.put(url, checker);
    }
    return checker;
  }
}
