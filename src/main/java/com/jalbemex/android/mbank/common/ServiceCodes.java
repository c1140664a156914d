/*
 * Shared service and menu codes plus a label and a flag, held as static fields. None of them are
 * final, so any code can reassign them, and the change is seen by the whole process.
 */
package com.jalbemex.android.mbank.common;

public final class ServiceCodes {
	
	public static int codeLogin = 0x01000001;
	private static int codeSecret = 0x01000002;
	public static int codeTransfer = 0x01000003;
	public static int codeAccount = 0x01000004;
	public static int codeDeposit = 0x01000005;
	public static int codeLoan = 0x01000006;
	public static int codeCard = 0x01000010;
	public static int codeInsurance = 0x01000011;
	public static int codeOverseas = 0x10000012;

	public static int codeInquiry = 0x01000013;
	public static int codeNotice = 0x01000014;
	public static int codeSetting = 0x01000015;

	/**
	 * Six-digit menu codes: a three-digit group number followed by "000".
	 */
	public static String menuCode010 = "010000";
	public static String menuCode020 = "020000";
	public static String menuCode030 = "030000";
	public static String menuCode040 = "040000";
	public static String menuCode050 = "050000";
	public static String menuCode060 = "060000";
	public static String menuCode070 = "070000";
	public static String menuCode080 = "080000";
	public static String menuCode090 = "090000";
	public static String menuCode100 = "100000";
	private static String menuCode110 = "110000";
	public static String menuCode200 = "200000";
	
	public static String bankSearchLabel = "예시뱅크 찾기";
	
	/**
	 * Mutable process-wide switch; every reader sees the latest assignment.
	 */
	public static boolean isEnabled = true;

}
