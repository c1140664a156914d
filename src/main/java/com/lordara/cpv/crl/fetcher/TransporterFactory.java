package com.lordara.cpv.crl.fetcher;

import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;
import com.lordara.cpv.crl.fetcher.impl.LdapTransporter;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.Security;

/**
 * CRL을 가져오기 위한 Transporter을 만드는 팩토리 클래스
 */

public class TransporterFactory {

	public static CRLDataTransporter getInstance(String cdpUrl){
		if ( cdpUrl == null ){
			throw new IllegalArgumentException("CDP url must be present.");
		}
		/*
		 * 공백을 기호가 CDP에 들어있는 경우 Transporter선정과
		 * 해당 Transporter에서는 getCRL시에 에러를 발생하므로 공백을 삭제한다.
		 */
		String s = cdpUrl.trim();
		
		// "https" also starts with "http", so this branch already handles it and the next one is
		// never reached.
		if ( s.toLowerCase().startsWith("http") ) {
			return new HttpTransporter(s);
		} else if ( s.toLowerCase().startsWith("https") ){
			return new HttpTransporter(s);
		} else if ( s.toLowerCase().startsWith("ldap") ){
			return new LdapTransporter(s);
		} else if ( s.toLowerCase().startsWith("ftp") || s.toLowerCase().startsWith("file") ) {
			return new FtpTransporter(s);
		} else {
			return new FileTransporter(s);
		}
	}
	
	/**
	 * A manual check that registers the provider and prints the CRL fetched for each kind of
	 * transporter. args[0] to args[3], when given, replace the http, ldap, ftp and file locations.
	 */
	public static void main(String[] args) {
		try{
			Security.addProvider( new LordaraProvider());
			
			CRLDataTransporter dt 
			= TransporterFactory.getInstance(args.length > 0 ? args[0] : "http://crl.verisign.com/pca3.crl");

			System.out.println(dt.getCRL().toString());
			System.out.println();
			dt = TransporterFactory.getInstance(args.length > 1 ? args[1] : "ldap://203.0.113.35:389/ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
			System.out.println(dt.getCRL().toString());
			System.out.println();
			dt = TransporterFactory.getInstance(args.length > 2 ? args[2] : "ftp://ftp.example/pub/TestCA.crl");
			System.out.println(dt.getCRL().toString());
			System.out.println();
			dt = TransporterFactory.getInstance(args.length > 3 ? args[3] : "D:/eclipse/workspace/Carbon/crls/TestCA.crl");
			System.out.println(dt.getCRL().toString());
			System.out.println();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
