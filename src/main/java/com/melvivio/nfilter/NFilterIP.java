/*
 * Wraps an NSafer instance for key agreement, random generation and encryption. A public key
 * string is set directly, made on the device, or parsed with NFilterXmlHandler from XML downloaded
 * over HTTP; Rensponder hands that key to NSafer.Responder. GenPermutation runs Rensponder first,
 * while the other generators and encrypt use whatever state NSafer already holds from Rensponder
 * or setSeed.
 */
package com.melvivio.nfilter;

import android.util.Log;

import com.melvivio.NSafer;
import com.melvivio.util.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NFilterIP {
	
	private NSafer nsafer = null;
	/**
	 * Set by setServerPublicKey or by either ECDHProtocol method; read only by Rensponder.
	 */
	private String sPublickey = null;
	
	public NFilterIP(){
		super();
		nsafer = new NSafer();
	}
	
	public void setServerPublicKey(String pubkey){
		sPublickey = pubkey;
	}
		

	// default method to gen keypair at mobile device
	public  boolean ECDHProtocol(){
		// On a null result this returns false and the key stays unchanged; otherwise the first
		// element becomes the key.
		String[] bPublickey = nsafer.Initiator_KeyGen();
		
		if( bPublickey == null ){
			return false;
		}
		
		sPublickey = bPublickey[0];
		
		return true;
	}
	
	public  boolean ECDHProtocol( String sUrl ){
		boolean retval = true;
		InputStream is = null;
		
		try{ 
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			SAXParser parser = parserFactory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			// do not resolve external entities of the downloaded document
			try{
				// Parsers that do not support these features throw a SAXException subclass, which
				// is ignored so that parsing still proceeds.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(SAXException ignore){}
			NFilterXmlHandler xmlHandler = new NFilterXmlHandler();
			xmlReader.setContentHandler( xmlHandler ); 
			 
			is = new HttpConnection().getInputStream( sUrl );// ECDH Protocol
			xmlReader.parse( new InputSource( is ) );
			
			// The key is replaced only after a successful parse; on any exception it keeps its old
			// value and the method returns false.
			sPublickey = xmlHandler.getParsedData();
			
		}catch (SAXException e){
			retval = false;
			println("ECDHProtocol::SAXException", e.getMessage()); 
			e.printStackTrace();
			
		} catch (MalformedURLException e) {
			retval = false;
			e.printStackTrace();
			println("ECDHProtocol::MalformedURLException", e.getMessage());
		} catch (IOException e) {
			retval = false;
			e.printStackTrace();
			println("ECDHProtocol::IOException", e.getMessage());
		}catch (ParserConfigurationException e) {
			retval = false;
			e.printStackTrace();
			println("ECDHProtocol::ParserConfigurationException", e.getMessage());
		} catch (Exception e) {
			retval = false;
			e.printStackTrace();
			println("ECDHProtocol::Exception", e.getMessage());
		}finally{
			try{
				// The stream is closed whether parsing succeeded or failed; errors while closing
				// are ignored.
				if( is!=null )
					is.close();
				
			}catch(Exception ignore){}
		}
		
		return retval;
	}
	
	
	public  void Rensponder(){
		nsafer.Responder( sPublickey );
	}	
	
	public  byte[] GenPermutation( int numObject){
		// Passes the current key to NSafer before each permutation, so the key must be set first.
		Rensponder();
		return nsafer.GenPermutation( numObject );
	}
	
	public  byte[] GenPermutationChar( int numObject){
		return nsafer.GenPermutationChar( numObject );
	}	
		
	public  byte[] GenPadString( int numObject, int maxPadSize ){
		return nsafer.GenPadString( numObject, maxPadSize );
	}
	
	public  byte[] GenKeyGapString( int numObject, int numGap ){
		return nsafer.GenKeyGapString( numObject, numGap );
	}
	
	public  void remove(){
		nsafer.DecrSeed(17);
	}
	
	public  String GetPublicKey(){
		return nsafer.GetPublicKey();
	}
	
	public  byte[] GenRandFromSeedtoByteAry( int num){
		
		byte[] bias = nsafer.GenRandFromSeed( num );
		
		// Maps each byte to the range 33 to 124: for example, byte 200 gives 200 % 92 = 16, and 16
		// + 33 = 49.
		for( int i=0; i<bias.length; i++ ){
			int u = (bias[i]&0xFF);
			u = u % 92 + 33;
			bias[i] = (byte) u;
		}
		
		return bias;
	}
	
	public  int[] GenRandFromSeed( int num){
		
		byte[] bias = nsafer.GenRandFromSeed( num );
		int[] iBias = new int[bias.length];
		
		for( int j=0; j<bias.length; j++ ){
			// Masking with 0xFF makes the byte unsigned before the modulo: byte -1 becomes 255,
			// which gives digit 5. The result has one entry per byte.
			iBias[j] = (bias[j]&0xFF)%10;
		}
		
		return iBias;
	}	
	
	public  String encrypt(String msg){
		// getBytes uses the platform default charset.
		return nsafer.encrypt(msg.getBytes());
	}
	
	public  String encrypt(byte[] msg){
		return nsafer.encrypt( msg );
	}
	
	public  void setSeed( byte[] seed ){
		nsafer.setSeed( seed );
	}
	
	private void println(String title, String msg){
		// String.valueOf makes a null exception message log as the text "null".
		Log.d("############### N-Filter::"+title+" ###############", String.valueOf(msg) );
	}
}
