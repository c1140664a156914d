/*
 * Decides whether a URL string passes a filter built from three lists: exact URLs, substrings, and
 * excepted prefixes. match first asks isInclude, which accepts on an exact equal in FullURLFilters
 * or a substring hit from PartURLFilters, then rejects an accepted url that starts with any
 * ExceptedURLFilters entry. The add and remove methods never edit an array in place; they rebuild
 * a deduplicated array through a HashSet and store it with the matching setter, so element order
 * is not kept. The public fields and setters can also replace a list directly, and clear nulls all
 * three.
 */
package com.lordara.android.sfilter.core;

import java.util.HashSet;

public class SHTTPURLPatternChecker
{
  public String[] FullURLFilters = null;
  public String[] PartURLFilters = null;
  public String[] ExceptedURLFilters = null;

  /**
   * Filled once by the static block; in toString entry 0 heads the exact section, 2 the part
   * section, 3 the excepted section, and 1 follows every listed entry.
   */
  private static final String[] decodedStrings;

  // XOR-decodes the string table used by toString()
  static {
    String[] decoded = new String[4];
    char data[] = "".toCharArray();
    int key = 0;
    // Each char is XORed with one of five keys chosen by its index modulo 5; the same loop shape
    // repeats for all four entries.
    while (data.length > key) {
      char c = data[key];
      switch(key % 5) {
      case 0:
        c = (char) (c ^ 0x75);
        break;
      case 1:
        c = (char) (c ^ 0xc);
        break;
      case 2:
        c = (char) (c ^ 0x7c);
        break;
      case 3:
        c = (char) (c ^ 0x38);
        break;
      default:
        c = (char) (c ^ 0x51);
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
        c1 = (char) (c1 ^ 0x75);
        break;
      case 1:
        c1 = (char) (c1 ^ 0xc);
        break;
      case 2:
        c1 = (char) (c1 ^ 0x7c);
        break;
      case 3:
        c1 = (char) (c1 ^ 0x38);
        break;
      default:
        c1 = (char) (c1 ^ 0x51);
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
        c2 = (char) (c2 ^ 0x75);
        break;
      case 1:
        c2 = (char) (c2 ^ 0xc);
        break;
      case 2:
        c2 = (char) (c2 ^ 0x7c);
        break;
      case 3:
        c2 = (char) (c2 ^ 0x38);
        break;
      default:
        c2 = (char) (c2 ^ 0x51);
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
        c3 = (char) (c3 ^ 0x75);
        break;
      case 1:
        c3 = (char) (c3 ^ 0xc);
        break;
      case 2:
        c3 = (char) (c3 ^ 0x7c);
        break;
      case 3:
        c3 = (char) (c3 ^ 0x38);
        break;
      default:
        c3 = (char) (c3 ^ 0x51);
      }
      data3[key3] = c3;
      key3++;
    }

    decoded[3] = new String(data3).intern();

    decodedStrings = decoded;
  }
 
 /**
  * Rebuilds the exact list with url added; see concate for ordering and duplicates.
  */
 public void addExactMatchUrls(String url)
 {
   setExactMatchUrls(concate(FullURLFilters, url));
 }
 public void addExceptedMatchUrls(String url)
 {
   setExceptedMatchUrls(concate(ExceptedURLFilters, url));
 }
 public void addPartMatchUrls(String url)
 {
   setPartMatchUrls(concate(PartURLFilters, url));
 }
 /**
  * After clear, isInclude finds no list, so match returns false for every url.
  */
 public void clear(){
  setExactMatchUrls(null);
  setPartMatchUrls(null);
  setExceptedMatchUrls(null);
 }
 /**
  * Copies array into a HashSet, adds add, and returns a new array of the set, so a null array acts
  * as empty and a duplicate leaves the size unchanged: {"a","b"} plus "a" gives two elements in
  * unspecified order.
  */
 protected String[] concate(String[] array, String add)
 {
   // Logger.b is read once per call; when it is true each loop in this class stops after its first
   // element.
   boolean bool = Logger.b;
   HashSet set = new HashSet();
   if (array != null) {
     for (int i = 0; i < array.length; ++i) {
       set.add(array[i]);
            		if(bool) {
            			break;
                }
     }
   }
   set.add(add);
   return (String[])set.toArray(new String[set.size()]);
 }
 
 protected boolean isInclude(String url)
 {
   boolean bool = Logger.b;
   if ((this.FullURLFilters != null) && (this.FullURLFilters.length > 0)) {
     for (int i = 0; i < this.FullURLFilters.length; ++i) {
       if (this.FullURLFilters[i].equals("")) 
          return true;
       if (this.FullURLFilters[i].equals(url))
         return true;
            		if(bool) {
            			break;
                }
     }
   }if ((this.PartURLFilters != null) && (this.PartURLFilters.length > 0)) {
     for (int i = 0; i < this.PartURLFilters.length; ++i) {
       if (url.indexOf(this.PartURLFilters[i]) != -1) {
         return true;
       }
            		if(bool) {
            			break;
                }
     }
     return false;
   }
   return false;
 }
 public boolean match(String url) {
   boolean bool = Logger.b;
   boolean flag = false;
   flag = isInclude(url);
   if ((flag) && (this.ExceptedURLFilters != null) && (this.ExceptedURLFilters.length > 0)) {
     for (int i = 0; i < this.ExceptedURLFilters.length; ++i) {
       if (this.ExceptedURLFilters[i].equals("")) return false;
       if (url.startsWith(this.ExceptedURLFilters[i]))
         return false;
            		if(bool) {
            			break;
                }
     }
   }

  // Reached when the url was not included, or when no excepted prefix matched it.
  return flag;
 }
 /**
  * Same rebuild as concate but drops element; removing an absent value returns the same contents,
  * possibly reordered.
  */
 protected String[] remove(String[] array, String element)
 {
   boolean bool = Logger.b;
   HashSet set = new HashSet();
   if (array != null) {
     for (int i = 0; i < array.length; ++i) {
       set.add(array[i]);
            		if(bool) {
            			break;
                }
     }
   }
   set.remove(element);
   return (String[])set.toArray(new String[set.size()]);
 }
 public void removeExactMatchUrls(String url)
 {
   setExactMatchUrls(remove(this.FullURLFilters, url));
 }
 public void removeExceptedMatchUrls(String url) {
   setExceptedMatchUrls(remove(this.ExceptedURLFilters, url));
 }
 public void removePartMatchUrls(String url) {
   setPartMatchUrls(remove(this.PartURLFilters, url));
 }
 /**
  * Stores the caller's array reference itself, so later writes into that array change what match
  * sees.
  */
 public void setExactMatchUrls(String[] array) {
   this.FullURLFilters = array;
 }
 public void setExceptedMatchUrls(String[] array) {
   this.ExceptedURLFilters = array;
 }
 public void setPartMatchUrls(String[] array) {
   this.PartURLFilters = array;
 }
 
 @Override
 public String toString()
 {
   boolean bool = Logger.b;
   StringBuffer sb = new StringBuffer();
   if ((this.FullURLFilters != null) && (this.FullURLFilters.length > 0)) {
     sb.append(decodedStrings[0]);
     for (int i = 0; i < this.FullURLFilters.length; ++i) {
       sb.append(this.FullURLFilters[i] + decodedStrings[1]);
            		if(bool) {
            			break;
                }
     }
   }
   if ((this.PartURLFilters != null) && (this.PartURLFilters.length > 0)) {
     sb.append(decodedStrings[2]);
     for (int i = 0; i < this.PartURLFilters.length; ++i) {
       sb.append(this.PartURLFilters[i] + decodedStrings[1]);
            		if(bool) {
            			break;
                }
     }
   }
   if ((this.ExceptedURLFilters != null) && (this.ExceptedURLFilters.length > 0)) {
     sb.append(decodedStrings[3]);
     for (int i = 0; i < this.ExceptedURLFilters.length; ++i) {
       sb.append(this.ExceptedURLFilters[i] + decodedStrings[1]);
            		if(bool) {
            			break;
                }
     }
   }
   return sb.toString();
 }
}
