/*
 * Wraps a PKCS#11 mechanism code together with an optional parameter object, and offers one shared
 * instance per standard code as public constants. Callers pick a constant or build their own from
 * a code, attach a parameter, and convert the pair with toCK_MECHANISM into the CK_MECHANISM
 * structure that the PKCS11 init and key-generation calls take. Display names come from a resource
 * bundle loaded once when the class initialises, keyed by the hex form of the code. Equality and
 * hashing follow the code and parameter, so two separately built instances with the same values
 * compare equal.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Implementing PKCS11Constants brings any constants it declares into scope unqualified. Cloneable
 * is declared, but clone below builds its copy itself rather than through Object.clone.
 */
public
class Mechanism
	implements Cloneable, PKCS11Constants {

	
	// mechanisms from PKCS#11 standard
	public final static Mechanism RSA_PKCS_KEY_PAIR_GEN     = new Mechanism(0x00000000); 
	/**
	 * Each constant is its own instance holding only the code, with no parameter set.
	 */
	public final static Mechanism RSA_PKCS                  = new Mechanism(0x00000001); 
	public final static Mechanism RSA_9796                  = new Mechanism(0x00000002); 
	public final static Mechanism RSA_X_509                 = new Mechanism(0x00000003); 
	public final static Mechanism MD2_RSA_PKCS              = new Mechanism(0x00000004); 
	public final static Mechanism MD5_RSA_PKCS              = new Mechanism(0x00000005); 
	public final static Mechanism SHA1_RSA_PKCS             = new Mechanism(0x00000006); 
	public final static Mechanism RIPEMD128_RSA_PKCS        = new Mechanism(0x00000007); 
	public final static Mechanism RIPEMD160_RSA_PKCS        = new Mechanism(0x00000008); 
	public final static Mechanism RSA_PKCS_OAEP             = new Mechanism(0x00000009); 
	public final static Mechanism DSA_KEY_PAIR_GEN          = new Mechanism(0x00000010); 
	public final static Mechanism DSA                       = new Mechanism(0x00000011); 
	public final static Mechanism DSA_SHA1                  = new Mechanism(0x00000012); 
	public final static Mechanism DH_PKCS_KEY_PAIR_GEN      = new Mechanism(0x00000020); 
	public final static Mechanism DH_PKCS_DERIVE            = new Mechanism(0x00000021); 
	public final static Mechanism RC2_KEY_GEN               = new Mechanism(0x00000100); 
	public final static Mechanism RC2_ECB                   = new Mechanism(0x00000101); 
	public final static Mechanism RC2_CBC                   = new Mechanism(0x00000102); 
	public final static Mechanism RC2_MAC                   = new Mechanism(0x00000103); 
	public final static Mechanism RC2_MAC_GENERAL           = new Mechanism(0x00000104); 
	public final static Mechanism RC2_CBC_PAD               = new Mechanism(0x00000105); 
	public final static Mechanism RC4_KEY_GEN               = new Mechanism(0x00000110); 
	public final static Mechanism RC4                       = new Mechanism(0x00000111); 
	public final static Mechanism DES_KEY_GEN               = new Mechanism(0x00000120); 
	public final static Mechanism DES_ECB                   = new Mechanism(0x00000121); 
	public final static Mechanism DES_CBC                   = new Mechanism(0x00000122); 
	public final static Mechanism DES_MAC                   = new Mechanism(0x00000123); 
	public final static Mechanism DES_MAC_GENERAL           = new Mechanism(0x00000124); 
	public final static Mechanism DES_CBC_PAD               = new Mechanism(0x00000125); 
	public final static Mechanism DES2_KEY_GEN              = new Mechanism(0x00000130); 
	public final static Mechanism DES3_KEY_GEN              = new Mechanism(0x00000131); 
	public final static Mechanism DES3_ECB                  = new Mechanism(0x00000132); 
	public final static Mechanism DES3_CBC                  = new Mechanism(0x00000133); 
	public final static Mechanism DES3_MAC                  = new Mechanism(0x00000134); 
	public final static Mechanism DES3_MAC_GENERAL          = new Mechanism(0x00000135); 
	public final static Mechanism DES3_CBC_PAD              = new Mechanism(0x00000136); 
	public final static Mechanism CDMF_KEY_GEN              = new Mechanism(0x00000140); 
	public final static Mechanism CDMF_ECB                  = new Mechanism(0x00000141); 
	public final static Mechanism CDMF_CBC                  = new Mechanism(0x00000142); 
	public final static Mechanism CDMF_MAC                  = new Mechanism(0x00000143); 
	public final static Mechanism CDMF_MAC_GENERAL          = new Mechanism(0x00000144); 
	public final static Mechanism CDMF_CBC_PAD              = new Mechanism(0x00000145); 
	public final static Mechanism MD2                       = new Mechanism(0x00000200); 
	public final static Mechanism MD2_HMAC                  = new Mechanism(0x00000201); 
	public final static Mechanism MD2_HMAC_GENERAL          = new Mechanism(0x00000202); 
	public final static Mechanism MD5                       = new Mechanism(0x00000210); 
	public final static Mechanism MD5_HMAC                  = new Mechanism(0x00000211); 
	public final static Mechanism MD5_HMAC_GENERAL          = new Mechanism(0x00000212); 
	public final static Mechanism SHA_1                     = new Mechanism(0x00000220); 
	public final static Mechanism SHA_1_HMAC                = new Mechanism(0x00000221); 
	public final static Mechanism SHA_1_HMAC_GENERAL        = new Mechanism(0x00000222); 
	public final static Mechanism RIPEMD128                 = new Mechanism(0x00000230); 
	public final static Mechanism RIPEMD128_HMAC            = new Mechanism(0x00000231); 
	public final static Mechanism RIPEMD128_HMAC_GENERAL    = new Mechanism(0x00000232); 
	public final static Mechanism RIPEMD160                 = new Mechanism(0x00000240); 
	public final static Mechanism RIPEMD160_HMAC            = new Mechanism(0x00000241); 
	public final static Mechanism RIPEMD160_HMAC_GENERAL    = new Mechanism(0x00000242); 
	public final static Mechanism CAST_KEY_GEN              = new Mechanism(0x00000300); 
	public final static Mechanism CAST_ECB                  = new Mechanism(0x00000301); 
	public final static Mechanism CAST_CBC                  = new Mechanism(0x00000302); 
	public final static Mechanism CAST_MAC                  = new Mechanism(0x00000303); 
	public final static Mechanism CAST_MAC_GENERAL          = new Mechanism(0x00000304); 
	public final static Mechanism CAST_CBC_PAD              = new Mechanism(0x00000305); 
	public final static Mechanism CAST3_KEY_GEN             = new Mechanism(0x00000310); 
	public final static Mechanism CAST3_ECB                 = new Mechanism(0x00000311); 
	public final static Mechanism CAST3_CBC                 = new Mechanism(0x00000312); 
	public final static Mechanism CAST3_MAC                 = new Mechanism(0x00000313); 
	public final static Mechanism CAST3_MAC_GENERAL         = new Mechanism(0x00000314); 
	public final static Mechanism CAST3_CBC_PAD             = new Mechanism(0x00000315); 
	public final static Mechanism CAST5_KEY_GEN             = new Mechanism(0x00000320); 
	/**
	 * The CAST128 names are aliases: each shares one code with its CAST5 twin. The two instances
	 * are distinct objects, yet equals treats them as equal while both have no parameter (0x320 ==
	 * 0x320, both params null).
	 */
	public final static Mechanism CAST128_KEY_GEN           = new Mechanism(0x00000320); 
	public final static Mechanism CAST5_ECB                 = new Mechanism(0x00000321); 
	public final static Mechanism CAST128_ECB               = new Mechanism(0x00000321); 
	public final static Mechanism CAST5_CBC                 = new Mechanism(0x00000322); 
	public final static Mechanism CAST128_CBC               = new Mechanism(0x00000322); 
	public final static Mechanism CAST5_MAC                 = new Mechanism(0x00000323); 
	public final static Mechanism CAST128_MAC               = new Mechanism(0x00000323); 
	public final static Mechanism CAST5_MAC_GENERAL         = new Mechanism(0x00000324); 
	public final static Mechanism CAST128_MAC_GENERAL       = new Mechanism(0x00000324); 
	public final static Mechanism CAST5_CBC_PAD             = new Mechanism(0x00000325); 
	public final static Mechanism CAST128_CBC_PAD           = new Mechanism(0x00000325); 
	public final static Mechanism RC5_KEY_GEN               = new Mechanism(0x00000330); 
	public final static Mechanism RC5_ECB                   = new Mechanism(0x00000331); 
	public final static Mechanism RC5_CBC                   = new Mechanism(0x00000332); 
	public final static Mechanism RC5_MAC                   = new Mechanism(0x00000333); 
	public final static Mechanism RC5_MAC_GENERAL           = new Mechanism(0x00000334); 
	public final static Mechanism RC5_CBC_PAD               = new Mechanism(0x00000335); 
	public final static Mechanism IDEA_KEY_GEN              = new Mechanism(0x00000340); 
	public final static Mechanism IDEA_ECB                  = new Mechanism(0x00000341); 
	public final static Mechanism IDEA_CBC                  = new Mechanism(0x00000342); 
	public final static Mechanism IDEA_MAC                  = new Mechanism(0x00000343); 
	public final static Mechanism IDEA_MAC_GENERAL          = new Mechanism(0x00000344); 
	public final static Mechanism IDEA_CBC_PAD              = new Mechanism(0x00000345); 
	public final static Mechanism GENERIC_SECRET_KEY_GEN    = new Mechanism(0x00000350); 
	public final static Mechanism CONCATENATE_BASE_AND_KEY  = new Mechanism(0x00000360); 
	public final static Mechanism CONCATENATE_BASE_AND_DATA = new Mechanism(0x00000362); 
	public final static Mechanism CONCATENATE_DATA_AND_BASE = new Mechanism(0x00000363); 
	public final static Mechanism XOR_BASE_AND_DATA         = new Mechanism(0x00000364); 
	public final static Mechanism EXTRACT_KEY_FROM_KEY      = new Mechanism(0x00000365); 
	public final static Mechanism SSL3_PRE_MASTER_KEY_GEN   = new Mechanism(0x00000370); 
	public final static Mechanism SSL3_MASTER_KEY_DERIVE    = new Mechanism(0x00000371); 
	public final static Mechanism SSL3_KEY_AND_MAC_DERIVE   = new Mechanism(0x00000372); 
	public final static Mechanism SSL3_MD5_MAC              = new Mechanism(0x00000380); 
	public final static Mechanism SSL3_SHA1_MAC             = new Mechanism(0x00000381); 
	public final static Mechanism MD5_KEY_DERIVATION        = new Mechanism(0x00000390); 
	public final static Mechanism MD2_KEY_DERIVATION        = new Mechanism(0x00000391); 
	public final static Mechanism SHA1_KEY_DERIVATION       = new Mechanism(0x00000392); 
	public final static Mechanism PBE_MD2_DES_CBC           = new Mechanism(0x000003A0); 
	public final static Mechanism PBE_MD5_DES_CBC           = new Mechanism(0x000003A1); 
	public final static Mechanism PBE_MD5_CAST_CBC          = new Mechanism(0x000003A2); 
	public final static Mechanism PBE_MD5_CAST3_CBC         = new Mechanism(0x000003A3); 
	public final static Mechanism PBE_MD5_CAST5_CBC         = new Mechanism(0x000003A4); 
	/**
	 * Same aliasing as the CAST5/CAST128 pairs: PBE_MD5_CAST5_CBC and this constant both carry
	 * 0x3A4, and the two SHA1 constants below both carry 0x3A5.
	 */
	public final static Mechanism PBE_MD5_CAST128_CBC       = new Mechanism(0x000003A4); 
	public final static Mechanism PBE_SHA1_CAST5_CBC        = new Mechanism(0x000003A5); 
	public final static Mechanism PBE_SHA1_CAST128_CBC      = new Mechanism(0x000003A5); 
	public final static Mechanism PBE_SHA1_RC4_128          = new Mechanism(0x000003A6); 
	public final static Mechanism PBE_SHA1_RC4_40           = new Mechanism(0x000003A7); 
	public final static Mechanism PBE_SHA1_DES3_EDE_CBC     = new Mechanism(0x000003A8); 
	public final static Mechanism PBE_SHA1_DES2_EDE_CBC     = new Mechanism(0x000003A9); 
	public final static Mechanism PBE_SHA1_RC2_128_CBC      = new Mechanism(0x000003AA); 
	public final static Mechanism PBE_SHA1_RC2_40_CBC       = new Mechanism(0x000003AB); 
	public final static Mechanism PKCS5_PBKD2               = new Mechanism(0x000003B0); 
	public final static Mechanism PBA_SHA1_WITH_SHA1_HMAC   = new Mechanism(0x000003C0); 
	public final static Mechanism KEY_WRAP_LYNKS            = new Mechanism(0x00000400); 
	public final static Mechanism KEY_WRAP_SET_OAEP         = new Mechanism(0x00000401); 
	public final static Mechanism SKIPJACK_KEY_GEN          = new Mechanism(0x00001000); 
	public final static Mechanism SKIPJACK_ECB64            = new Mechanism(0x00001001); 
	public final static Mechanism SKIPJACK_CBC64            = new Mechanism(0x00001002); 
	public final static Mechanism SKIPJACK_OFB64            = new Mechanism(0x00001003); 
	public final static Mechanism SKIPJACK_CFB64            = new Mechanism(0x00001004); 
	public final static Mechanism SKIPJACK_CFB32            = new Mechanism(0x00001005); 
	public final static Mechanism SKIPJACK_CFB16            = new Mechanism(0x00001006); 
	public final static Mechanism SKIPJACK_CFB8             = new Mechanism(0x00001007); 
	public final static Mechanism SKIPJACK_WRAP             = new Mechanism(0x00001008); 
	public final static Mechanism SKIPJACK_PRIVATE_WRAP     = new Mechanism(0x00001009); 
	public final static Mechanism SKIPJACK_RELAYX           = new Mechanism(0x0000100A); 
	public final static Mechanism KEA_KEY_PAIR_GEN          = new Mechanism(0x00001010); 
	public final static Mechanism KEA_KEY_DERIVE            = new Mechanism(0x00001011); 
	public final static Mechanism FORTEZZA_TIMESTAMP        = new Mechanism(0x00001020); 
	public final static Mechanism BATON_KEY_GEN             = new Mechanism(0x00001030); 
	public final static Mechanism BATON_ECB128              = new Mechanism(0x00001031); 
	public final static Mechanism BATON_ECB96               = new Mechanism(0x00001032); 
	public final static Mechanism BATON_CBC128              = new Mechanism(0x00001033); 
	public final static Mechanism BATON_COUNTER             = new Mechanism(0x00001034); 
	public final static Mechanism BATON_SHUFFLE             = new Mechanism(0x00001035); 
	public final static Mechanism BATON_WRAP                = new Mechanism(0x00001036); 
	public final static Mechanism ECDSA_KEY_PAIR_GEN        = new Mechanism(0x00001040); 
	public final static Mechanism ECDSA                     = new Mechanism(0x00001041); 
	public final static Mechanism ECDSA_SHA1                = new Mechanism(0x00001042); 
	public final static Mechanism JUNIPER_KEY_GEN           = new Mechanism(0x00001060); 
	public final static Mechanism JUNIPER_ECB128            = new Mechanism(0x00001061); 
	public final static Mechanism JUNIPER_CBC128            = new Mechanism(0x00001062); 
	public final static Mechanism JUNIPER_COUNTER           = new Mechanism(0x00001063); 
	public final static Mechanism JUNIPER_SHUFFLE           = new Mechanism(0x00001064); 
	public final static Mechanism JUNIPER_WRAP              = new Mechanism(0x00001065); 
	public final static Mechanism FASTHASH                  = new Mechanism(0x00001070); 
	/**
	 * The only code here beyond the int range of 0x7FFFFFFF. The (int) casts in getMechanismName
	 * and hashCode turn it into -2147483648, so those methods see a negative value for it.
	 */
	public final static Mechanism VENDOR_DEFINED            = new Mechanism(0x80000000L);

	/**
	 * These three sit outside the numeric order of the list above: their codes 0x40 to 0x42 fall
	 * between the DH codes (0x21) and RC2 (0x100).
	 */
	public final static Mechanism SHA256_RSA_PKCS = new Mechanism(0x00000040);
	public final static Mechanism SHA384_RSA_PKCS = new Mechanism(0x00000041);
	public final static Mechanism SHA512_RSA_PKCS = new Mechanism(0x00000042);
	

	/**
	 * Raw mechanism code, kept as long so values such as VENDOR_DEFINED (0x80000000) stay
	 * positive. Read by equals, hashCode and the conversion methods.
	 */
	protected long type;
	/**
	 * Mechanism-specific parameter, null when none is set. Its type is not checked here, and
	 * toCK_MECHANISM and clone pass it through unchanged.
	 */
	protected Object param;
	
	/**
	 * Shared by all instances and assigned only in the static block below. getMechanismName reads
	 * it for every lookup.
	 */
	private static ResourceBundle bundle;
	
	static {
		// ResourceBundle.getBundle throws MissingResourceException when no bundle of this base
		// name is found. Thrown from a static initialiser, it surfaces as
		// ExceptionInInitializerError, which makes the whole class unusable, constants included.
		bundle = ResourceBundle.getBundle("com.lordara.i18n.pkcs.pkcs11.Mechanism_Text");
	}
	
	/**
	 * Leaves param null; set it afterwards with setParameter when the mechanism needs one.
	 */
	public Mechanism(long type)  {
		this.type = type;
	}
	

	public long getMechanismCode() {
		return type;
	}

	/**
	 * Builds the key "0x" followed by Misc.toFullHexString of the code cast to int, and returns
	 * the bundle text when that key exists. When the key is absent, getString throws
	 * MissingResourceException; that exception is swallowed, so the key string itself is returned
	 * as the name. An unknown code therefore still yields a hex label rather than an exception.
	 */
	public String getMechanismName() {
		String ret = "0x" + Misc.toFullHexString((int)type);

		try {
			ret = bundle.getString(ret);
			if ( ret == null) ret = "0x" + Misc.toFullHexString((int)type); 
		} catch (MissingResourceException e) {
		}
		
		return ret;
	}


	/**
	 * Returns the same reference stored by setParameter or copied by clone, not a copy of it.
	 */
	public Object getParameter() {
		return param;
	}


	/**
	 * Accepts any object, including null. Replacing the parameter changes what equals returns, but
	 * not hashCode, which uses the code alone.
	 */
	public void setParameter(Object p) {
		param = p;
	}
	
	
	/**
	 * Equal when the other object is a Mechanism with the same code, and either both parameters
	 * are null or this parameter's equals accepts the other's. Parameter comparison therefore
	 * relies on the parameter class's own equals. Null or non-Mechanism arguments give false.
	 */
	public boolean equals(Object other) {
		if (other instanceof Mechanism) {
			Mechanism m = (Mechanism)other;
			if (m.type != type)
				return false;
			else if (param != null)
				return param.equals(m.param);
			else
				return m.param == null;
		}
			
		return false;
	}
	

	/**
	 * Builds a new CK_MECHANISM carrying this code and the same parameter reference, which is the
	 * form the PKCS11 interface takes in calls such as C_EncryptInit and C_GenerateKey. Later
	 * changes inside the parameter object are seen through both.
	 */
	public CK_MECHANISM toCK_MECHANISM() {
		CK_MECHANISM ret = new CK_MECHANISM();
		ret.type = type;
		ret.param = param;
		
		return ret;
	}
	

	/**
	 * Uses only the code, truncated to int, which keeps it consistent with equals, since equal
	 * mechanisms always share a code. Aliases such as CAST5_ECB and CAST128_ECB hash alike
	 * (0x321).
	 */
	public int hashCode() {
		return (int)type;
	}
	
	/**
	 * Builds the copy through the constructor rather than super.clone, so the result is always a
	 * plain Mechanism even when called on a subclass. The parameter reference is shared, not
	 * copied; giving the clone a new parameter through setParameter leaves this instance
	 * untouched.
	 */
	public Object clone() {
		Mechanism ret = new Mechanism(type);
		ret.param = param;
		
		return ret;
	}
	
	public String toString() {
		return null; 
	}
};
