package com.lordara.android.sfilter.util;

import java.io.StringWriter;

/**
 * The writer a {@link CustomTag} writes its part of a dynamic page to; the page text collects in it.
 */
public class SimpleDynamicPageWriter extends StringWriter {
}
