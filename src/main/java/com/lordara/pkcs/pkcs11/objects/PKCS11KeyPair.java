package com.lordara.pkcs.pkcs11.objects;

/**
 * The two key objects a key pair generation made on the token.
 */
public class PKCS11KeyPair
{
	/**
	 * Holds the two references as given; nothing checks that they belong together.
	 */
	private PublicKey publicKey;
	private PrivateKey privateKey;

	public PKCS11KeyPair(PublicKey publicKey, PrivateKey privateKey)
	{
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}
}
