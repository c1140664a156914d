/*
 * Maps a javax.crypto key or parameter spec to the com.lordara.cryptox class of the same name. It
 * reads the fields through the javax getters and passes them to the cryptox constructor; the
 * checks run in turn and the first match wins.
 */
package com.lordara.provider;

/**
 * Converts the javax.crypto parameter and key specifications to their
 * com.lordara.cryptox counterparts; anything else is returned unchanged.
 */
public class AutoJCE {
	public static Object toJCEX(Object o) {
		// The second test returns an object that is already a cryptox SecretKeySpec unchanged
		// instead of copying it; the PBEKeySpec and DH branches test the same way.
		if (o instanceof javax.crypto.spec.SecretKeySpec
				&& !(o instanceof com.lordara.cryptox.spec.SecretKeySpec)) {
			javax.crypto.spec.SecretKeySpec s = (javax.crypto.spec.SecretKeySpec) o;
			return new com.lordara.cryptox.spec.SecretKeySpec(s.getEncoded(),
					s.getAlgorithm());
		}
		if (o instanceof javax.crypto.spec.PBEParameterSpec) {
			javax.crypto.spec.PBEParameterSpec s = (javax.crypto.spec.PBEParameterSpec) o;
			return new com.lordara.cryptox.spec.PBEParameterSpec(s.getSalt(),
					s.getIterationCount());
		}
		if (o instanceof javax.crypto.spec.PBEKeySpec
				&& !(o instanceof com.lordara.cryptox.spec.PBEKeySpec)) {
			javax.crypto.spec.PBEKeySpec s = (javax.crypto.spec.PBEKeySpec) o;
			// Only the password is copied into the new spec.
			return new com.lordara.cryptox.spec.PBEKeySpec(s.getPassword());
		}
		if (o instanceof javax.crypto.spec.DHPrivateKeySpec
				&& !(o instanceof com.lordara.cryptox.spec.DHPrivateKeySpec)) {
			javax.crypto.spec.DHPrivateKeySpec s = (javax.crypto.spec.DHPrivateKeySpec) o;
			return new com.lordara.cryptox.spec.DHPrivateKeySpec(s.getX(),
					s.getP(), s.getG());
		}
		if (o instanceof javax.crypto.spec.DHPublicKeySpec
				&& !(o instanceof com.lordara.cryptox.spec.DHPublicKeySpec)) {
			javax.crypto.spec.DHPublicKeySpec s = (javax.crypto.spec.DHPublicKeySpec) o;
			return new com.lordara.cryptox.spec.DHPublicKeySpec(s.getY(),
					s.getP(), s.getG());
		}
		return o;
	}
}
