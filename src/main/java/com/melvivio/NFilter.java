/*
 * Decrypts strings whose first 72 characters go to NSafer's Initiator_DeriveZ and whose remainder
 * is ciphertext, using a private key read from a file named in a properties file. The constructor
 * loads the properties. Each decode call makes a new NSafer, reads the keys, calls
 * Initiator_DeriveZ with the prefix and decoded private key, then decrypts. decNum also walks the
 * plaintext in chunks sized by NSafer, keeps one character per chunk as a digit, and maps it
 * through a ten-entry permutation.
 */
package com.melvivio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

/*
 * N-Filter class
 *
 * usage: decStr(String data)
 *        decNum(String data)
 *
 *
 * */
public class NFilter {
	private NSafer nsafer;

	private byte bprivKey[];
	private String sprivKey = "";
	private String	spubKey = "";
	private String privFile = "";
	private String pubFile = "";

	private int OBJECT[];
	private int NUM_OBJECT = 10;

	private Properties properties = null;

	public NFilter(String sPropPath) {
		this.properties = getProperties(sPropPath);
		// Both paths fall back to "./" when the key is absent, including when the properties file
		// failed to load.
		privFile = properties.getProperty("PrivateKeyFile", "./");
		pubFile = properties.getProperty("PublicKeyFile", "./");
	}

	public String decNum(String data) {
		String retVal = "";
		try {
			nsafer = new NSafer();

			ReadKey();

			// Input shorter than 72 characters throws here. The catch prints the trace, and the
			// method returns whatever retVal holds at that point.
			String cPubkey = data.substring(0, 72);
			String s = data.substring(72);

			nsafer.Initiator_DeriveZ(cPubkey, bprivKey);

			String data1 = new String(nsafer.decrypt(s));
			String tmpStr;
			String j;

			GenPermutation();

			Vector<Object> v = new Vector<Object>();
			while( data1.length()> 0 ){
				// Each pass takes a chunk of b[0] characters and keeps the character at index
				// b[1]. For example, length 7 and location 3 keep the chunk's fourth character and
				// drop 7 characters.
				byte b[] = GenPadString(1, 10); // numObject=1, maxPadSize=10
				int length = (int) (b[0] & 0xff);
				int location = (int) (b[1] & 0xff);
				tmpStr = data1.substring(0, length);
				data1 = data1.substring(length);
				v.add("" + tmpStr.charAt(location));
			}
			for ( int i= 0; i< v.size(); i++) {
				j = "" + v.elementAt(i);
				// Each kept character must be a decimal digit that selects a permutation slot. For
				// example, '4' appends OBJECT[4], and a non-digit throws NumberFormatException.
				retVal += OBJECT[Integer.parseInt(j)];
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return retVal;
	}

	public String decStr( String data ) {
		String retVal = "";
		try {
			nsafer = new NSafer();
			ReadKey();

			String cPubkey = data.substring( 0, 72 );
			String s = data.substring( 72 );
			nsafer.Initiator_DeriveZ( cPubkey, bprivKey );

			retVal = new String( nsafer.decrypt(s) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * A missing or unreadable file is reported, and an empty Properties object is returned.
	 */
	private Properties getProperties( String sFile ) {
		Properties p = new Properties();
		try {
			BufferedInputStream i = new BufferedInputStream( new FileInputStream( sFile ) );
			p.load(i);
			i.close();
		} catch (Exception e ) {
			e.printStackTrace();
		}

		return p;
	}

	private void ReadKey() throws IOException {
		// The keys are read only while their strings are empty, so later calls reuse them. Only
		// each file's first line is read.
		if ( this.sprivKey.length() <= 0 ) {
			BufferedReader r = new BufferedReader(new InputStreamReader( new FileInputStream(privFile) ));
			this.sprivKey = r.readLine();
			r.close();
			this.bprivKey = nsafer.N_Base64Decode(this.sprivKey);
		}

		if ( this.spubKey.length() <= 0 ) {
			BufferedReader r = new BufferedReader(new InputStreamReader( new FileInputStream(this.pubFile)) );
			this.spubKey = r.readLine();
			r.close();
		}

	}

	private void GenPermutation(){
		byte b[] = null;
		OBJECT = new int[NUM_OBJECT];
		b = nsafer.GenPermutation(NUM_OBJECT);
		for (int i = 0; i < b.length; i++){
			// Masking keeps each byte unsigned in the range 0 to 255.
			OBJECT[i] = (int) (b[i] & 0xff);
		}
	}

	private byte[] GenPadString(int numObject, int maxPadSize){
		return nsafer.GenPadString(numObject, maxPadSize);
	}

}
