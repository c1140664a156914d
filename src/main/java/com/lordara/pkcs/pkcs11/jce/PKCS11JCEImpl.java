/*
 * Implements the PKCS11 interface on top of JCE providers. C_Initialize parses the configuration
 * file through PKCS11JCEImplHelper, which supplies the token and session managers, and then
 * obtains the random source. Slot listing and C_InitToken go to JCETokenManager, and C_OpenSession
 * turns a slot's token into a session handle. Login, find, sign, verify and random calls look up
 * the JCESession by handle and delegate to it. Object creation and attribute reads go through the
 * session's token to its JCEObjectManager. The expected order is C_Initialize, then C_InitToken
 * for a slot, then C_OpenSession, and only after that the session calls.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;
import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_TOKEN_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;
import com.lordara.pki.INISAFEPKI;

import java.io.File;
import java.security.SecureRandom;

public class PKCS11JCEImpl implements PKCS11 {

	
	/**
	 * Set during configuration parsing; the slot and token methods dereference it, so they fail
	 * before C_Initialize has run.
	 */
	private JCETokenManager tokenManager;
	/**
	 * Resolves session handles to JCESession objects for every session-level call.
	 */
	private JCESessionManager sessionManager;
	
	/**
	 * Created once in C_Initialize and shared by each session opened afterwards; it is null before
	 * initialization.
	 */
	private SecureRandom srandom;
	private boolean debug = false;
	
	private String path;

	/**
	 * Only records the configuration path; nothing is read until C_Initialize.
	 */
	public PKCS11JCEImpl(String path) throws PKCS11Exception 
	{
		this.path = path;
	}

	/**
	 * Public so that configuration parsing can install the manager that C_GetSlotList, C_InitToken
	 * and C_OpenSession use.
	 */
	public void setTokenManager(JCETokenManager tokenManager) {
		this.tokenManager = tokenManager;
	}


	public void setSessionManager(JCESessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * The configuration is parsed first so the managers are set before any other call. The random
	 * source is requested from the provider registered as "Lordara", which must already be
	 * registered or this throws. The mtsafe flag is ignored.
	 */
	public void C_Initialize(boolean mtsafe) throws PKCS11Exception 
	{
		try
		{
			
			PKCS11JCEImplHelper helper = new PKCS11JCEImplHelper(this);
			// If parsing succeeds but the random source fails, the managers stay set even though
			// the call throws.
			helper.parse(new File(path));
			if(INISAFEPKI.getInstance().isPrint)
				System.out.println("PKCS11JCEImpl boot up!!");
		    
		    srandom = SecureRandom.getInstance("X9.17", "Lordara");
		    
		}
		catch (Exception ex)
		{
			throw new PKCS11Exception(ex.toString());
		}
	}
	
	/**
	 * Only prints a message; it closes no sessions and does not call JCEToken.finalize, so no key
	 * store is written here.
	 */
	public void C_Finalize() throws PKCS11Exception
	{
		if(INISAFEPKI.getInstance().isPrint)
			System.out.println("PKCS11JCEImpl shut down!!");
	}
	
	/**
	 * Returns fixed values regardless of configuration; getBytes uses the platform default
	 * charset.
	 */
	public CK_INFO C_GetInfo() throws PKCS11Exception
	{
		CK_INFO info = new CK_INFO();
		info.cryptokiVersion = new CK_VERSION();
		info.cryptokiVersion.major = 1;
		info.cryptokiVersion.minor = 0;
		info.manufacturerID="Sample Vendor".getBytes();
		info.flags = 0;
		info.libraryDescription = "SampleJCEWrapper".getBytes();
		info.libraryVersion = new CK_VERSION();
		info.libraryVersion.major = 1;
		info.libraryVersion.minor = 0;
		
		return info;
	}
	
	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception
	{
		// tokenPresent is ignored; for tokens on slots 0 and 3, the result holds those two ids in
		// table order.
		return (tokenManager.getSlotList());
	}
	
	public CK_SLOT_INFO C_GetSlotInfo(long slotID) throws PKCS11Exception
	{
		// The same fixed description is returned for any slotID, including slots that are not
		// configured.
		CK_SLOT_INFO info = new CK_SLOT_INFO();
		info.slotDescription = "SampleJCEWrapperSlot".getBytes();
		info.manufacturerID = "Sample Vendor".getBytes();
		info.flags=0;
		info.hardwareVersion = new CK_VERSION();
		info.hardwareVersion.major = 1;
		info.hardwareVersion.minor = 0;
		
		info.firmwareVersion = new CK_VERSION();
		info.firmwareVersion.major = 1;
		info.firmwareVersion.minor = 0;
		
		return info;
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception
	{
		// slotID is ignored, and every slot reports the same label, model and serial number.
		CK_TOKEN_INFO info = new CK_TOKEN_INFO();
		info.label = "JCE".getBytes();
		info.manufacturerID = "Sample Vendor".getBytes();
		info.model = "JCE".getBytes();
		info.serialNumber = "1".getBytes();
		info.utcTime = "1".getBytes();
		info.hardwareVersion = new CK_VERSION();
		info.hardwareVersion.major = 1;
		info.hardwareVersion.minor = 0;
		
		info.firmwareVersion = new CK_VERSION();
		info.firmwareVersion.major = 1;
		info.firmwareVersion.minor = 0;
		
		return info;
	}
	
	public void C_InitToken(long slotID, byte[] pin, byte[] label) throws PKCS11Exception
	{
		// Loaded here, so C_GetMechanismList and C_GetMechanismInfo depend on a prior C_InitToken.
		// The label argument is not used.
		JCEMechanismDictionary.load();
		// each PIN byte is widened to a char as-is
		char[] charPin = new char[pin.length];
		for(int i=0; i<pin.length;i++)
		{
			charPin[i] = (char)pin[i];
		}
		// The widened array becomes the key store password and stays with the token for the later
		// store.
		tokenManager.initToken(slotID, charPin);
	}
	
	public long[] C_GetMechanismList(long slotID) throws PKCS11Exception
	{
		// slotID is ignored; every slot reports the same list.
		return JCEMechanismDictionary.getIDList();
	}
	
	public CK_MECHANISM_INFO C_GetMechanismInfo(long slotID, long type) 
			throws PKCS11Exception
			{
				
			CK_MECHANISM_INFO info = new CK_MECHANISM_INFO();
			// Each field comes from a separate dictionary lookup on the same mechanism type.
			info.flags = JCEMechanismDictionary.getFunctionality(type);
			info.ulMinKeySize = JCEMechanismDictionary.getMinKey(type);
			info.ulMaxKeySize = JCEMechanismDictionary.getMaxKey(type);
			
			return info;
			}
	
	public long C_OpenSession(long slotID, long flags, Object pApplication, Object Notify) throws PKCS11Exception	
	{
		// An unconfigured slot gives a null token, which is still passed to createSession.
		// pApplication and Notify are ignored.
		JCEToken token = tokenManager.getToken(slotID);
			
		return sessionManager.createSession(slotID, token, flags, srandom);
	}
	
	public void C_CloseSession(long sid) throws PKCS11Exception
	{
		sessionManager.removeSession(sid);
	}
	
	public void C_CloseAllSessions(long slotID) throws PKCS11Exception
	{
		sessionManager.removeAllSession(slotID);
	}
	
	public CK_SESSION_INFO C_GetSessionInfo(long sid) throws PKCS11Exception
	{
		CK_SESSION_INFO info = new CK_SESSION_INFO();


		return info;
	}
	
	/**
	 * Unlike C_InitToken, the PIN bytes are passed on unconverted, together with userType.
	 */
	public void C_Login(long sid, long userType, byte[] pin) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		session.login(userType, pin);
	}

	public void C_Logout(long sid) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		session.logout();
	}
	
	public long C_CreateObject(long sid, CK_ATTRIBUTE[] tmpl) 
		throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		// Uses the object manager of the session's token, which exists only after C_InitToken has
		// loaded that slot.
		return session.token.objManager.createObject(tmpl);
	}
	
	public long C_CopyObject(long sid, long obj, CK_ATTRIBUTE[] tmpl)
	throws PKCS11Exception
	{
		return -1;
	}
	public void C_DestroyObject(long sid, long obj) throws PKCS11Exception
	{
	}
	
	public long C_GetObjectSize(long sid, long obj) throws PKCS11Exception
	{
		return -1;
	}
	
	public CK_ATTRIBUTE[] C_GetAttributeValue(long sid, long obj, long[] types)
			throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		// Reads the requested attribute types from the same per-token object manager as
		// C_CreateObject.
		return session.token.objManager.getAttribute(obj, types);
	}

	public void C_SetAttributeValue(long sid, long obj, CK_ATTRIBUTE[] tmpl) 
		throws PKCS11Exception
	{
	}

	public void C_FindObjectsInit(long sid, CK_ATTRIBUTE[] tmpl)
	throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		// Starts a search whose state lives in the session; C_FindObjects may then be called
		// repeatedly, and C_FindObjectsFinal ends it.
		session.findObjectInit(tmpl);
	}

	public long[] C_FindObjects(long sid, long max) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		// Returns at most max handles per call from the search started by C_FindObjectsInit.
		return session.findObject(max);
	}

	public void C_FindObjectsFinal(long sid) 
		throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		session.findObjectFinal();
	}
	
	public void C_SignInit(long sid, CK_MECHANISM mech, long key)
			throws PKCS11Exception	
	{
		JCESession session = sessionManager.getSessionObject(sid);
		// Selects the mechanism and key handle for the following sign calls on this session.
		session.signInit(mech, key);
	}

	public byte[] C_Sign ( long sid, byte[] data, int len, int maxSize) 
			throws PKCS11Exception
	{
		// Single-part signing is an update followed by a final on the same session, so it requires
		// a prior C_SignInit.
		C_SignUpdate(sid, data, len, maxSize);
		return C_SignFinal(sid);
	}
	
	public void C_SignUpdate(long sid, byte[] in, int len, int maxsize) 
			throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);		
		session.signUpdate(in, len, maxsize);
	}
	
	public byte[] C_SignFinal(long sid) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		return session.signFinal();
	}
	
	public void C_VerifyInit(long sid, CK_MECHANISM mech, long key)
			throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);
		session.verifyInit(mech, key);
	}
	public boolean C_Verify(long sid, byte[] in, int ilen, int maxout, 
			byte[] signature, int siglen, int maxsig)
			throws PKCS11Exception
	{
		// Data goes through verifyUpdate with ilen and maxout, and then the signature is checked
		// with siglen and maxsig; a prior C_VerifyInit is required.
		C_VerifyUpdate(sid, in, ilen, maxout);
		return C_VerifyFinal(sid, signature, siglen, maxsig);
	}
	
	public void C_VerifyUpdate(long sid, byte[] in, int ilen, int maxout)
	throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);

		session.verifyUpdate(in, ilen, maxout);
	}
	
	public boolean C_VerifyFinal(long sid, byte[] signature, int siglen, int maxsig)
	throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);

		return session.verifyFinal(signature, siglen, maxsig);
	}
	
	public long C_GenerateKey(long sid, CK_MECHANISM mech, CK_ATTRIBUTE[] tmpl)
	throws PKCS11Exception
	{
		return -1;
	}
	
	public long[] C_GenerateKeyPair(long sid, CK_MECHANISM mech, 
			                         CK_ATTRIBUTE[] publicKeyTmpl, 
			                         CK_ATTRIBUTE[] privateKeyTmpl)
	throws PKCS11Exception
	{
		return null;
	}

	public byte[] C_WrapKey(long sid, CK_MECHANISM mech,
			long key, long wrappingKey) throws PKCS11Exception
	{
		return null;
	}

	public long C_UnwrapKey(long sid, CK_MECHANISM mech, long key,
			byte[] wrappedKey, int wrappedKeyLen, int maxWrappedKey,
			CK_ATTRIBUTE[] tmpl) throws PKCS11Exception
	{
		return -1;
	}
	
	public void C_SeedRandom(long sid, byte[] seed) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);	
		// The seed goes to the session, which received the shared srandom when it was opened.
		session.seedRandom(seed);
	}

	public void C_GenerateRandom(long sid, byte[] random) throws PKCS11Exception
	{
		JCESession session = sessionManager.getSessionObject(sid);	
		// The session fills the caller's array in place.
		session.generateRandom(random);
	}
	

	
	public void C_DigestInit(long session, CK_MECHANISM mechanism)
			throws PKCS11Exception {
	}
	
	public long C_DecryptFinal(long session, byte[] lastPart, int maxPart)
		throws PKCS11Exception {
		return 0L;
	}
	
	public long C_DecryptUpdate(long session, byte[] encryptedPart,
			int encryptedLen, int encryptedOffset, byte[] part,
			int maxPart) throws PKCS11Exception {
		return 0L;
	}

	public long C_Decrypt(long session, byte[] encryptedData,
			int encryptedDataLen, int encryptedDataOffset, byte[] data,
			int maxData) throws PKCS11Exception {
		return 0L;
	}

	
	public long C_EncryptFinal(long session, byte[] lastPart,
	int maxPart) throws PKCS11Exception {
		return 0L;
	}
	
	public void C_EncryptInit(long session, CK_MECHANISM mechanism,
			long keyObj) throws PKCS11Exception {
		
	}

	public long C_Encrypt(long session, byte[] data, int dataLen,
			int dataOffset, byte[] encryptedData, int maxEncryptedData)
			throws PKCS11Exception {
		return 0L;
	}

	public long C_EncryptUpdate(long session, byte[] part, int partLen,
			int partOffset, byte[] encryptedPart, int maxEncryptedData)
			throws PKCS11Exception {
		return 0L;
	}


	
	public byte[] C_EncryptUpdate(long session, byte[] data, int dataLen,
			int maxEncryptedData) throws PKCS11Exception
	{
		return null;
	}

	public byte[] C_EncryptFinal(long session)
		throws PKCS11Exception
	{
		return null;
	}

	public byte[] C_Encrypt(long session, byte[] data, int dataLen,
		int maxEncryptedDataLen) throws PKCS11Exception
	{
		return null;
	}
	
	public byte[] C_DecryptFinal(long session)
		throws PKCS11Exception
	{
		return null;
	}

	public byte[] C_DecryptUpdate(long session, byte[] encryptedData,
			int encryptedDataLen, int maxDataLen) throws PKCS11Exception
			{
			return null;
			}

	public void C_DecryptInit(long session, CK_MECHANISM mechanism,
			long keyObj) throws PKCS11Exception {
		
	}

	public byte[] C_Decrypt(long session, byte[] encryptedData,
			int encryptedDataLen, int maxDataLen) throws PKCS11Exception
	{
		return null;
	}

	public byte[] C_DigestFinal(long session) throws PKCS11Exception {
		return null;
		
	}

	public void C_DigestUpdate(long session, byte[] part, int partLen,
			int maxPart) throws PKCS11Exception {
		
	}

	
	public byte[] C_Digest(long session, byte[] hash, int dataLen,
		int hashLen) throws PKCS11Exception {
		return null;
	}

	
	public void finalize() throws Throwable {
		// Only delegates to Object.finalize.
		super.finalize();
	}
	
}
