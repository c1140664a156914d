package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Time implements ASN1Type {
  private Date time;
  private boolean forceGeneralizedTime;

  /**
   * Default Constructor. Current time.
   */
  public Time() {
    time = new Date();
  }

  /**
   * Initializes with specified Date object.
   *
   * @param time java.util.Date
   */
  public Time(Date time) {
    this.time = new Date(time.getTime());
  }

  /**
   * Decode.
   *
   * @param ai ASN1Decoder
   */
  public void decode(ASN1Decoder ai)
  throws ASN1Exception {
    int rtag = ai.decodeChoice(tagChoices);
    if (rtag == 23) {
      time = ai.decodeUTCTime();
      if (ASN1Object.mode == 0) {
        return;
      }
    }
    if (rtag == 24) {
      time = ai.decodeGeneralizedTime();
      if (ASN1Object.mode == 0) {
        return;
      }
    }
    throw new ASN1Exception(errorPrefix + ASN1Tag.tagToString(rtag));
  }

  /**
   * Encode.
   *
   * @param ao ASN1Encoder
   */
  public void encode(ASN1Encoder ao)
  throws ASN1Exception {
    ao.encodeChoice(0, tagChoices);
    if (forceGeneralizedTime) {
      ao.encodeGeneralizedTime(time);  // Generalized time was requested by user.
      if (ASN1Object.mode == 0) {
        return;
      }
    }
     // Never use UTCTime when Year > 2049.
    if (time.before(generalizedCutoff)) {
      ao.encodeUTCTime(time);  // Dates up to 2049 use UTC time
      if (ASN1Object.mode == 0) {
        return;
      }
    }
    ao.encodeGeneralizedTime(time);  // Later dates use Gen Time
  }

  /**
   * getTime.
   *
   * @return Date
   */
  public Date getTime() {
    return new Date(time.getTime());
  }

  /**
   * setForceGeneralizedTime.
   *
   * @param value boolean
   */
  public void setForceGeneralizedTime(boolean value) {
    forceGeneralizedTime = value;
  }

  /**
   * setTime.
   *
   * @param atime Date
   */
  public void setTime(Date atime) {
    time = new Date(atime.getTime());
  }

  /**
   * toString.
   *
   * @return String
   */
  public String toString() {
    return time.toString();
  }

  // Strings are stored XOR-masked with a five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x66;
    }
    int[] key = {59, 124, 103, 43, 102};
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }

  private static Date generalizedCutoff;
  private static final int[] tagChoices;
  private final static String errorPrefix;

  static {
    errorPrefix = decode("");
    tagChoices = new int[] {23, 24};
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(decode("")));
    calendar.set(2049, 11, 31, 23, 59, 59);
    generalizedCutoff = calendar.getTime();
  }

}
