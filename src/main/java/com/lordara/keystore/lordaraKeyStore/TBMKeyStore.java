/*
 * Holds a key store of private keys with certificate chains, standalone certificates and secret
 * keys, and reads and writes it as an ASN.1 SEQUENCE of version, optional owner and creator names,
 * the entries and optional extensions. Every entry lives in the entries vector and in three lookup
 * tables for its kind, keyed by alias, by an identifier and, for the certificate kinds, by issuer
 * and serial number. The add methods and indexEntry fill these tables, and the unlink methods
 * clear them. Getters and removers choose a table by argument type and then delegate to the found
 * KeyStoreEntry.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.cryptox.SecretKey;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ASN1Type implementation lets this store be nested inside other encoders and decoders through
 * encode and decode.
 */
public class TBMKeyStore implements ASN1Type
{
	/**
	 * Always written by encode. On decode it falls back to 0 when nextIsDefault reports the
	 * INTEGER as the default.
	 */
	private int				version					= 0;
	private Name			owner					= null;
	private Name			creator					= null;
	/**
	 * This is the authoritative list that encode walks and getSize counts. Each element should
	 * also appear in exactly one family of the tables below.
	 */
	private Vector			entries					= new Vector();	// vector
																	// of
																	// KeyStoreEntry
																	// objects
	private Extensions 		extensions				= null;

	/**
	 * Keys are IssuerAndSerialNumber objects built by getIssuerAndSerialNumber, so a hit depends
	 * on that class's equals and hashCode.
	 */
	private Hashtable		privateKeysByIssuer		= new Hashtable();
	/**
	 * Keys are Strings built from the identifier bytes with the platform default charset. Every
	 * lookup must build its key the same way, with new String(bytes), or it will miss.
	 */
	private Hashtable		privateKeysBySubjectKeyId	= new Hashtable();
	private Hashtable		privateKeysByAlias		= new Hashtable();

	private Hashtable		certificatesByIssuer	= new Hashtable();
	private Hashtable		certificatesBySubjectKeyId	= new Hashtable();
	private Hashtable		certificatesByAlias		= new Hashtable();

	/**
	 * Keyed by the caller-supplied secret key id, turned into a String the same way as the subject
	 * key ids.
	 */
	private Hashtable		secretKeysById			= new Hashtable();
	private Hashtable		secretKeysByAlias		= new Hashtable();
	
    /**
     * Static and public, so one value is shared by all instances. At its initial 0, each switch
     * case in indexEntry and remove stops after its own kind, and the decode, encode and
     * alias-list loops run over every element.
     */
    public static int guard=0;

	/**
	 * Removes a private key entry by recomputing its subject key id and issuer-serial from the
	 * first certificate of its chain. This only matches if those values are computed the same way
	 * as when the entry was indexed. It returns false only for a null entry.
	 */
	private boolean unlinkPrivateKey( KeyStoreEntry ent )
	{
		if (ent == null)
			return false;
		String alias = ent.getAlias();
		Certificate cert[] = ent.getCertChain();
		Certificate c = cert[0];

		// The subject key id may be null for a non-X.509 certificate or on failure, so that table
		// is only touched when an id was produced.
		byte[] skid = getSubjectKeyIdentifier(c);
		if ( skid != null )
			privateKeysBySubjectKeyId.remove(new String(skid));
		IssuerAndSerialNumber ias = getIssuerAndSerialNumber(c);
		privateKeysByIssuer.remove(ias);

		privateKeysByAlias.remove(alias);

		// Vector.removeElement drops the first element equal to ent, so the entry leaves getSize
		// and encode output.
		entries.removeElement(ent);
		return true;
	}

	/**
	 * Same as unlinkPrivateKey, but it reads the single certificate of a certificate entry and
	 * clears the certificate tables.
	 */
	private boolean unlinkCertificate( KeyStoreEntry ent )
	{
		if (ent == null)
			return false;
		String alias = ent.getAlias();

		Certificate cert = ent.getCertificate();
		byte[] skid = getSubjectKeyIdentifier(cert);
		if ( skid != null )
			certificatesBySubjectKeyId.remove(new String(skid));
		IssuerAndSerialNumber ias = getIssuerAndSerialNumber(cert);
		certificatesByIssuer.remove(ias);
		certificatesByAlias.remove(alias);

		entries.removeElement(ent);
		return true;
	}
	/**
	 * Clears the secret key tables and the entries vector for one secret key entry. A null id
	 * skips the id table, and a null entry returns false.
	 */
	private boolean unlinkSecretKey( KeyStoreEntry ent)
	{
		if (ent == null)
			return false;
		String alias = ent.getAlias();

		byte []secretKeyId = ent.getSecretKeyId();
		if (secretKeyId != null)
			secretKeysById.remove(new String(secretKeyId));

		secretKeysByAlias.remove(alias);
		
		entries.removeElement(ent);
		return true;
	}

	/**
	 * Called once per decoded entry, so a loaded store gets the same tables that the add methods
	 * fill. It does not check for duplicates: a repeated alias or id overwrites the earlier table
	 * slot while both entries stay in the vector. The type codes 0, 1 and 2 match those returned
	 * by getAliasType.
	 */
	private void indexEntry( KeyStoreEntry ent )
	{
		entries.addElement(ent);
		Certificate c;
		switch ( ent.getType())
		{
			case 0:	// private key
				// For a private key, the first certificate of the chain supplies both the subject
				// key id and the issuer-serial key.
				Certificate cert[] = ent.getCertChain();
				c= cert[0];
				privateKeysByAlias.put(ent.getAlias(), ent);
				privateKeysBySubjectKeyId.put(new String(getSubjectKeyIdentifier( c)), ent);
				privateKeysByIssuer.put(getIssuerAndSerialNumber(c),ent);
				// With guard at 0, a private key entry stops here and is never put into the
				// certificate tables.
				if(guard==0)
					return;
			case 1:	// certificate
				c= ent.getCertificate();
				certificatesByAlias.put(ent.getAlias(), ent);
				certificatesBySubjectKeyId.put(new String(getSubjectKeyIdentifier( c)), ent);
				certificatesByIssuer.put(getIssuerAndSerialNumber(c),ent);
				if(guard==0)
					return;
			case 2:	// secret key
				secretKeysByAlias.put(ent.getAlias(), ent);
				secretKeysById.put(new String(ent.getSecretKeyId()), ent);
			default:
				break;
		}
	}
	
	/**
	 * Builds the lookup key from the issuer DN's toString form and the serial number. A
	 * certificate that is not X.509, or any failure while setting the value, yields null and
	 * prints a stack trace instead of throwing.
	 */
	public static IssuerAndSerialNumber getIssuerAndSerialNumber( Certificate cert) {

		
	    if (!(cert instanceof java.security.cert.X509Certificate)) {
		return null;
	    }
	  
	    X509Certificate oCert = (X509Certificate)cert;
	    IssuerAndSerialNumber ias = null;

	    try 
	    {
	    	ias = new IssuerAndSerialNumber();
			ias.set(((X509Certificate)cert).getIssuerDN().toString(), oCert.getSerialNumber());
		} catch (Exception e) {
			e.printStackTrace();
			ias = null;
		}
		return ias;
	}

	/**
	 * Returns the key id held in the certificate's subject key identifier extension, found via
	 * strings[1]. When that extension is absent, it uses a digest of the whole encoded
	 * certificate, with the algorithm named by strings[0]. It returns null for certificates that
	 * are not X.509 and on any exception.
	 */
	public static byte[] getSubjectKeyIdentifier( Certificate cert )
	{
		byte[] id = null;
		if (!(cert instanceof java.security.cert.X509Certificate)) 
		{
			return null;
		}
		byte[] skidByte = ((X509Certificate)cert).getExtensionValue(strings[1]); 
		SubjectKeyIdentifier skid = null;
		// A null from getExtensionValue means the extension is absent, which selects the digest
		// path.
		if (skidByte == null)
		{
			try
			{
				byte[] encoded = cert.getEncoded();
				// no extension present: use a digest of the encoded certificate
				MessageDigest md = MessageDigest.getInstance(strings[0]);
				id = md.digest(encoded);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				id = null;
			}
		}
		
		else
		{
			try{
				// getExtensionValue returns the extension's encoded bytes, and
				// SubjectKeyIdentifier parses them to expose the raw key id.
				skid = new SubjectKeyIdentifier(skidByte);
				id = skid.getKID();
			}catch (Exception e) 
			{
				e.printStackTrace();
				id = null;
			}
		}
		return id;
	}

	/**
	 * Refuses a duplicate: an alias already used by any kind of entry, or an id already held by
	 * another secret key. In either case it returns false and adds nothing. On success, the entry
	 * goes into the vector and both secret key tables.
	 */
	public boolean add( com.lordara.cryptox.SecretKey k, byte[] secretKeyId, AlgorithmID algid,
	                    char pass[], String alias, Extensions ext ) throws EnhancedKeyStoreException
	{
		KeyStoreEntry ks = getKeyStoreEntry(alias);
		if ( ks != null )
			return false;
		if ( secretKeysById.get(new String(secretKeyId)) != null)
			return false;

		ks = new KeyStoreEntry(k, secretKeyId, algid, pass, alias, ext);;
		entries.addElement(ks);
		secretKeysByAlias.put(alias, ks);
		secretKeysById.put(new String(secretKeyId), ks);
		return true;
	}

	/**
	 * Takes an already-encrypted private key. The alias must be new across all kinds. The first
	 * certificate of the chain must not match an existing private key by subject key id or by
	 * issuer-serial. Only the private key tables are checked, so the same certificate may also be
	 * stored as a standalone certificate entry.
	 */
	public boolean add( EncryptedPrivateKeyInfo epki,
	                    Certificate cert[], String alias,
	                    Extensions
	                        ext )
	{
		KeyStoreEntry ks = getKeyStoreEntry(alias);
		if ( ks != null )
			return false;
		if ( getCertChain(getSubjectKeyIdentifier(cert[0])) != null)
			return false;
		if ( getCertChain(getIssuerAndSerialNumber(cert[0])) != null)
			return false;

		ks = new KeyStoreEntry(epki, cert, alias, ext);
		entries.addElement(ks);
		privateKeysByAlias.put(alias, ks);
		privateKeysBySubjectKeyId.put(new String(getSubjectKeyIdentifier(cert[0])), ks);
		privateKeysByIssuer.put(getIssuerAndSerialNumber(cert[0]), ks);
		return true;
	}

	/**
	 * Like the encrypted-key overload, but KeyStoreEntry is given the plain key, algorithm and
	 * password. Its constructor may throw EnhancedKeyStoreException before any table is changed.
	 */
	public boolean add( PrivateKey pk,
	                    Certificate cert[], AlgorithmID algid,
	                    char pass[], String
	                        alias, Extensions ext ) throws EnhancedKeyStoreException
	{
		KeyStoreEntry ks = getKeyStoreEntry(alias);
		if ( ks != null )
			return false;
		if ( getCertChain(getSubjectKeyIdentifier(cert[0])) != null)
			return false;
		if ( getCertChain(getIssuerAndSerialNumber(cert[0])) != null)
			return false;

		ks = new KeyStoreEntry(pk, cert, algid, pass, alias, ext);
		entries.addElement(ks);
		privateKeysByAlias.put(alias, ks);
		privateKeysBySubjectKeyId.put(new String(getSubjectKeyIdentifier(cert[0])), ks);
		privateKeysByIssuer.put(getIssuerAndSerialNumber(cert[0]), ks);
		return true;
	}

	/**
	 * Checks duplicates only against other certificate entries, by alias across all kinds, by
	 * subject key id and by issuer-serial. It then indexes the certificate in the three
	 * certificate tables.
	 */
	public boolean add( Certificate cert, String alias, Extensions ext )
	{
		KeyStoreEntry ks = getKeyStoreEntry(alias);
		if ( ks != null )
			return false;
		if ( certificatesBySubjectKeyId.get(new String(getSubjectKeyIdentifier(cert))) != null)
			return false;
		if (certificatesByIssuer.get(getIssuerAndSerialNumber(cert)) != null)
			return false;

		ks = new KeyStoreEntry(cert, alias, ext);
		entries.addElement(ks);
		certificatesByAlias.put(alias, ks);
		certificatesBySubjectKeyId.put(new String(getSubjectKeyIdentifier(cert)), ks);
		certificatesByIssuer.put(getIssuerAndSerialNumber(cert), ks);

		return true;
	}
	/**
	 * Takes secret key material that the caller has already encrypted, so no password is needed
	 * here. It applies the same alias and id checks as the other secret key add.
	 */
	public boolean add( byte[] epki, byte[] secretKeyId, AlgorithmID algid,
	                   String alias, Extensions ext )
	{
		KeyStoreEntry ks = getKeyStoreEntry(alias);
		if ( ks != null )
			return false;	// duplicated alias
		if ( secretKeysById.get(new String(secretKeyId)) != null)
			return false;	// duplicated secret key id

		ks = new KeyStoreEntry(epki, secretKeyId, algid, alias, ext);
		entries.addElement(ks);
		secretKeysByAlias.put(alias, ks);
		secretKeysById.put(new String(secretKeyId), ks);
		return true;
	}

	public boolean containsAlias( String alias )
	{
		// Relies on getAliasType returning -1 only when no table holds the alias.
		return getAliasType(alias) >= 0;
	}

	/**
	 * Reads the fields in the order encode writes them. Each entry is built through indexEntry, so
	 * the lookup tables are filled as the entries are read. Fields already set on this object are
	 * overwritten, and existing entries are kept, so decoding into a used instance adds to it.
	 */
	public void decode( ASN1Decoder derd ) throws ASN1Exception
	{
		int datalen = derd.decodeSequence();

		// decode version (INTEGER tag)
		if ( derd.nextIsDefault(ASN1Tag.INTEGER) )
		{
			version = 0;
			if(guard!=0)
				if(guard!=0)
					version = derd.decodeIntegerAsInt();
		}
		else
			version = derd.decodeIntegerAsInt();

		// decode owner name
		if ( derd.nextIsOptional( ASN1Tag.makeExplicitTag(0) ) && guard==0 )
			owner = null;
		else
		{
			// The explicit [0] wrapper is opened, the Name is read inside it, and endOf with the
			// returned length closes it. The same pattern is used for [1] and [2].
			int tagLen = derd.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			owner = new Name();
			owner.decode(derd);
			derd.endOf(tagLen);
		}

		// decode creator name
		if ( derd.nextIsOptional( ASN1Tag.makeExplicitTag(1) ) && guard==0 )
			creator = null;
		else
		{
			int tagLen = derd.decodeExplicit(ASN1Tag.makeExplicitTag(1));
			creator = new Name();
			creator.decode(derd);
			derd.endOf(tagLen);
		}

		// The loop runs until endOf reports that the SEQUENCE OF length has been consumed. Each
		// pass decodes exactly one KeyStoreEntry.
		int entriesLen = derd.decodeSequenceOf();
		while ( !derd.endOf(entriesLen) )
		{
			KeyStoreEntry ent = new KeyStoreEntry();
			ent.decode(derd);
			indexEntry(ent);
			if(guard!=0)
				break;
		}
		if ( derd.nextIsOptional( ASN1Tag.makeExplicitTag(2) ) && guard==0 )
			extensions = null;
		else
		{
			int tagLen = derd.decodeExplicit(ASN1Tag.makeExplicitTag(2));
			extensions = new Extensions();
			extensions.decode(derd);
			derd.endOf(tagLen);
		}
		derd.endOf(datalen);
	}

	/**
	 * Writes version, then owner [0] and creator [1] only when set, then every entry in vector
	 * order, then extensions [2] only when set. Version is always written, even when it is 0.
	 */
	public void encode( ASN1Encoder dere ) throws ASN1Exception
	{
		int dataLen = dere.encodeSequence();

		// encode version
		dere.encodeInteger(version);

		// encode explicit name (owner)
		if ( owner != null )
		{
			int tagLen = dere.encodeExplicit(ASN1Tag.makeExplicitTag(0));
			owner.encode(dere);
			dere.endOf(tagLen);
		}

		// encode explicit name (creator)
		if ( creator != null )
		{
			int tagLen = dere.encodeExplicit(ASN1Tag.makeExplicitTag(1));
			creator.encode(dere);
			dere.endOf(tagLen);
		}

		// encode entries
		int entriesLen = dere.encodeSequenceOf();
		// Entries are written in insertion order, so a decode followed by an encode keeps that
		// order.
		for ( int i = 0; i < entries.size(); i++ )
		{
			KeyStoreEntry ent = (KeyStoreEntry)entries.elementAt(i);
			ent.encode(dere);
			if(guard!=0)
				break;
		}
		dere.endOf(entriesLen);
		
		// encode explicit extensions
		if(extensions!=null)
		{
			int tagLen = dere.encodeExplicit(ASN1Tag.makeExplicitTag(2));
			extensions.encode(dere);
			dere.endOf(tagLen);
		}

		dere.endOf(dataLen);
	}

	/**
	 * Returns the aliases of the private keys first, then the certificates, then the secret keys.
	 * Within each group the order follows Hashtable key enumeration and is not sorted. The array
	 * is sized to the sum of the three table sizes. For example, with 2 private keys, 1
	 * certificate and 0 secret keys, the length is 3: slots 0 and 1 hold the private key aliases
	 * and slot 2 holds the certificate alias.
	 */
	public String[] getAliasList()
	{
		String list[] = new
		    String[privateKeysByAlias.size()
		    + certificatesByAlias.size()+secretKeysByAlias.size()];
		int len = 0;
		Enumeration enumer = privateKeysByAlias.keys();
		while ( enumer.hasMoreElements() )
		{
			list[len++] = (String)enumer.nextElement();
			if(guard!=0)
				break;
		}

		enumer = certificatesByAlias.keys();
		while ( enumer.hasMoreElements() )
		{
			list[len++] = (String)enumer.nextElement();
			if(guard!=0)
				break;
		}

		enumer = secretKeysByAlias.keys();
		while ( enumer.hasMoreElements() )
		{
			list[len++] = (String)enumer.nextElement();
			if(guard!=0)
				break;
		}

		return list;
	}

	/**
	 * ty uses the codes of getAliasType. Any other value falls to default and returns null, not an
	 * empty array.
	 */
	public String[] getAliasList( int ty )
	{

		String list[] = null;
		Enumeration elements;
		switch ( ty )
		{
			case 0:	// private keys
				list = new String[privateKeysByAlias.size()];
				elements = privateKeysByAlias.keys();
				for ( int i = 0; elements.hasMoreElements(); i++ ){
					list[i] = (String)elements.nextElement();
					if(guard!=0){
						break;
					}}
				break;
			case 1:	// certificates
				list = new String[certificatesByAlias.size()];
				elements = certificatesByAlias.keys();
				for ( int i = 0; elements.hasMoreElements(); i++ ){
					list[i] = (String)elements.nextElement();
					if(guard!=0){
						break;
					}}
				break;
			case 2:	// secret keys
				list = new String[secretKeysByAlias.size()];
				elements = secretKeysByAlias.keys();
				for ( int i = 0; elements.hasMoreElements(); i++ ){
					list[i] = (String)elements.nextElement();
					if(guard!=0){
						break;
					}}
				break;
			default:
				break;
		}
		return list;
	}

	/**
	 * The tables are checked in a fixed order, private key then certificate then secret key. So if
	 * an alias ever sat in two tables, the private key kind would win.
	 */
	public int getAliasType( String alias )
	{
		if ( privateKeysByAlias.get(alias) != null )
			return 0;
		else if ( certificatesByAlias.get(alias) != null )
			return 1;	
		else if ( secretKeysByAlias.get(alias) != null )
			return 2;
		else 
			return -1;
	}

	/**
	 * The issuer-serial form only finds private key entries, and it returns that entry's full
	 * chain.
	 */
	public Certificate[] getCertChain( IssuerAndSerialNumber issuer )
	{
		KeyStoreEntry ent = (KeyStoreEntry)privateKeysByIssuer.get(issuer);
		return ent == null ? null : ent.getCertChain();
	}

	public Certificate[] getCertChain( String alias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)privateKeysByAlias.get(alias);
		return ent == null ? null : ent.getCertChain();
	}

	/**
	 * A null id returns null here, which lets the add methods pass a missing subject key id
	 * straight through.
	 */
	public Certificate[] getCertChain( byte[] subjectKeyId )
	{
		if ( subjectKeyId == null )
				return null;
		KeyStoreEntry ent= (KeyStoreEntry)privateKeysBySubjectKeyId.get(new String(subjectKeyId));
		return ent == null ? null : ent.getCertChain();
	}

	/**
	 * A null key returns null before the Hashtable lookup, which would otherwise throw on a null
	 * key.
	 */
	public Certificate getCertificate( IssuerAndSerialNumber ias )
	{
		if(ias==null)
			return null;
		KeyStoreEntry ent = (KeyStoreEntry)certificatesByIssuer.get(ias);
		return ent == null ? null : ent.getCertificate();
	}

	public Certificate getCertificate( String alias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)certificatesByAlias.get(alias);
		return ent == null ? null : ent.getCertificate();
	}

	public Certificate getCertificate( byte[] subjectKeyId )
	{
		if ( subjectKeyId == null )
				return null;
		
		KeyStoreEntry ent = (KeyStoreEntry)certificatesBySubjectKeyId.get(new String(subjectKeyId));
		return ent == null ? null : ent.getCertificate();	
	}

	/**
	 * Matches only by issuer and serial number against standalone certificate entries, not against
	 * the chains of private key entries.
	 */
	public String getCertificateAlias( Certificate cert )
	{
		KeyStoreEntry ent = (KeyStoreEntry)certificatesByIssuer.get(getIssuerAndSerialNumber(cert));
		return ent == null ? null : ent.getAlias();
	}

	public Date getCertificateCreationDate( IssuerAndSerialNumber ias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(certificatesByIssuer.get(ias));
		return ent == null ? null : ent.getCreationDate();
	}

	/**
	 * Unlike getCertificate, this does not check for a null id.
	 */
	public Date getCertificateCreationDate( byte[] subjectKeyId )
	{
		KeyStoreEntry ent = (KeyStoreEntry) (certificatesBySubjectKeyId.get(new String(subjectKeyId)));
		return ent == null ? null : ent.getCreationDate();
	}

	public Extensions getCertificateExts( IssuerAndSerialNumber ias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(certificatesByIssuer.get(ias));
		return ent == null ? null : ent.getExtensions();
	}

	public Extensions getCertificateExts( byte[] subjectKeyId )
	{
		KeyStoreEntry ent =
		    (KeyStoreEntry)(certificatesBySubjectKeyId.get(new String(subjectKeyId)));
		return ent == null ? null : ent.getExtensions();
	}

	/**
	 * Counts only standalone certificate entries. Private key chains are not counted.
	 */
	public int getCertificateSize()
	{
		return certificatesByAlias.size();
	}

	/**
	 * The alias may belong to any kind, and the first match from getKeyStoreEntry decides which
	 * entry is used.
	 */
	public Date getCreationDate( String alias )
	{
		KeyStoreEntry ent = getKeyStoreEntry(alias);
		return ent == null ? null : ent.getCreationDate();
	}

	public String getCreator()
	{
		return creator == null ? null : creator.toString();
	}

	/**
	 * Produces a DER byte array by running encode into a fresh DEREncoder.
	 */
	public byte[] getEncoded() throws ASN1Exception
	{
		DEREncoder dere = new DEREncoder();
		encode(dere);

		return dere.toByteArray();
	}

	public Extensions getExtensions()
	{
		return extensions;
	}

	/**
	 * Searches the alias tables in the same order as getAliasType, so the two methods always agree
	 * on the kind of entry found.
	 */
	public KeyStoreEntry getKeyStoreEntry( String alias )
	{
		KeyStoreEntry retval = (KeyStoreEntry) privateKeysByAlias.get(alias);
		if (retval != null)
			return retval;
		retval = (KeyStoreEntry) certificatesByAlias.get(alias);
		if (retval != null)
			return retval;
		retval = (KeyStoreEntry) secretKeysByAlias.get(alias);
		if (retval != null)
			return retval;

		return null;
	}

	public Extensions getKeyStoreEntryExts( String alias )
	{
		KeyStoreEntry ent = getKeyStoreEntry(alias);
		return ent == null ? null : ent.getExtensions();
	}

	public String getOwner()
	{
		return owner == null ? null : owner.toString();
	}

	/**
	 * Returns null when no entry matches. A found entry turns passwd into the key, and errors from
	 * that step surface as EnhancedKeyStoreException.
	 */
	public PrivateKey getPrivateKey( IssuerAndSerialNumber ias, char[] passwd ) throws EnhancedKeyStoreException
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysByIssuer.get(ias));
		return ent == null ? null : ent.getPrivateKey(passwd);
	}

	public PrivateKey getPrivateKey( String alias, char[] passwd ) throws EnhancedKeyStoreException
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysByAlias.get(alias));
		return ent == null ? null : ent.getPrivateKey(passwd);
	}

	public PrivateKey getPrivateKey( byte[] subjectKeyId, char[] passwd ) throws EnhancedKeyStoreException
	{
		if ( subjectKeyId == null )
				return null;

		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysBySubjectKeyId.get(new String(subjectKeyId)));

		return ent == null ? null : ent.getPrivateKey(passwd);
	}

	public Date getPrivateKeyCreationDate( IssuerAndSerialNumber ias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysByIssuer.get(ias));
		return ent == null ? null : ent.getCreationDate();
	}

	public Date getPrivateKeyCreationDate( byte[] subjectKeyId )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysBySubjectKeyId.get(new String(subjectKeyId)));
		return ent == null ? null : ent.getCreationDate();
	}

	public Extensions getPrivateKeyExts( IssuerAndSerialNumber ias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysByIssuer.get(ias));
		return ent == null ? null : ent.getExtensions();
	}

	public Extensions getPrivateKeyExts( byte[] subjectKeyId )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysBySubjectKeyId.get(new String(subjectKeyId)));
		return ent == null ? null : ent.getExtensions();
	}

	public int getPrivateKeySize()
	{
		return privateKeysByAlias.size();
	}

	/**
	 * Looks up secret keys only, and leaves recovering the key with passwd to the entry.
	 */
	public SecretKey getSecretKey( String alias, char[] passwd ) throws EnhancedKeyStoreException
	{
		KeyStoreEntry ent = (KeyStoreEntry)(secretKeysByAlias.get(alias));
		return ent == null ? null : ent.getSecretKey(passwd);
	}

	public SecretKey getSecretKey( byte[] secretKeyId, char[] passwd ) throws EnhancedKeyStoreException
	{
		if ( secretKeyId == null )
			return null;

		KeyStoreEntry ent = (KeyStoreEntry)(secretKeysById.get(new String(secretKeyId)));

		return ent == null ? null : ent.getSecretKey(passwd);
	}

	public Date getSecretKeyCreationDate( byte[] secretKeyId )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(secretKeysById.get(new String(secretKeyId)));
		return ent == null ? null : ent.getCreationDate();
	}
	
	public Extensions getSecretKeyExts( byte[] secretKeyId )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(secretKeysById.get(new String(secretKeyId)));
		return ent == null ? null : ent.getExtensions();
	}

	public int getSecretKeySize()
	{
		return secretKeysByAlias.size();
	}
	
	/**
	 * Counts every entry of every kind. This equals the sum of the three size getters only while
	 * no alias has been overwritten during decode.
	 */
	public int getSize()
	{
		return entries.size();
	}

	/**
	 * Finds the entry by alias and then dispatches on its kind code. With guard at 0, only the
	 * matching unlink runs and the method returns true. An unknown alias returns false.
	 */
	public boolean remove( String alias )
	{
		KeyStoreEntry ent = getKeyStoreEntry(alias);
		if ( ent == null )
			return false;

		switch ( getAliasType(alias) )
		{
			case 0:
				unlinkPrivateKey(ent);
				if(guard==0)
					break;
			case 1:
				unlinkCertificate(ent);
				if(guard==0)
					break;
			case 2:
				unlinkSecretKey(ent);
				if(guard!=0)
					return false;
				break;
			default:
				return false;
		}
		return true;	// removed
	}

	/**
	 * Returns false when no certificate entry has this issuer-serial, because unlinkCertificate
	 * treats a null entry as not removed.
	 */
	public boolean removeCertificate( IssuerAndSerialNumber ias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(certificatesByIssuer.get(ias));
		return unlinkCertificate(ent);
	}

	public boolean removeCertificate( byte[] subjectKeyId )
	{
		KeyStoreEntry ent =
		    (KeyStoreEntry)(certificatesBySubjectKeyId.get(new String(subjectKeyId)));
		return unlinkCertificate(ent);
	}

	public boolean removePrivateKey( IssuerAndSerialNumber ias )
	{
		KeyStoreEntry ent = (KeyStoreEntry)(privateKeysByIssuer.get(ias));
		return unlinkPrivateKey(ent);
	}

	public boolean removePrivateKey( byte[] subjectKeyId )
	{
		KeyStoreEntry ent =
		    (KeyStoreEntry)(privateKeysBySubjectKeyId.get(new String(subjectKeyId)));
		return unlinkPrivateKey(ent);
	}
	
	/**
	 * The id is turned into a String the same way as when it was added, so the identical bytes
	 * must be passed.
	 */
	public boolean removeSecretKey( byte [] secretKeyId )
	{
		KeyStoreEntry ent = 
			(KeyStoreEntry) (secretKeysById.get(new String(secretKeyId)));
		return unlinkSecretKey(ent);
	}

	/**
	 * Creates the Name on first use and then sets the given string on it. A later call reuses the
	 * same Name object.
	 */
	public void setCreator( String name )
	{
		if (creator == null)
			creator = new Name();
		creator.set(name);
	}

	public void setExtensions( Extensions ext )
	{
		extensions = ext;
		return;
	}

	/**
	 * Follows the same lazy creation pattern as setCreator, for the owner field that encode writes
	 * under tag [0].
	 */
	public void setOwner( String name )
	{
		if (owner == null)
			owner = new Name();
		owner.set(name);
	}

	/**
	 * Filled once by the static initializer below. Index 0 is used as a digest algorithm name and
	 * index 1 as an extension identifier in getSubjectKeyIdentifier.
	 */
	private final static String strings[];

	// decodes the XOR-obfuscated string constants
	static
	{
		String encoded[] = { "", "" };
		String decoded[] = new String[encoded.length];
		// Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
		// every five characters. For a 7-character string, positions 5 and 6 reuse the keys of
		// positions 0 and 1.
		for ( int idx = 0; idx < encoded.length; idx++ )
		{
			char chars[] = encoded[idx].toCharArray();
			for ( int pos = 0; pos < chars.length; pos++ )
			{
				int key;
				switch ( pos % 5 )
				{
					case 0:
						key = 4;
						break;
					case 1:
						key = 90;
						break;
					case 2:
						key = 30;
						break;
					case 3:
						key = 20;
						break;
					default:
						key = 20;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			// Interning makes each result the canonical String instance for that value.
			decoded[idx] = new String(chars).intern();
		}
		strings = decoded;
	}
	
}
