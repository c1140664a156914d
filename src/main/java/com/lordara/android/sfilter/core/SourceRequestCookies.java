/*
 * Reads name/value pairs out of two header names of an HttpRequest once, at construction, keeping
 * the pairs from each header name in its own list. Later changes to the request are not reflected.
 * getCookie searches both lists, first then second, while getCookie1 and getCookie2 search one
 * each; all return every value whose name matches exactly, so a repeated name yields several
 * values and a missing name yields an empty array. toString lists all pairs of both lists in
 * stored order.
 */
package com.lordara.android.sfilter.core;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SourceRequestCookies
{
  /**
   * Entries 0 and 1 are the two header names read by loadHeaders; 2 opens the toString output and
   * 3 follows each pair.
   */
  private static final String[] decodedStrings;

  // XOR-decodes the string table used for header names and toString()
  static {
    String[] decoded = new String[4];
    char data[] = "".toCharArray();
    int key = 0;
    while (data.length > key) {
      char c = data[key];
      switch(key % 5) {
      case 0:
        c = (char) (c ^ 0x37);
        break;
      case 1:
        c = (char) (c ^ 0x2e);
        break;
      case 2:
        c = (char) (c ^ 0x42);
        break;
      case 3:
        c = (char) (c ^ 0x29);
        break;
      default:
        c = (char) (c ^ 0x47);
      }
      data[key] = c;
      key++;
    }

    decoded[0] = new String(data).intern();

    char data1[] = "".toCharArray();
    int key1 = 0;
    while (data1.length > key1) {
      char c1 = data1[key1];
      switch(key1 % 5) {
      case 0:
        c1 = (char) (c1 ^ 0x37);
        break;
      case 1:
        c1 = (char) (c1 ^ 0x2e);
        break;
      case 2:
        c1 = (char) (c1 ^ 0x42);
        break;
      case 3:
        c1 = (char) (c1 ^ 0x29);
        break;
      default:
        c1 = (char) (c1 ^ 0x47);
      }
      data1[key1] = c1;
      key1++;
    }

    decoded[1] = new String(data1).intern();

    char data2[] = "".toCharArray();
    int key2 = 0;
    while (data2.length > key2) {
      char c2 = data2[key2];
      switch(key2 % 5) {
      case 0:
        c2 = (char) (c2 ^ 0x37);
        break;
      case 1:
        c2 = (char) (c2 ^ 0x2e);
        break;
      case 2:
        c2 = (char) (c2 ^ 0x42);
        break;
      case 3:
        c2 = (char) (c2 ^ 0x29);
        break;
      default:
        c2 = (char) (c2 ^ 0x47);
      }
      data2[key2] = c2;
      key2++;
    }

    decoded[2] = new String(data2).intern();

    char data3[] = "".toCharArray();
    int key3 = 0;
    while (data3.length > key3) {
      char c3 = data3[key3];
      switch(key3 % 5) {
      case 0:
        c3 = (char) (c3 ^ 0x37);
        break;
      case 1:
        c3 = (char) (c3 ^ 0x2e);
        break;
      case 2:
        c3 = (char) (c3 ^ 0x42);
        break;
      case 3:
        c3 = (char) (c3 ^ 0x29);
        break;
      default:
        c3 = (char) (c3 ^ 0x47);
      }
      data3[key3] = c3;
      key3++;
    }

    decoded[3] = new String(data3).intern();

    decodedStrings = decoded;
  }
 /**
  * Used only by loadHeaders; a null request makes the constructor throw a NullPointerException at
  * getHeaders.
  */
 HttpRequest request = null;
 /**
  * Pairs from the header named by decodedStrings[0], in header order, then in order within each
  * header value.
  */
 ArrayList<NameValuePair> firstCookies = new ArrayList<NameValuePair>();
 /**
  * Pairs from the header named by decodedStrings[1], kept apart so getCookie1 and getCookie2 can
  * search each source alone.
  */
 ArrayList<NameValuePair> secondCookies = new ArrayList<NameValuePair>();

 public SourceRequestCookies(HttpRequest request)
 {
   this.request = request;
   loadHeaders();
 }

 void loadHeaders()
 {
   Header[] heads = this.request.getHeaders(decodedStrings[0]);

   Header[] heads2 = this.request.getHeaders(decodedStrings[1]);

   // Each list is filled only from its own header name, so the two sources never mix.
   if (heads != null) {
     parseHeaders(heads, this.firstCookies);
   }
   if (heads2 != null)
     parseHeaders(heads2, this.secondCookies);
 }

 /**
  * Splits each header value into pieces; for a piece containing the separator, the text before its
  * first occurrence becomes the name and the text after the following character becomes the value,
  * both trimmed. Pieces without it are dropped. Pairs are appended, so a second call would
  * duplicate them.
  */
 void parseHeaders(Header[] headers, ArrayList<NameValuePair> target) {
   // When Logger.b is true both loops stop after their first pass, so only the first piece of the
   // first header is considered.
   boolean bool = Logger.b;
   for (int i = 0; i < headers.length; ++i) {
     String[] cookies = headers[i].getValue().split("");
     for (int j = 0; j < cookies.length; ++j) {
       int index = cookies[j].indexOf("");
       if (index != -1) {
         String name = cookies[j].substring(0, index);
         String value = cookies[j].substring(index + 1, cookies[j].length());
         target.add(new BasicNameValuePair(name.trim(), value.trim()));
      }
            		if(bool) {
            			break;
                }
     }
            		if(bool) {
            			break;
                }
   }
 }

 /**
  * Scans the given lists in array order and each list in stored order, collecting values whose
  * pair name equals name case-sensitively, so values from earlier lists come first in the result.
  */
 String[] findValues(String name, ArrayList<NameValuePair>[] targets) {
   boolean bool = Logger.b;
   ArrayList searched = new ArrayList();
   for (int i = 0; i < targets.length; ++i) {
     ArrayList cs = targets[i];
     
     for (int j = 0; j < cs.size(); ++j) { 
       NameValuePair pair = (NameValuePair)cs.get(j);
       if (pair.getName().equals(name)) {
         searched.add(pair.getValue());
       }
            		if(bool) {
            			break;
                }
     }
            		if(bool) {
            			break;
                }
   }

   return



     (String[])searched.toArray(new String[searched.size()]);
 }

 public String[] getCookie(String name) {
   return findValues(name, new ArrayList[] { this.firstCookies, 
       this.secondCookies });
 }

 public String[] getCookie1(String name) {
   return findValues(name, new ArrayList[] { this.firstCookies });
 }

 public String[] getCookie2(String name) {
   return findValues(name, new ArrayList[] { this.secondCookies });
 }

 /**
  * Writes the heading entry, then each pair of firstCookies followed by those of secondCookies as
  * name, joining literal, value and the trailing entry.
  */
 @Override
 public String toString() {
   boolean bool = Logger.b;
   StringBuffer sb = new StringBuffer();
   sb.append(decodedStrings[2]);
   for (int i = 0; i < this.firstCookies.size(); ++i) {
     NameValuePair param = (NameValuePair)this.firstCookies.get(i);
     sb.append(param.getName() + "" + param.getValue() + decodedStrings[3]);
            		if(bool) {
            			break;
                }
   }
   for (int i = 0; i < this.secondCookies.size(); ++i) {
     NameValuePair param = (NameValuePair)this.secondCookies.get(i);
     sb.append(param.getName() + "" + param.getValue() + decodedStrings[3]);
            		if(bool) {
            			break;
                }
   }
   return sb.toString();
 }
}
