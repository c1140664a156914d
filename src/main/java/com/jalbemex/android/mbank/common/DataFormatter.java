/*
 * Turns raw fixed-width strings such as account numbers, ID numbers, amounts, rates, dates and
 * times into display text, and holds a few small calendar and string helpers. The public instance
 * method applyRuleChain splits a "+"-separated rule string and passes the value through
 * applyConversionRule once per rule, in order. applyConversionRule picks a branch by rule name.
 * Named rules such as FAcctNo or FRef pick an "InsHyphen_…" rule and loop back, and
 * insertDelimiters then cuts the value into groups of the given lengths. The class has no fields,
 * so each call depends only on its arguments and, for getRecentMonths, the current calendar.
 */
package com.jalbemex.android.mbank.common;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataFormatter {
	
    /**
     * Keeps only ASCII letters in their original order, so "A1b-2C" gives "AbC"; accented or
     * non-Latin letters are dropped.
     */
    public static String extractLetters(String text)
    {
        String result = "";
        
        Pattern p = Pattern.compile("[a-zA-Z]");

        Matcher m = p.matcher(text);

        while (m.find()) {
                result += m.group();
        }

        return result;
    }

    /**
     * Month must be given as an unpadded number string, because months are matched as exact
     * strings; anything that is not February and not a 31-day month falls through to "30".
     */
    public static String daysInMonth(String year, String month) {
            Log.d("ddValueFactory", year + "|" + month);

            if("2".equals(month)) {
                    // Gregorian leap rule: 2000 is divisible by 400 and gives "29"; 1900 is
                    // divisible by 100 but not by 400, so it gives "28".
                    if((Integer.parseInt(year)%4==0
                                    && Integer.parseInt(year)%100!=0)
                                    || Integer.parseInt(year)%400==0) {
                            return "29";
                    } else {
                            return "28";
                    }
            } else if("1".equals(month)
                            || "3".equals(month)
                            || "5".equals(month)
                            || "7".equals(month)
                            || "8".equals(month)
                            || "10".equals(month)
                            || "12".equals(month)) {
                    return "31";
            }

            return "30";
    }
   
    // Splits inpStr into groups whose lengths are listed in mmt ("_"-separated) and joins them with delimiter.
    private static String insertDelimiters(String inpStr, String delimiter,
                    String mmt)
    {
            String retStr = "";
            StringTokenizer st = new StringTokenizer(mmt, "_");
            boolean isBlankStr = true;

            // An empty or all-space input leaves isBlankStr true and is returned untouched, so
            // callers get blanks back instead of delimiters.
            for (int i=0;i<inpStr.length();i++)
            {
                    if (inpStr.charAt(i) != ' ')
                    {
                            isBlankStr = false;
                            break;
                    }
                    else
                            isBlankStr = true;
            }

            if (isBlankStr)
                    return inpStr;

            // Each token is a group length taken from the front of the input; "123456789012" with
            // "3_6_3" gives "123-456789-012". Characters past the sum of the lengths are dropped.
            // If the input is too short, substring throws, and the text built so far is returned:
            // "12345" with "3_6_3" gives "123-".
            try
            {
                    int pos = 0;
                    int cnt = 0;
                    while(st.hasMoreTokens())
                    {
                            cnt = Integer.parseInt(st.nextToken());
                            retStr += inpStr.substring(pos, pos + cnt); // 567890
                            pos += cnt;
                            if(st.hasMoreTokens()) // 567890-1234567
                                    retStr += delimiter;
                    }
            }
            catch(Exception ex)
            {
            	ex.printStackTrace();
            }
            return retStr;
    }
   
    
	/**
	 * Builds twelve "year - month" labels, newest first, running back across the year boundary;
	 * months are not zero-padded.
	 */
	public static String[] getRecentMonths() 
	{
		String[] res = new String[12];
		
		Calendar nowC = Calendar.getInstance();
    	int now_y = nowC.get(Calendar.YEAR);
    	int now_m = nowC.get(Calendar.MONTH)+1;
    	
		nowC.add(Calendar.MONTH, -12);
    	int prev_y = nowC.get(Calendar.YEAR);
    	int prev_m = nowC.get(Calendar.MONTH)+1;
		
		int idx=0;
		for(int i=now_m; i>0; i--) {
			res[idx++] = now_y + " - " + Integer.toString(i);
		}
		
		System.out.println(now_y + "|" + now_m);
		System.out.println(prev_y + "|" + prev_m);
		// prev_m equals the current month one year back, so this fills only the months after it.
		// In month 5, the first loop adds 5 down to 1 and this one adds 12 down to 6, which makes
		// 12 entries in total.
		for(int i=12; i>prev_m && idx<12; i--) {
			res[idx++] = prev_y + " - " + Integer.toString(i);
		}
		
		return res;
	}
	
	public static String defaultEmpty(String value) {
		return "".equals(value)?"":value;
	}
	
	/**
	 * 전달받은 문자열을 포맷시켜 반환한다.
	 * @param value 원본 문자열(예 : YYYYMMDD)
	 * @return 포맷된 문자열(예 : YYYY-MM-DD)
	 */
	public static String formatDateOrTime(String value) {
		// Length 8 is treated as a date and length 4 as a time, so "0930" gives "09:30"; any other
		// non-empty length is returned unchanged.
		return (!"".equals(value) && value.length() == 8)?
				value.substring(0, 4) + "-" +
				value.substring(4, 6) + "-" +
				value.substring(6, 8):
			(!"".equals(value) && value.length() == 4)?
					value.substring(0, 2) + ":" +
					value.substring(2, 4):
			"".equals(value)?"":value;
	}
	
	// Applies a single conversion rule; rules that map to another rule are re-applied in the loop.
	private String applyConversionRule(String strule, String value) {
		String retStr = value;
        String newRule = strule;
        // Rules that only choose a layout set newRule and continue, so the loop runs again with
        // that rule; every other path reaches the final break and returns retStr.
        while(true) {
            String rules = newRule.trim();
            
            if( rules.compareToIgnoreCase("AcctNo") == 0 ) {
            	
            	retStr = retStr.trim();
            	// An 11-character value is split 3-2-5-1 and a 12-character value 3-6-3, with the
            	// first 10 or 12 characters used; other lengths are returned trimmed but
            	// unhyphenated.
            	if (retStr.length() == 11) {
            		retStr = retStr.substring(0, 3)+"-"+retStr.substring(3, 5)+"-"+retStr.substring(5, 10)+"-"+retStr.substring(10, 11);
            	}
            	else if (retStr.length() == 12) {
            		retStr = retStr.substring(0, 3)+"-"+retStr.substring(3, 9)+"-"+retStr.substring(9, 12);
            	}
            	break;

            } else if( rules.compareToIgnoreCase("NAcctNo") == 0 ) {
                if( retStr.trim().length() == 12 ) {
                    newRule = "InsHyphen_3_6_3";
                    continue;
                }

            } else if( rules.compareToIgnoreCase("FAcctNo") == 0 ) {
            	// After spaces are removed, values without a JCD, JSD or JTD marker use a 3-6-3
            	// layout, or 3-6-3-3 when they start with "862". Marked values use 3-3-6 when 12,
            	// 15 or 18 long and 3-3-6-1 otherwise. An empty result skips the continue and is
            	// returned as "".
            	retStr = removeSpaces(retStr);
            	if( retStr.trim().length() > 0 ) {
                    if( retStr.indexOf("JCD") == -1 && retStr.indexOf("JSD") == -1 && retStr.indexOf("JTD") == -1 ) {
                        if( "862".equals( retStr.substring(0, 3) ) ) {
                            newRule = "InsHyphen_3_6_3_3";
                        	retStr = retStr.substring(0, 15);
                        } else {
                            newRule = "InsHyphen_3_6_3";
                        	retStr = retStr.substring(0, 12);
                        }
                    } else {
                        if ( retStr.trim().length() == 18 || retStr.trim().length() == 12 || retStr.trim().length() == 15) {
                            newRule = "InsHyphen_3_3_6";
                        	retStr = retStr.substring(0, 12);
                    	} else {
                            newRule = "InsHyphen_3_3_6_1";
                        	retStr = retStr.substring(0, 13);
                    	}
                    }
                    continue;
            	}

            //fixed account 뒤에 3자리 더 붙이기
            } else if( rules.compareToIgnoreCase("FAcctNo2") == 0 ) {
            	// Same choices as FAcctNo, but the last three characters are appended to the kept
            	// prefix and given their own group. For example, "123456789012345" without a
            	// marker keeps "123456789012" plus "345" and gives "123-456789-012-345".
            	retStr = removeSpaces(retStr);
            	if( retStr.trim().length() > 0 ) {
                    if( retStr.indexOf("JCD") == -1 && retStr.indexOf("JSD") == -1 && retStr.indexOf("JTD") == -1 ) {
                        if( "862".equals( retStr.substring(0, 3) ) ) {
                            newRule = "InsHyphen_3_6_3_3_3";
                        	// fixed account 뒤에 3자리 더 붙이기
                        	retStr = retStr.substring(0, 15) + retStr.substring(retStr.length()-3);
                        } else {
                            newRule = "InsHyphen_3_6_3_3";
                        	retStr = retStr.substring(0, 12) + retStr.substring(retStr.length()-3);
                        }
                    } else {
                    	// fixed account 뒤에 3자리 더 붙이기
                        if ( retStr.trim().length() == 18 || retStr.trim().length() == 12 || retStr.trim().length() == 15) {
                            newRule = "InsHyphen_3_3_6_3";
                        	retStr = retStr.substring(0, 12) + retStr.substring(retStr.length()-3);
                    	} else {
                    		// fixed account 뒤에 3자리 더 붙이기
                            newRule = "InsHyphen_3_3_6_1_3";
                        	retStr = retStr.substring(0, 13) + retStr.substring(retStr.length()-3);
                    	}
                    }
                    continue;
            	}

            } else if( rules.compareToIgnoreCase("SSN") == 0) {
                // Values of 10 characters or fewer are returned unchanged. A 14-character value
                // loses its last character, and a leading "999" is stripped. Ten remaining
                // characters become "12345" plus five asterisks, split 3-2-5. Thirteen become the
                // first six plus seven asterisks, split 6-7, such as "900101-*******".
                if( retStr.length() > 10 ) {
	                if( retStr.length() == 14 ) {
	                	retStr = retStr.substring(0, 13);
	                	if( retStr.startsWith("999") )
	                		retStr = retStr.substring(3);
	
	                	if( retStr.length() == 10 )
	                		retStr = applyConversionRule("InsHyphen_3_2_5", retStr.substring(0, 5)+"*****");
	                	else if (retStr.length() == 13)
	                		retStr = applyConversionRule("InsHyphen_6_7", retStr.substring(0, 6)+"*******");
	                } else {
		                if( retStr.startsWith("999") )
		                	retStr = retStr.substring(3);
		                
		                if( retStr.length() == 10 )
		                	retStr = applyConversionRule("InsHyphen_3_2_5", retStr.substring(0, 5)+"*****");
		                else if (retStr.length() == 13)
		                	retStr = applyConversionRule("InsHyphen_6_7", retStr.substring(0, 6)+"*******");
	                }
                }
            } else if( rules.compareToIgnoreCase("SSNO") == 0) {
                // Same length handling as SSN, but the digits are hyphenated without masking.
                if( retStr.length() > 10 ) {
	                if( retStr.length() == 14 ) {
	                	retStr = retStr.substring(0, 13);
	                	if( retStr.startsWith("999") )
	                		retStr = retStr.substring(3);
	
	                	if( retStr.length() == 10 )
	                		retStr = applyConversionRule("InsHyphen_3_2_5", retStr);
	                	else if (retStr.length() == 13)
	                		retStr = applyConversionRule("InsHyphen_6_7", retStr);
	                } else {
		                if( retStr.startsWith("999") )
		                	retStr = retStr.substring(3);
		                
		                if( retStr.length() == 10 )
		                	retStr = applyConversionRule("InsHyphen_3_2_5", retStr);
		                else if (retStr.length() == 13)
		                	retStr = applyConversionRule("InsHyphen_6_7", retStr);
	                }
                }
			} else if( rules.compareToIgnoreCase("EMAIL") == 0) {
            	String name="", domain="";
	
            	if(retStr.indexOf("@") != -1)
            	{
            		name = retStr.substring(0,retStr.indexOf("@"));
            		int chcnt = retStr.substring(retStr.indexOf("@")+1).length(); // @뒤의 글자 갯수를 구한다.
            		for(int i=0;i<chcnt;i++)
            			domain += "*";
            	} else {
            		name = retStr;
            	}
            	retStr = name + "@" + domain;
            } else if( rules.compareToIgnoreCase("FRef") == 0) {
                retStr = retStr.trim();
                // Only 12- and 16-character references get a layout, 3-3-6 and 4-3-4-5; other
                // lengths are returned trimmed.
                if( retStr.length() == 12 ) {
                    newRule = "InsHyphen_3_3_6";
                    continue;
                }
                else if( retStr.length() == 16 ) {
                    newRule = "InsHyphen_4_3_4_5";
                    continue;
                }
            	
            } else if( rules.compareToIgnoreCase("ClientNo") == 0) {
            	newRule = "InsHyphen_3_6_1";
            	continue;
            } else {
				if( rules.startsWith("InsHyphen_") ) {
					// substring(10) strips the "InsHyphen_" prefix, leaving the group lengths such
					// as "3_6_3"; the slash rule strips the 9-character "InsSlash_" prefix.
					retStr = insertDelimiters(retStr, "-", rules.substring(10));
				} else if( rules.startsWith("InsSlash_") ) {
					retStr = insertDelimiters(retStr, "/", rules.substring(9));
				} else if( rules.compareTo("DelChar") == 0 ) {
					// The exact name "DelChar" keeps only digits; it is tested before the
					// "DelChar_" prefix rule below.
					retStr = extractDigits(retStr);
				} else if( rules.compareToIgnoreCase("InsCommaToNumber") == 0 || rules.startsWith("Curry") ) {
					// Curry_2를 처리한다.
					// 소수점 뒤의 자릿수 만큼 insert 하도록
					boolean isNeededExtra2DecimalDigit = false;
					int extraDecimalDigit = 0;
					// "Curry_N" fixes the fraction to N digits, truncating extra digits or padding
					// with zeros; plain "InsCommaToNumber" keeps the fraction as given.
					if (rules.startsWith("Curry_")){
						isNeededExtra2DecimalDigit = true;
						extraDecimalDigit = Integer.parseInt(rules.substring(6));
					}

					String intPart = "";
					String dotPart = "";

					String tmpStr = retStr.trim();
					
					if( tmpStr.length() == 0) {
						retStr = "0";
					} else {
						boolean isMinus = false;

						// Markers are removed in the order "*", "+", "-", and only a minus sign is
						// restored on output.
						if( tmpStr.startsWith("*") )
							tmpStr = tmpStr.substring(1, tmpStr.length());

						if( tmpStr.startsWith("+") )
							tmpStr = tmpStr.substring(1, tmpStr.length());

						if( tmpStr.startsWith("-") ) {
							tmpStr = tmpStr.substring(1, tmpStr.length());
							isMinus = true;
						}

						int dotPos = tmpStr.indexOf(".");
						if( dotPos != -1 ) {
                			dotPart = tmpStr.substring(dotPos+1);
							intPart = tmpStr.substring(0, dotPos);
						}
						else
							intPart = tmpStr;

						if (isNeededExtra2DecimalDigit) {
							String tmpStr2 = "";
							for (int i=0; i<extraDecimalDigit; i++) {
								if (i < dotPart.length())
									tmpStr2 = tmpStr2 + dotPart.charAt(i);
								else
									tmpStr2 = tmpStr2 + "0";
							}
							dotPart = tmpStr2;
						}

						// Strips leading zeros from the integer part, keeping at least one digit,
						// before grouping.
						intPart = applyConversionRule("DelZero", intPart);

						retStr = "";
						// Commas go before each index whose remainder mod 3 equals length mod 3.
						// For "-001234567.5" with Curry_2, the integer part becomes "1234567",
						// which has length 7 and remainder 1, so commas go before indexes 1 and 4.
						// The result is "-1,234,567.50".
						int entryCnt = intPart.length() % 3;
						int listIdx=0;
						while(listIdx < intPart.length()) {
							if ((listIdx%3) == entryCnt && listIdx != 0) {
								retStr = retStr + ",";
							}
							retStr = retStr + intPart.charAt(listIdx++);
						}

						if ( isMinus ) {
							retStr = "-" + retStr;
						}
                        
                		if( !dotPart.equals("") ) retStr = retStr + "." + dotPart;


					}
				} else if( rules.compareToIgnoreCase("NCurry") == 0 ) {
					String tmpStr = retStr.trim();
					if( tmpStr.equals("") ) {
					    retStr = "0";
					} else {
						int dLen = tmpStr.length();
						String beforfloat = tmpStr.substring(0, dLen - 3);
						NumberFormat fm = NumberFormat.getInstance();
						retStr = fm.format(Double.parseDouble(beforfloat));

						String floatPart = tmpStr.substring(dLen - 3, dLen);
						if( "0".equals( tmpStr.substring(dLen - 1, dLen) ) )
						    floatPart = floatPart.substring(0, 2);
					}
				} else if( rules.compareToIgnoreCase("InsCommaDotNumber") == 0 || rules.compareToIgnoreCase("ECurry") == 0 ) {
					String tmpStr = retStr.trim();

					if( tmpStr.equals("") ) {
						retStr = "";
					} else {
						// The last two characters are the fraction, and short input is left-padded
						// to three characters. "123456" gives "1,234.56" and "5" gives "0.05"; the
						// grouping symbol comes from the default locale's NumberFormat.
						int dLen = tmpStr.length();
						if( dLen == 2 ) tmpStr = "0" + tmpStr;
						if( dLen == 1 ) tmpStr = "00" + tmpStr;
						dLen = tmpStr.length();
						String beforfloat = tmpStr.substring(0, dLen - 2);
						NumberFormat fm = NumberFormat.getInstance();
						retStr = fm.format(Double.parseDouble(beforfloat));

						String floatPart = tmpStr.substring(dLen - 2, dLen);
						retStr = retStr + "." + floatPart;
					}
				}
				// Thousand separator rule
				else if( rules.compareToIgnoreCase("FCurry") == 0 ) {
					// 소수점 밑 3자리까지 존재한다
					String tmpStr = retStr.trim();
					if( tmpStr.equals("") ) {
						retStr = "0.00";
					} else {
						// The last three characters are the fraction, and a trailing zero is
						// dropped. "1234560" gives "1,234.56", while "1234567" gives "1,234.567".
						int dLen = tmpStr.length();
						if( dLen == 3 ) tmpStr = "0" + tmpStr;
						if( dLen == 2 ) tmpStr = "00" + tmpStr;
						if( dLen == 1 ) tmpStr = "000" + tmpStr;
						dLen = tmpStr.length();
						String beforfloat = tmpStr.substring(0, dLen - 3);
						NumberFormat fm = NumberFormat.getInstance();
						retStr = fm.format(Double.parseDouble(beforfloat));
						String floatPart = tmpStr.substring(dLen - 3, dLen);
						if( "0".equals( tmpStr.substring(dLen - 1, dLen) ) )
						    floatPart = floatPart.substring(0, 2);

						retStr = retStr + "." + floatPart;
					}
				} else if( rules.startsWith("DelChar_") ) {
					// StringTokenizer treats each character after "DelChar_" as a separate
					// delimiter, so "DelChar_-/" removes both hyphens and slashes.
					retStr = removeDelimiter(retStr, rules.substring(8) );
				} else if( rules.compareTo("DelSlash") == 0 ) {
					retStr = removeDelimiter(retStr, "/");
				} else if( rules.compareTo("DelHyphen") == 0 ) {
					retStr = removeDelimiter(retStr, "-");
				} else if( rules.startsWith("AppendStr_") ) {
					String replaceWord = rules.substring(10);
					
					String blank = "";
					// A leading underscore after "AppendStr_" means a space comes first, so "12"
					// with "AppendStr__%" gives "12 %".
					if (replaceWord.startsWith("_")) {
						blank = " ";
						replaceWord = replaceWord.substring(1);
					}
					
					retStr = retStr + blank + replaceWord;
				} else if( rules.compareTo("IntRate") == 0 ) {
					int dLen = retStr.length();
					// The last four characters are decimals, of which only the first two are
					// shown; "1234567" gives "123.45 %".
					String beforfloat = retStr.substring(0, dLen - 4);
					NumberFormat fm = NumberFormat.getInstance();
					retStr = fm.format(Double.parseDouble(beforfloat)) + "." + retStr.substring(dLen - 4, dLen - 2) + " %";
				} else if( rules.compareTo("IntRate45") == 0 ) {
					// The first four characters are the integer part and the rest is the decimal
					// part, so "000512345" gives "5.12345 %".
					String beforfloat = retStr.substring(0, 4);
					NumberFormat fm = NumberFormat.getInstance();
					retStr = fm.format(Double.parseDouble(beforfloat)) + "." + retStr.substring(4) + " %";
				// check /  날자
				} else if( rules.compareToIgnoreCase("InsSlashToDate") == 0 || rules.compareToIgnoreCase("SortDate") == 0 ) {
					retStr = retStr.trim();

					// An all-zero 8-character date becomes "". Lengths 6, 8 and 14 become
					// year/month, year/month/day and year/month/day plus hh:mm:ss; other lengths
					// stay trimmed.
					if ("00000000".equals(retStr)) {
						retStr = "";
					} else if (retStr.length() == 6) {
						retStr = insertDelimiters(retStr.substring(0, 4)+retStr.substring(4, 6), "/", "4_2");
					} else if (retStr.length() == 8) {
						retStr = insertDelimiters(retStr.substring(0, 4)+retStr.substring(4, 6)+retStr.substring(6, 8), "/", "4_2_2");
					} else if (retStr.length() == 14) {
						retStr = insertDelimiters(retStr.substring(0, 4)+retStr.substring(4, 6)+retStr.substring(6, 8), "/", "4_2_2")
								+ " " + retStr.substring(8,10) + ":" + retStr.substring(10,12) + ":" + retStr.substring(12,14);
					}
            	} else if( rules.compareToIgnoreCase("SortDateLimitMinute") == 0){
            		String tmpstr = retStr.trim();
            		if( "00000000000000".equals(tmpstr) ) {
            		    retStr = "";
            		} else { 
            		    // Any value other than the 14 zeros must have at least 12 characters,
            		    // which become year/month/day and hh:mm with the seconds dropped.
            		    tmpstr = tmpstr.substring(0,4) + tmpstr.substring(4,6) + tmpstr.substring(6,8);
            		    tmpstr = insertDelimiters(tmpstr, "/", "4_2_2") +" "+ retStr.trim().substring(8,10) + ":" + retStr.trim().substring(10,12);
            		    retStr = tmpstr;
		            }
		        } else if( rules.compareToIgnoreCase("InsHyphenToDate") == 0 ) {
					retStr = retStr.trim();

					if (retStr.length() == 6) {
						retStr = insertDelimiters(retStr.substring(0, 4)+retStr.substring(4, 6), "-", "4_2");
					} else if (retStr.length() == 8) {
						retStr = insertDelimiters(retStr.substring(0, 4)+retStr.substring(4, 6)+retStr.substring(6, 8), "-", "4_2_2");
					}
            	} else if( rules.compareToIgnoreCase("InsHanToDate") == 0 ) {
            		retStr = retStr.trim();
            		// Month and day go through Integer.parseInt, so leading zeros disappear before
            		// the Korean year, month and day markers are added.
            		if( retStr.length() == 6 )
            			retStr = retStr.substring(0,4) +"년 "+ Integer.parseInt(retStr.substring(4,6)) +"월 ";
            		else if( retStr.length() == 8 )
            			retStr = retStr.substring(0,4) +"년 "+ Integer.parseInt(retStr.substring(4,6)) +"월 "+ Integer.parseInt(retStr.substring(6,8)) +"일";
            	} else if( rules.compareToIgnoreCase("InsCommaToDate") == 0 ) {
            		retStr = retStr.trim();
            		if( retStr.length() == 6 )
            			retStr = retStr.substring(0,4) +"."+ Integer.parseInt(retStr.substring(4,6)) +".";
            		else if( retStr.length() == 8 )
            			retStr = retStr.substring(0,4) +"."+ Integer.parseInt(retStr.substring(4,6)) +"."+ Integer.parseInt(retStr.substring(6,8)) +".";
            	} else if( rules.compareToIgnoreCase("DateTime") == 0 ) {
            		String tmpstr = retStr.trim();
            		if( tmpstr.length() == 12 ){
	            	    // Only 12-character values are accepted; the date part is formatted by
	            	    // calling applyRuleChain with InsSlashToDate, and any other length yields
	            	    // "".
	            	    tmpstr = applyRuleChain("InsSlashToDate" ,tmpstr.substring(0,8)) + " " + insertDelimiters(tmpstr.substring(8,12), ":", "2_2");
	            	    retStr = tmpstr;
            		} else {
            			retStr = "";
            		}     		
            	} else if( rules.compareToIgnoreCase("TimeDisp") == 0 ) {
            		String tmpstr = retStr.trim();
            		if( tmpstr.length() == 4 ){
	            	    tmpstr = insertDelimiters(tmpstr, ":", "2_2");
	            	    retStr = tmpstr;
            		} else {
            			retStr = "";
            		}     		
            	} else if( rules.compareToIgnoreCase("DateTimeSecond") == 0 ) {
            		String tmpstr = retStr.trim();
            		if( tmpstr.length() == 14 ){
	            	    tmpstr = applyRuleChain("InsSlashToDate" ,tmpstr.substring(0,8)) + " " + insertDelimiters(tmpstr.substring(8,14), ":", "2_2_2");
	            	    retStr = tmpstr;
            		} else {
            			retStr = "";
            		}     		
            	} else if( rules.compareToIgnoreCase("InsColonToTime") == 0 ) {
            		String tmpstr = retStr.trim();
            		// Four characters become hh:mm; anything else is cut 2-2-2, so a shorter value
            		// gets only the groups that fit.
            		if( tmpstr.length() == 4 ){
	            	    tmpstr = insertDelimiters(tmpstr, ":", "2_2");
            		} else {
	            	    tmpstr = insertDelimiters(tmpstr, ":", "2_2_2");
            		}

            		retStr = tmpstr;
            	// time   09시 10분 20초
            	} else if( rules.compareToIgnoreCase("InsHanToTime") == 0 ) {
            		retStr = retStr.trim();
            		if( retStr.length() == 6 )
            			retStr = retStr.substring(0,2) +"시 "+ retStr.substring(2,4) +"분 "+ retStr.substring(4,6) +"초";
            		else if( retStr.length() == 4 )
            			retStr = retStr.substring(0,2) +"시 "+ retStr.substring(2,4) +"분";
					
				// for number comma rule
				} else if( rules.compareToIgnoreCase("DelZeroInsCommaToNumber") == 0 ) {
				
					// Counts leading zeros; an all-zero or empty value gives "0", and otherwise
					// the rest is grouped through InsCommaToNumber.
					int i = 0;
					while(i < retStr.length()) {
						if( !"0".equals(retStr.substring(i, i+1)) )
							break;
						i++;
					}

					if (i == retStr.length()) {
						retStr = "0";
					} else {
						retStr = applyRuleChain("InsCommaToNumber", retStr.substring(i, retStr.length()));
					}
				} else if( rules.compareTo("DelZero") == 0 ) {
					// front zero delete --- --- --- --- --- --- --- start ---
					int i = 0;
					// Stops one short of the end so at least one character survives: "0000" gives
					// "0" and "00120" gives "120".
					while(i < retStr.length()-1) {
						if( "0".equals(retStr.substring(i, i+1)) )
							i++;
						else
							break;
					}
					retStr = retStr.substring(i,retStr.length());
				// front zero delete --- --- --- --- --- --- --- end ---
				} else if( rules.compareToIgnoreCase("DelEngrave") == 0 ) {
					retStr = removeIdeographicSpaces(retStr);
				} else if( rules.compareTo("NumFmt") == 0 ) {
				    DecimalFormat df = new DecimalFormat("#,###");
						String amt;
						
						// "*" and "+" are dropped with no sign shown, while "-" is kept aside and
						// added back after formatting.
						if((retStr.length() != 0)&&(!retStr.equals(""))) {
							//(*), (+)일경우는 부호 없음, (-)일경우는 -
							if("*".equals(retStr.substring(0,1))) {
								retStr = retStr.substring(1,retStr.length());
								amt="";
							} else if("+".equals(retStr.substring(0,1))) {
								retStr = retStr.substring(1,retStr.length());
								amt="";
							} else if("-".equals(retStr.substring(0,1))) {
								retStr = retStr.substring(1,retStr.length());
								amt="-";
							} else {
								retStr = retStr.substring(0,retStr.length());
								amt = "";
							}
						} else {
							amt = "";
							retStr = "";
						}

						// An empty value makes Double.valueOf throw NumberFormatException. The
						// "#,###" pattern prints no fraction and rounds with DecimalFormat's
						// default half-even mode, so "-1234567.89" gives "-1,234,568".
						double tmp = Double.valueOf(retStr).doubleValue();
						retStr = amt+df.format(tmp);
				} else {
				    // An unknown rule name is only logged, and the value passes through unchanged.
				    System.out.println("존재하지 않는 Conversion Rule 입니다.");
				}
            }
            
            // Every path that did not continue ends here, so each pass applies only one rule.
            break;
        }

        return retStr;
    }	
    
    public static String formatAmount(String i_strData) {
		String sAmount = "";
		if (i_strData != null && !i_strData.equals("null")) {
			// Commas are removed, and the text is split at the first "." only when it is not the
			// first character. The fraction is appended as given, dot included, so "1234567.891"
			// gives "1,234,567.891". Null or "null" gives "".
			String sFormat = i_strData.replaceAll(",","");
			
			String sAmountA = i_strData.replaceAll(",","");
			String sAmountB = sFormat;
	
			if (sAmountA.indexOf(".") > 0) {
				sAmountB = sAmountA.substring(0, sAmountA.indexOf("."));
				sAmountA = sAmountA.substring(sAmountA.indexOf("."), sAmountA.length());
			} else {
				sAmountA = "";
			}
	
			// The integer part goes through Integer, so non-numeric text or values outside int
			// range throw NumberFormatException to the caller.
			sFormat = new DecimalFormat("###,###,###,###,##0").format(new Integer(sAmountB));
			sAmount = sFormat + sAmountA;
		}
		return sAmount;
    }
    private static String removeDelimiter(String retStr, String delimiter) {
            // Each character of delimiter is a separate delimiter for StringTokenizer, and runs of
            // them vanish together.
            StringTokenizer st = new StringTokenizer(retStr, delimiter);
            StringBuffer buf=new StringBuffer();
            while(st.hasMoreTokens()) {
                    buf.append(st.nextToken());
            }
            return buf.toString();
    }
    
    public static String formatWholeNumber(String i_strData) {
		String sAmount = "";
		if (i_strData != null && !i_strData.equals("null")) {
			String s = i_strData;
			if(i_strData.indexOf(".")>0) {
				// Everything from the first dot onward is dropped. The rest must be plain digits
				// in int range, because it is parsed without comma stripping.
				s = i_strData.substring(0, i_strData.indexOf(".")); 
			}
			sAmount = new DecimalFormat("###,###,###,###,##0").format(new Integer(s));
		}
		return sAmount;
    }
    
    /**
	 * 문자열을 숫자화시켜 포맷팅 시키거나 또는 0을 return 시킨다.
	 * @param strEnt
	 *
	 */
    public static String formatNumberOrZero( String strEnt )
	{
		String strRtn = "0";

		try {
			// Commas are removed before parsing. Empty input, non-integer text such as "12.5" and
			// null all end up as "0": null fails in replaceAll, and that exception is caught.
			if (!"".equals( strEnt )) {
				int intEnt = Integer.parseInt(strEnt.replaceAll(",",""));
				strRtn = new java.text.DecimalFormat("#,###").format(intEnt);
			}
		} catch (Exception ex) {

		}

		return strRtn;
	}
	
	/**
	 * 문자열안의 스페이스바 제거
	 * @param str
	 *
	 */
    private static String removeSpaces(String str)
	{
		String rtnStr = "";

		for ( int i = 1; i <= str.length(); i++) {

			// Only the ASCII space is removed; tabs and other whitespace are kept.
			if (str.substring(i - 1, i) != null && !" ".equals(str.substring(i - 1, i))) {
				rtnStr = rtnStr + str.substring(i - 1, i);
			} else {
				rtnStr = "" + rtnStr;
			}
		}

		return rtnStr;
	}

	private static String extractDigits(String str) {
		StringBuffer buf = new StringBuffer();
		for(int i=0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII Unicode digits, so those are kept as well.
			if (Character.isDigit(str.charAt(i))) {
				buf.append(str.charAt(i));
			}
		}
		return buf.toString();
	}
	
	// remove ideographic space 
	private static String removeIdeographicSpaces(String str) {
		String retStr;
		String beforeS = "";
		int idx;
		String fgStr = str;
		
		idx = fgStr.indexOf("\u3000");
		
		if(idx >= 0) {
    		// Each pass moves the text before the next U+3000 into beforeS and drops that
    		// character, until none are left.
    		while(idx >=0) {
    			beforeS = beforeS + fgStr.substring(0, idx);	
    			fgStr = fgStr.substring(idx+1);
    			idx = fgStr.indexOf("\u3000");
    		}
    		retStr = beforeS+fgStr;
    	} else {
    		retStr = str; 
    	}
		
    	return retStr;
	}	

	/**
	 * '+'로 연결된 룰들을 순서대로 적용한다.
	 *
	 * @param strule 룰 문자열
	 * @param value 값
	 * @return String  처리된 결과를 반환한다.
	 */
	public final String applyRuleChain(String strule, String value) {
        String v = value.trim();
        String newRule = strule.trim();

        // Rules run left to right on the trimmed value, so "DelHyphen+InsCommaToNumber" turns
        // "1-234-567" into "1,234,567"; an empty rule string returns the trimmed value.
        StringTokenizer ruleList = new StringTokenizer(newRule, "+");
        while(ruleList.hasMoreTokens() && v != null) {
	        v = applyConversionRule(ruleList.nextToken(), v);
    	}

        return v;
    }	
	
}
