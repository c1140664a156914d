package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.objects.Key;
import com.lordara.pkcs.pkcs11.objects.PKCS11Attribute;
import com.lordara.pkcs.pkcs11.objects.PKCS11KeyPair;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.PublicKey;
import com.lordara.pkcs.pkcs11.objects.SecretKey;

/**
 * Token session.
 *
  */
public class Session implements PKCS11Constants
{
	/**
	 * SO User Type.
	 */
	public static final long SECURITY_OFFICER	= 0;

	/**
	 * Normal User Type.
	 */
	public static final long USER				= 1;


	/**
	 * Native PKCS#11 Module.
	 */
	protected PKCS11 module;

	/**
	 * Session handle.
	 */
	protected long hSession;

	/**
	 * Token containing this session.
	 */
	protected Token token;

	/**
	 * Session closed flag.
	 */
	protected boolean closed = true;

	/**
	 * Mutex used by lock() and unlock().
	 */
    protected Mutex mutex;

	/**
	 * Instantiate a new session.
	 *
	 * @param module The PKCS#11 module.
	 * @param token token that the session is for.
	 * @param hSession The PKCS#11 session handle.
	 */
	protected Session(PKCS11 module, Token token, long hSession)
		throws PKCS11Exception
	{
		this.module = module;
		this.token = token;
		this.hSession = hSession;
		// The session starts out closed, and only this constructor marks it open. Close it once it
		// is no longer needed.
		closed = false;
		mutex = new Mutex();
	}

	/**
	 * Try to lock this session.
	 *
	 * @throws PKCS11Exception error occurred.
	 */
	public void lock()
		throws PKCS11Exception
	{
	    // Callers that share one session bracket their multi-step operations, such as init, update
	    // and final, with lock() and unlock(). Each lock() must be matched by one unlock().
	    mutex.acquire();
	}

	/**
	 * Try to unlock this session.
	 *
	 * @throws PKCS11Exception error occurred.
	 */
	public void unlock()
	    throws PKCS11Exception
	{
	    mutex.release();
	}

	/**
	 * Return the token (containing this session).
	 *
	 * @return the token (containing this session).
	 */
	public Token getToken()
	{
		return token;
	}

	/**
	 * Compare the specified object with this <code>Session</code> for equality.
	 *
	 * Returns true if the given object is also a
	 * <code>Session</code> and if the two
	 * sessions represent the same token session.
	 *
	 * @param o The object to compare against.
	 * @return true if the objects are the same; false otherwise.
	 */
	@Override
	public boolean equals(Object o)
	{
		// Sessions are equal only when the handle, token and module all match. hashCode is not
		// overridden to match this.
		boolean bln = false;

		if (o instanceof Session) {
			Session session = (Session) o;
			// A closed session never equals anything, not even itself. So a closed session cannot
			// be found again by equality in a collection.
			if (this.closed)
			    bln = false;
			else if (this.hSession != session.hSession)
			    bln = false;
			else if (!this.token.equals(session.token))
			    bln = false;
			else
			    bln = this.module.equals(session.module);
		}

		return bln;
	}

	/**
	 * Close this session.
	 *
	 * @throws PKCS11Exception error occurred.
	 */
	public synchronized void close()
		throws PKCS11Exception
	{
		if (!closed) {
		    // If closing the native session throws, module and closed stay unchanged, so a later
		    // close() will try again.
		    module.C_CloseSession(hSession);
			// Clearing module makes any later call on this closed session fail with a
			// NullPointerException rather than reach the native module.
			module = null;
			closed = true;
		}
	}

	/**
	 * Login to the token.
	 *
	 * @param usertype The user type (SO or USER).
	 * @param pin The token password.
	 * @throws PKCS11Exception error occurred.
	 */
	public void login(long usertype, byte[] pin)
		throws PKCS11Exception
	{
	    module.C_Login(hSession, usertype, pin);
	}

	/**
	 * Logout from the token.
	 *
	 * @throws PKCS11Exception error occurred.
	 */
	public void logout()
		throws PKCS11Exception
	{
	    module.C_Logout(hSession);
	}

	/**
	 * Finalize the object.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
	    // The garbage collector calls this to release a native session that was never closed. It
	    // does nothing if close() already ran.
	    close();
	}

	/**
	 * Ensure that the connection is still open. If not
	 * an exception is thrown.
	 */
	private void ensureOpen()
		throws PKCS11Exception
	{
		// Only close() sets the closed flag. The other methods here do not call this check before
		// using the module.
		if (closed)
			throw new PKCS11Exception("Connection has been closed");
	}

	/**
	 * Return configuration information about this session.
	 *
	 * @throws PKCS11Exception error occurred.
	 */
	public SessionInfo getSessionInfo()
		throws PKCS11Exception
	{
        return new SessionInfo(module.C_GetSessionInfo(hSession));
	}

	/**
	 * Create a new object on the module.
	 *
	 * @param template object template data.
	 * @return the object handle.
	 * @throws PKCS11Exception error occurred.
	 */
    public long createObject(CK_ATTRIBUTE[] template)
		throws PKCS11Exception
	{
	    return module.C_CreateObject(hSession, template);
	}

	/**
	 * Create a new object on the module.
	 *
	 * @param template object template object.
	 * @return the new object.
	 * @throws PKCS11Exception error occurred.
	 */
    public PKCS11Object createObject(PKCS11Object template)
		throws PKCS11Exception
	{
        CK_ATTRIBUTE[] data = PKCS11Object.getCkAttributes(template);
        long o = this.module.C_CreateObject(hSession, data);
        // The wrapper is built from the handle the module returned, so it shows the object as the
        // token stores it, not the template that was passed in.
        return PKCS11Object.getInstance(module, hSession, o);
	}

	/**
	 * Copy an object.
	 *
	 * @param object The object handle to copy.
	 * @param template object template data.
	 * @return the new object handle.
	 * @throws PKCS11Exception error occurred.
	 */
    public long copyObject(long object, CK_ATTRIBUTE[] template)
		throws PKCS11Exception
	{
	    return module.C_CopyObject(hSession, object, template);
	}

	/**
	 * Copy an object.
	 *
	 * @param source The object to copy.
	 * @param template object template object.
	 * @return the new object.
	 * @throws PKCS11Exception error occurred.
	 */
    public PKCS11Object copyObject(PKCS11Object source, PKCS11Object template)
		throws PKCS11Exception
	{
        CK_ATTRIBUTE[] data = PKCS11Object.getCkAttributes(template);
        long source_object = source.getObjectHandle();
        long o = this.module.C_CopyObject(hSession, source_object, data);
        // The returned object is a new token object with its own handle. The source object is left
        // unchanged.
        return PKCS11Object.getInstance(this.module, hSession, o);
	}

	/**
	 * Destroy an object on the module.
	 *
	 * @param object The object to destroy.
	 * @throws PKCS11Exception error occurred.
	 */
    public void destroyObject(long object)
		throws PKCS11Exception
	{
	    module.C_DestroyObject(hSession, object);
	}

	/**
	 * Destroy an object on the module.
	 *
	 * @param object The object to destroy.
	 * @throws PKCS11Exception error occurred.
	 */
    public void destroyObject(PKCS11Object object)
		throws PKCS11Exception
	{
	    module.C_DestroyObject(hSession, object.getObjectHandle());
	}

	/**
	 * Set an object attribute value.
	 *
	 * @param object The object handle.
	 * @param attr object attribute data.
	 * @throws PKCS11Exception error occurred.
	 */
    public void setAttributeValue(long object, PKCS11Attribute attr)
		throws PKCS11Exception
	{
        // The attribute is sent as a one-element template, because the module call takes an array
        // of attributes.
        CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];
        attrs[0] = attr.getCkAttribute();
        module.C_SetAttributeValue(hSession, object, attrs);
	}

	/**
	 * Set an object attribute value.
	 *
	 * @param object The object to set.
	 * @param template object template data.
	 * @throws PKCS11Exception error occurred.
	 */
    public void setAttributeValue(PKCS11Object object, PKCS11Object template)
		throws PKCS11Exception
	{
        CK_ATTRIBUTE[] data = PKCS11Object.getCkAttributes(template);
        long object_handle = object.getObjectHandle();
        this.module.C_SetAttributeValue(hSession, object_handle, data);
	}

	/**
	 * Get an object attribute value.
	 *
	 * @param object The object handle to get.
	 * @param attr object attribute where attribute value will be stored.
	 * @throws PKCS11Exception error occurred.
	 */
    public void getAttributeValue(long object, PKCS11Attribute attr)
		throws PKCS11Exception
	{
		long type;

		type = attr.getType();

	    try {
	    	// The attribute is requested on its own, so one sensitive or invalid attribute cannot
	    	// make a batch request fail.
	    	long types[] = { type };
	        attr.setCkAttribute(module.C_GetAttributeValue(hSession, object, types)[0]);
	        attr.setPresent(true);
	        attr.setSensitive(false);
	    }
	    catch (PKCS11Exception ex) {
	    	long code = ex.getErrorCode();
	    	if (code == CKR_ATTRIBUTE_TYPE_INVALID) {
	    		attr.setPresent(false);
	    		attr.setSensitive(false);
	    	}
	    	else if (code == CKR_ATTRIBUTE_SENSITIVE) {
	    		attr.setPresent(true);
	    		attr.setSensitive(true);
	    	}
	    	else {
	    		throw ex;
	    	}
	    }
	}

	/**
	 * Get object attribute values.
	 *
	 * @param object The object handle to get.
	 * @param attrs array of object attribute data.
	 * @throws PKCS11Exception error occurred.
	 */
    public void getAttributeValues(long object, PKCS11Attribute[] attrs)
		throws PKCS11Exception
	{
        for (int i = 0; i < attrs.length; i++) {
            this.getAttributeValue(object, attrs[i]);
        }
	}

	/**
	 * Get object attribute values.
	 *
	 * @param object The object to get.
	 * @return retrieved PKCS#11 object.
	 * @throws PKCS11Exception error occurred.
	 */
	public PKCS11Object getAttributeValues(PKCS11Object object)
		throws PKCS11Exception
	{
		long handle = object.getObjectHandle();
		// A new instance is read back from the token using the object's handle. The object passed
		// in is not updated.
		return PKCS11Object.getInstance(module, hSession, handle);
	}

	/**
	 * Get a PKCS#11 object.
	 *
	 * @param object The object handle to get.
	 * @return retrieved PKCS#11 object.
	 * @throws PKCS11Exception error occurred.
	 */
	public PKCS11Object getPKCS11Object(long object)
		throws PKCS11Exception
	{
		return PKCS11Object.getInstance(module, hSession, object);
	}

	/**
     * Initialize the search for objects matching a template.
     *
     * @throws PKCS11Exception error occurred.
     */
    public void findObjectsInit(CK_ATTRIBUTE[] template)
        throws PKCS11Exception
    {
        module.C_FindObjectsInit(hSession, template);
    }

	/**
     * Initialize the search for objects matching a template.
     *
     * @throws PKCS11Exception error occurred.
     */
    public void findObjectsInit(PKCS11Object template)
        throws PKCS11Exception
    {
        CK_ATTRIBUTE[] data = PKCS11Object.getCkAttributes(template);
        module.C_FindObjectsInit(hSession, data);
    }

	/**
	 * Find matchings objects, providing the handle on a found object.
	 *
	 * @param maxobjects maximum number of objects to return.
	 * @throws PKCS11Exception error occurred.
     */
    public long[] rawFindObjects(long maxobjects)
        throws PKCS11Exception
    {
        return module.C_FindObjects(hSession, maxobjects);
    }

	/**
	 * Find matchings objects.
	 *
	 * @param maxobjects maximum number of objects to return.
	 * @throws PKCS11Exception error occurred.
     */
    public PKCS11Object[] findObjects(long maxobjects)
        throws PKCS11Exception
    {
        // This call needs an active findObjectsInit and should be followed by findObjectsFinal.
        // The module limits each call to maxobjects handles, so call it repeatedly until it
        // returns fewer.
        long[] handles = module.C_FindObjects(hSession, maxobjects);
        PKCS11Object[] objects;

        // The module may return null when nothing matched. That case becomes an empty array, so
        // callers never receive null.
        if (handles != null) {
            objects = new PKCS11Object[handles.length];
        }
        else {
            objects = new PKCS11Object[0];
            // Returning early here skips the loop below, which would otherwise read the null
            // array.
            return objects;
        }

        for (int i = 0; i < handles.length; i++) {
            objects[i] = PKCS11Object.getInstance(this.module, hSession, handles[i]);
        }

        return objects;
    }

	/**
	 * Stop searching for objects.
	 *
	 * @throws PKCS11Exception error occurred.
     */
    public void findObjectsFinal()
    	throws PKCS11Exception
    {
        module.C_FindObjectsFinal(hSession);
    }

	/**
     * Initialize the signature operation using the given key.
     *
     * @param mech signature mechanism.
     * @param privkey private key identifier.
     * @throws PKCS11Exception error occurred.
     */
    public void signInit(Mechanism mech, long privkey)
        throws PKCS11Exception
    {
        module.C_SignInit(hSession, mech.toCK_MECHANISM(), privkey);
    }

	/**
     * Initialize the signature operation using the given key.
     *
     * @param mech signature mechanism.
     * @param privkey private key to sign.
     * @throws PKCS11Exception error occurred.
     */
    public void signInit(Mechanism mech, PrivateKey privkey)
        throws PKCS11Exception
    {
        long object = privkey.getObjectHandle();
        module.C_SignInit(hSession, mech.toCK_MECHANISM(), object);
    }

	/**
     * Perform a signature operation using the initialized
	 * mechanism.
     *
     * @param data data to sign.
	 * @return the signature.
     * @throws PKCS11Exception error occurred.
     */
    public byte[] sign(byte[] data)
        throws PKCS11Exception
    {
        // The one-part sign call ends the operation. A new signInit is needed before signing
        // again.
        return sign(data, 0, data.length);
    }

	/**
     * Perform a signature operation using the initialized
	 * mechanism.
     *
     * @param data data to sign.
	 * @param off offset of data in buffer.
	 * @param len length of data in buffer.
	 * @return the signature.
     * @throws PKCS11Exception error occurred.
     */
    public byte[] sign(byte[] data, int off, int len)
        throws PKCS11Exception
    {
        return module.C_Sign(hSession, data, off, len);
    }

	/**
	 * Update the signature operation using the
	 * initialized mechanism.
	 *
	 * @param data data to sign.
	 * @throws PKCS11Exception error occurred.
	 */
	public void signUpdate(byte[] data)
		throws PKCS11Exception
	{
		signUpdate(data, 0, data.length);
	}

	/**
	 * Update the signature operation using the
	 * initialized mechanism.
	 *
	 * @param data data to sign.
	 * @param off offset of data in buffer.
	 * @param len length of data in buffer.
	 * @throws PKCS11Exception error occurred.
	 */
	public void signUpdate(byte[] data, int off, int len)
		throws PKCS11Exception
	{
		module.C_SignUpdate(hSession, data, off, len);
	}

	/**
	 * Finish the signature operation using the
	 * initialized mechanism.
	 *
	 * @throws PKCS11Exception error occurred.
	 */
	public byte[] signFinal()
		throws PKCS11Exception
	{
		return module.C_SignFinal(hSession);
	}

	/**
     * Initialize the verification operation using the given
	 * key.
     *
     * @param mech signature mechanism.
     * @param pubkey public key to verify with.
     * @throws PKCS11Exception error occurred.
     */
    public void verifyInit(Mechanism mech, long pubkey)
        throws PKCS11Exception
    {
        module.C_VerifyInit(hSession, mech.toCK_MECHANISM(), pubkey);
    }

	/**
     * Initialize the verification operation using the given
	 * key.
     *
     * @param mech signature mechanism.
     * @param pubkey public key to verify with.
     * @throws PKCS11Exception error occurred.
     */
    public void verifyInit(Mechanism mech, PublicKey pubkey)
        throws PKCS11Exception
    {
        long object = pubkey.getObjectHandle();
        module.C_VerifyInit(hSession, mech.toCK_MECHANISM(), object);
    }

	/**
	 * Perform a verification operation using the
	 * initialized mechanims.
	 *
	 * @param data The data signed.
	 * @param sig The signature.
	 * @return true if the signature was successfully verified.
	 */
	public boolean verify(byte[] data, byte[] sig)
		throws PKCS11Exception
	{
		// A signature that does not match gives false. Other failures are thrown as
		// PKCS11Exception.
		return verify(data, 0, data.length, sig, 0, sig.length);
	}

	/**
	 * Perform a verification operation using the
	 * initialized mechanims.
	 *
	 * @param data The data signed.
	 * @param off The offset of the data in the buffer.
	 * @param len The length of the data in the buffer.
	 * @param sig The signature.
	 * @return true if the signature was successfully verified.
	 */
	public boolean verify(byte[] data, int off, int len, byte[] sig)
		throws PKCS11Exception
	{
		return verify(data, off, len, sig, 0, sig.length);
	}

	/**
	 * Perform a verification operation using the
	 * initialized mechanims.
	 *
	 * @param data The data signed.
	 * @param doff The offset of the data in the buffer.
	 * @param dlen The length of the data in the buffer.
	 * @param sig The signature.
	 * @param soff The offset of the signature in the buffer.
	 * @param slen The length of the signature in the buffer.
	 * @return true if the signature was successfully verified.
	 */
	public boolean verify(byte[] data, int doff, int dlen, byte[] sig,
		int soff, int slen)
		throws PKCS11Exception
	{
		return module.C_Verify(hSession, data, doff, dlen, sig, soff, slen);
	}

	/**
	 * Update the verification operation using the
	 * initialized mechanism.
	 *
	 * @param data data to verify.
	 * @throws PKCS11Exception error occurred.
	 */
	public void verifyUpdate(byte[] data)
		throws PKCS11Exception
	{
		verifyUpdate(data, 0, data.length);
	}

	/**
	 * Update the verification operation using the
	 * initialized mechanism.
	 *
	 * @param data data to verify.
	 * @param off offset of data in the buffer.
	 * @param len length of the data in the buffer.
	 */
	public void verifyUpdate(byte[] data, int off, int len)
		throws PKCS11Exception
	{
		module.C_VerifyUpdate(hSession, data, off, len);
	}

	/**
	 * Perform a verification operation using the
	 * initialized mechanism.
	 *
	 * @param sig signature to verify.
	 * @return true if the signature was successfully verified.
	 */
	public boolean verifyFinal(byte[] sig)
		throws PKCS11Exception
	{
		return verifyFinal(sig, 0, sig.length);
	}

	/**
	 * Perform a verification operation using the
	 * initialized mechanism.
	 *
	 * @param sig signature to verify.
	 * @param off offset of the signature in the buffer.
	 * @param len length of the signature in the buffer.
	 * @return true if the signature was successfully verified.
	 */
	public boolean verifyFinal(byte[] sig, int off, int len)
		throws PKCS11Exception
	{
		return module.C_VerifyFinal(hSession, sig, off, len);
	}

	/**
     * Initialize the encrypt operation.
     *
     * @param mech the encryption mechanism.
     * @param key the encryption key.
     * @throws PKCS11Exception error occurred.
     */
    public void encryptInit(Mechanism mech, long key)
        throws PKCS11Exception
    {
        module.C_EncryptInit(hSession, mech.toCK_MECHANISM(), key);
    }

	/**
     * Initialize the encrypt operation.
     *
     * @param mech the encryption mechanism.
     * @param key the encryption key.
     * @throws PKCS11Exception error occurred.
     */
    public void encryptInit(Mechanism mech, Key key)
        throws PKCS11Exception
    {
        // Only secret and public keys are accepted for encryption. Any other key type is rejected
        // before the module is called.
        if ((key instanceof SecretKey) || (key instanceof PublicKey)) {
            long object = key.getObjectHandle();
            module.C_EncryptInit(hSession, mech.toCK_MECHANISM(), object);
        }
        else {
			throw new PKCS11Exception("Invalid encryption Key");
		}
    }

	/**
	 * Perform an encryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to encrypt.
	 * @return the encrypted data.
	 */
	public byte[] encrypt(byte[] data)
		throws PKCS11Exception
	{
		return encrypt(data, 0, data.length);
	}

	/**
	 * Perform an encryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to encrypt.
	 * @param off offset of data in buffer.
	 * @param len length of the data in the buffer.
	 * @return the encrypted data.
	 */
	public byte[] encrypt(byte[] data, int off, int len)
		throws PKCS11Exception
	{
		return module.C_Encrypt(hSession, data, off, len);
	}


	/**
	 * Perform an encryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to encrypt.
	 * @param enc buffer to hold the encrypted data.
	 * @param len offset of the encrypted data in the buffer.
	 * @return the actual length of the encrypted data.
	 */
	public int encrypt(byte[] data, byte[] enc, int len)
		throws PKCS11Exception
	{
		return encrypt(data, 0, data.length, enc, len);
	}


	/**
	 * Perform an encryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to encrypt.
	 * @param doff offset of data in buffer.
	 * @param dlen length of the data in the buffer.
	 * @param enc buffer to hold the encrypted data.
	 * @param elen offset of the encrypted data in the buffer.
	 * @return the actual length of the encrypted data.
	 */
	public int encrypt(byte[] data, int doff, int dlen, byte[] enc, int elen)
		throws PKCS11Exception
	{
		// The module returns the output length as a long. It is narrowed to int because it fits in
		// a Java array.
		return (int) module.C_Encrypt(hSession, data, doff, dlen, enc, elen);
	}


    /**
     * Encrypt the given data.
     *
     * @param data the data to encrypt.
     * @return the encrypted data.
     * @throws PKCS11Exception error occurred.
     */
    public byte[] encryptUpdate(byte[] data)
		throws PKCS11Exception
    {
        return encryptUpdate(data, 0, data.length);
    }

    /**
     * Encrypt the given data.
     *
     * @param data the data to encrypt.
     * @param offset offset in the buffer to begin reading data.
     * @param length length in the buffer of data to encrypt.
     * @return the encrypted data.
     * @throws PKCS11Exception error occurred.
     */
    public byte[] encryptUpdate(byte[] data, int offset, int length)
		throws PKCS11Exception
    {
        return module.C_EncryptUpdate(hSession, data, offset, length);
    }

	/**
	 * Perform an encryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to encrypt.
	 * @param enc buffer to hold the encrypted data.
	 * @param elen offset of the encrypted data in the buffer.
	 * @return the actual length of the encrypted data.
	 */
	public int encryptUpdate(byte[] data, byte[] enc, int elen)
		throws PKCS11Exception
	{
		return encryptUpdate(data, 0, data.length, enc, elen);
	}

    /**
     * Encrypt the given data.
     *
     * @param data the data to encrypt.
     * @param doff offset of data in buffer.
     * @param dlen length of the data in the buffer.
     * @param enc buffer to hold the encrypted data.
	 * @param elen offset of the encrypted data in the buffer.
     * @return the length of the encrypted data.
     * @throws PKCS11Exception error occurred.
     */
    public int encryptUpdate(byte[] data, int doff, int dlen, byte[] enc, int elen)
		throws PKCS11Exception
    {
        return (int) module.C_EncryptUpdate(hSession, data, doff, dlen, enc, elen);
    }


	/**
	 * Finish the encryption operation using the
	 * initialized mechanims.
	 *
	 * @param data buffer to hold the remaining encrypted data.
	 * @param off offset of the encrypted data in the buffer.
	 * @return the actual length of the encrypted data.
	 */
	public int encryptFinal(byte[] data, int off)
		throws PKCS11Exception
	{
        return (int) module.C_EncryptFinal(hSession, data, off);
	}


    /**
     * Terminate encryption session and return any output left
	 * in pipeline.
     *
     * @return the remaining encrypted data.
     * @throws PKCS11Exception error occurred.
     */
    public byte[] encryptFinal()
		throws PKCS11Exception
    {
        return module.C_EncryptFinal(hSession);
    }

	/**
     * Initialize the decrypt operation.
     *
     * @param mech the decryption mechanism.
     * @param key the decryption key.
     * @throws PKCS11Exception error occurred.
     */
    public void decryptInit(Mechanism mech, long key)
        throws PKCS11Exception
    {
        module.C_DecryptInit(hSession, mech.toCK_MECHANISM(), key);
    }

	/**
     * Initialize the decrypt operation.
     *
     * @param mech the decryption mechanism.
     * @param key the decryption key.
     * @throws PKCS11Exception error occurred.
     */
    public void decryptInit(Mechanism mech, Key key)
        throws PKCS11Exception
    {
        // Only secret and private keys are accepted for decryption. Public keys and other key
        // types are rejected before the module is called.
        if ((key instanceof SecretKey) || (key instanceof PrivateKey)) {
            long object = key.getObjectHandle();
            module.C_DecryptInit(hSession, mech.toCK_MECHANISM(), object);
        }
        else {
			throw new PKCS11Exception("Invalid Decryption Key");
		}
    }

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @return the decrypted data.
	 */
	public byte[] decrypt(byte[] data)
		throws PKCS11Exception
	{
		return decrypt(data, 0, data.length);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @param off offset of data in buffer.
	 * @param len length of the data in the buffer.
	 * @return the decrypted data.
	 */
	public byte[] decrypt(byte[] data, int off, int len)
		throws PKCS11Exception
	{
		return module.C_Decrypt(hSession, data, off, len);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @param dec buffer to hold the decrypted data.
	 * @param dlen offset of the decrypted data in the buffer.
	 * @return the actual length of the decrypted data.
	 */
	public int decrypt(byte[] data, byte[] dec, int dlen)
		throws PKCS11Exception
	{
		return decrypt(data, 0, data.length, dec, dlen);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @param doff offset of data in buffer.
	 * @param len length of the data in the buffer.
	 * @param dec buffer to hold the decrypted data.
	 * @param dlen offset of the decrypted data in the buffer.
	 * @return the actual length of the decrypted data.
	 */
	public int decrypt(byte[] data, int doff, int len, byte[] dec, int dlen)
		throws PKCS11Exception
	{
		return (int) module.C_Decrypt(hSession, data, doff, len, dec, dlen);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @return the decrypted data.
	 */
	public byte[] decryptUpdate(byte[] data)
		throws PKCS11Exception
	{
        return decryptUpdate(data, 0, data.length);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @param off offset of data in buffer.
	 * @param len length of the data in the buffer.
	 * @return the decrypted data.
	 */
	public byte[] decryptUpdate(byte[] data, int off, int len)
		throws PKCS11Exception
	{
        return module.C_DecryptUpdate(hSession, data, off, len);
	}


	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @param dec buffer for data.
	 * @param dlen offset of the decrypted data in the buffer.
	 * @return the actual length of the decrypted data.
	 */
	public int decryptUpdate(byte[] data, byte[] dec, int dlen)
		throws PKCS11Exception
	{
        return decryptUpdate(data, 0, data.length, dec, dlen);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data to decrypt.
	 * @param doff offset of data in buffer.
	 * @param len length of the data in the buffer.
	 * @param dec buffer for data.
	 * @param dlen offset of the decrypted data in the buffer.
	 * @return the actual length of the decrypted data.
	 */
	public int decryptUpdate(byte[] data, int doff, int len, byte[] dec, int dlen)
		throws PKCS11Exception
	{
        return (int) module.C_DecryptUpdate(hSession, data, doff, len, dec, dlen);
	}

	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @param data data buffer holding the decrypted data.
	 * @param off offset of decrypted data in buffer.
	 * @return the actual length of the decrypted data.
	 */
	public int decryptFinal(byte[] data, int off)
		throws PKCS11Exception
	{
        return (int) module.C_DecryptFinal(hSession, data, off);
	}


	/**
	 * Perform an decryption operation using the
	 * initialized mechanims.
	 *
	 * @return dec buffer holding the decrypted data.
	 */
	public byte[] decryptFinal()
		throws PKCS11Exception
	{
        return module.C_DecryptFinal(hSession);
	}

	/**
     * Initialize the message digest operation.
     *
     * @param mech digest mechanism
     * @throws PKCS11Exception error occurred.
     */
    public void digestInit(Mechanism mech)
        throws PKCS11Exception
    {
        module.C_DigestInit(hSession, mech.toCK_MECHANISM());
    }

	/**
	 * Perform a message digest using the initialized
	 * mechanism.
	 *
	 * @param data data to digest.
	 * @return the message digest.
	 */
	public byte[] digest(byte[] data)
		throws PKCS11Exception
	{
		return digest(data, 0, data.length);
	}

	/**
	 * Perform a message digest using the initialized
	 * mechanism.
	 *
	 * @param data data to digest.
	 * @param off offset of data in the buffer.
	 * @param length length of the data in the buffer.
	 * @return the message digest.
	 */
	public byte[] digest(byte[] data, int off, int length)
		throws PKCS11Exception
	{
		return module.C_Digest(hSession, data, off, length);
	}

	/**
	 * Perform a message digest using the initialized
	 * mechanism.
	 *
	 * @param data data to digest.
	 * @throws PKCS11Exception error occurred.
	 */
	public void digestUpdate(byte[] data)
		throws PKCS11Exception
	{
		digestUpdate(data, 0, data.length);
	}

	/**
	 * Perform a message digest operation using the
	 * initialized mechanism.
	 *
	 * @param data data to digest.
	 * @param off offset of data in the buffer.
	 * @param len length of data in the buffer.
	 * @throws PKCS11Exception error occurred.
	 */
	public void digestUpdate(byte[] data, int off, int len)
		throws PKCS11Exception
	{
		module.C_DigestUpdate(hSession, data, off, len);
	}

	/**
	 * Finish the message digest using the initialized
	 * mechanism.
	 *
	 * @return the message digest.
	 * @throws PKCS11Exception error occurred.
	 */
	public byte[] digestFinal()
		throws PKCS11Exception
	{
		return module.C_DigestFinal(hSession);
	}

	/**
	 * Wrap a key using the given wrapping key.
	 *
	 * @param mech wrap mechanism.
	 * @param wkey wrapping key.
	 * @param key key to wrap.
	 * @return the wrapped key.
	 * @throws PKCS11Exception error occurred.
	 */
	public byte[] wrapKey(Mechanism mech, Key wkey, Key key)
		throws PKCS11Exception
	{
		// A private key is rejected as a wrapping key before the module is called, using the same
		// error code the token would give.
		if (wkey instanceof PrivateKey)
			throw new PKCS11Exception(CKR_KEY_NOT_WRAPPABLE);

		long wk = wkey.getObjectHandle();
		long sk = key.getObjectHandle();

		return wrapKey(mech, wk, sk);
	}

	/**
	 * Wrap a key using the given wrapping key.
	 *
	 * @param mech wrap mechanism.
	 * @param wk wrapping key handle.
	 * @param sk secret key handle.
	 * @return the wrapped key.
	 * @throws PKCS11Exception error occurred.
	 */
	public byte[] wrapKey(Mechanism mech, long wk, long sk)
		throws PKCS11Exception
	{
		return module.C_WrapKey(hSession, mech.toCK_MECHANISM(), wk, sk);
	}

	/**
	 * Unwrap a Wrapped key.
	 *
	 * @param mech unwrap mechanism.
	 * @param unwrapKey The unwrapping key.
	 * @param wrappedKey wrapped key data.
	 * @param template key template object.
	 * @return the unwrapped key object.
	 * @throws PKCS11Exception error occurred.
	 */
	public PKCS11Object unwrapKey(Mechanism mech, Key unwrapKey,
		byte[] wrappedKey, PKCS11Object template)
		throws PKCS11Exception
	{
		return unwrapKey(mech, unwrapKey, wrappedKey, 0, wrappedKey.length,
			template);
	}

	/**
	 * Unwrap a Wrapped key.
	 *
	 * @param mech unwrap mechanism.
	 * @param unwrapKey The unwrapping key.
	 * @param wrappedKey wrapped key data.
	 * @param off offset of wrapped key data.
	 * @param len length of wrapped key data.
	 * @param template key template object.
	 * @return the unwrapped key object.
	 * @throws PKCS11Exception error occurred.
	 */
	public PKCS11Object unwrapKey(Mechanism mech, Key unwrapKey,
		byte[] wrappedKey, int off, int len, PKCS11Object template)
		throws PKCS11Exception
	{
		CK_ATTRIBUTE[] attrs = PKCS11Object.getCkAttributes(template);
		// The unwrapped key is created on the token from the template attributes, and then read
		// back as an object through the returned handle.
		long object = unwrapKey(mech, unwrapKey.getObjectHandle(), wrappedKey,
			off, len, attrs);
		return PKCS11Object.getInstance(module, hSession, object);
	}

	/**
	 * Unwrap a Wrapped key.
	 *
	 * @param mech unwrap mechanism.
	 * @param unwrapKey The unwrapping key handle.
	 * @param wrappedKey wrapped key data.
	 * @param template key template data.
	 * @return object handle of the unwrapped key.
	 * @throws PKCS11Exception error occurred.
	 */
	public long unwrapKey(Mechanism mech, long unwrapKey, byte[] wrappedKey,
		CK_ATTRIBUTE[] template) throws PKCS11Exception
	{
		return unwrapKey(mech, unwrapKey, wrappedKey, 0, wrappedKey.length,
			template);
	}

    /**
     * Unwrap a Wrapped key.
     *
     * @param mech unwrap mechanism.
     * @param unwrapKey The unwrapping key handle.
     * @param wrappedKey wrapped key data.
     * @param off offset of wrapped key data.
     * @param len length of wrapped key data.
     * @param template key template data.
     * @return object handle of the unwrapped key.
     * @throws PKCS11Exception error occurred.
     */
	public long unwrapKey(Mechanism mech, long unwrapKey, byte[] wrappedKey,
		int off, int len, CK_ATTRIBUTE[] template) throws PKCS11Exception
	{
		return module.C_UnwrapKey(hSession, mech.toCK_MECHANISM(), unwrapKey,
			wrappedKey, off, len, template);
	}

	/**
	 * Generate a secret key.
	 *
	 * @param mech key generation mechanism.
	 * @param template key template data.
	 * @return the new key handle.
	 * @throws PKCS11Exception error occurred.
	 */
    public long generateKey(Mechanism mech, CK_ATTRIBUTE[] template)
		throws PKCS11Exception
	{
		// A null mechanism is caught here with a clear message, instead of failing inside
		// toCK_MECHANISM.
		if (mech == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}

		return module.C_GenerateKey(hSession, mech.toCK_MECHANISM(), template);
	}

	/**
	 * Generate a secret key.
	 *
	 * @param mech key generation mechanism.
	 * @param template secret key template object.
	 * @return the newly generated key.
	 * @throws PKCS11Exception error occurred.
	 */
    public SecretKey generateKey(Mechanism mech, SecretKey template)
		throws PKCS11Exception
	{
		if (mech == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}

		// A template is required because the attributes of the generated key come from it.
		if (template == null) {
			throw new PKCS11Exception("SecretKey template must be given");
		}

		CK_ATTRIBUTE[] template_data = PKCS11Object.getCkAttributes(template);

		long o = module.C_GenerateKey(hSession, mech.toCK_MECHANISM(), template_data);

		return (SecretKey) PKCS11Object.getInstance(module, this.hSession, o);
	}

	/**
	 * Generate a key pair.
	 *
	 * @param mech key pair generation mechanism.
	 * @param template public key template data.
	 * @param privateTemplate private key template data.
	 * @return the new key pair handles.
	 * @throws PKCS11Exception error occurred.
	 */
    public long[] generateKeyPair(Mechanism mech, CK_ATTRIBUTE[] template,
		CK_ATTRIBUTE[] privateTemplate) throws PKCS11Exception
	{
		if (mech == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}
		// Both templates must be non-null and non-empty. An empty template is rejected here,
		// before the module is called.
		if ((template == null) || (template.length == 0)) {
			throw new PKCS11Exception("PublicKey template must be given");
		}
		if ((privateTemplate == null) || (privateTemplate.length == 0)) {
		    throw new PKCS11Exception("PrivateKey template must be given");
		}

		return module.C_GenerateKeyPair(hSession, mech.toCK_MECHANISM(),
			template, privateTemplate);
	}

	/**
	 * Generate a key pair.
	 *
	 * @param mech key pair generation mechanism.
	 * @param pu public key template object.
	 * @param pv private key template object.
	 * @return the newly generated key pair.
	 * @throws PKCS11Exception error occurred.
	 */
    public PKCS11KeyPair generateKeyPair(Mechanism mech, PublicKey pu,
		PrivateKey pv) throws PKCS11Exception
	{
		if (mech == null) {
			throw new PKCS11Exception("Invalid mechanism");
		}

		if (pu == null) {
			throw new PKCS11Exception("PublicKey template must be given");
		}

		if (pv == null) {
			throw new PKCS11Exception("PrivateKey template must be given");
		}

		CK_ATTRIBUTE[] pub_data = PKCS11Object.getCkAttributes(pu);
		CK_ATTRIBUTE[] priv_data = PKCS11Object.getCkAttributes(pv);

		// The module returns the public key handle at index 0 and the private key handle at index
		// 1.
		long kp[] = module.C_GenerateKeyPair(hSession, mech.toCK_MECHANISM(), pub_data, priv_data);

		try {
			PublicKey public_key = (PublicKey) PKCS11Object.getInstance(module, this.hSession, kp[0]);
			PrivateKey private_key = (PrivateKey) PKCS11Object.getInstance(module, this.hSession, kp[1]);
			return new PKCS11KeyPair(public_key, private_key);
		}
		catch (ClassCastException ex) {
			throw new PKCS11Exception("Failed to generate key");
		}
	}

	/**
	 * Seed the PRNG of the token.
	 *
	 * @param seed the random data.
	 * @throws PKCS11Exception error occurred.
	 */
	public void seedRandom(byte[] seed)
		throws PKCS11Exception
	{
	    module.C_SeedRandom(hSession, seed);
	}

	/**
	 * Generate random bytes.
	 *
	 * @param ran buffer to receive the random bytes.
	 * @throws PKCS11Exception error occurred.
	 */
    public void generateRandom(byte[] ran)
		throws PKCS11Exception
	{
	    // The whole array is filled, so its length sets how many random bytes are produced.
	    module.C_GenerateRandom(hSession, ran);
	}

}
