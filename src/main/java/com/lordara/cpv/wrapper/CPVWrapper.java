package com.lordara.cpv.wrapper;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.LdapTrustManagerParameters;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.pki.x509.CRLs;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

/**
 * Certificate path validation set up from a properties file. Every key is read as
 * "category.KEY" (as "KEY" when the category is null):
 * <pre>
 * TRUST_MANAGER                    Default (the default) or LDAP
 * TRUST_CERTS                      Default: DER certificate files of the trust anchors, '|' separated
 * LDAP_SERVERS                     LDAP: directory URLs (ldap://host:port), '|' separated
 * VERIFY_CERT_SIGN                 true (default) / false
 * CHECK_CERT_STATUS                true / false (default)
 * CERT_STATUS_MANAGER              CRL (the default) or EnhancedCRL
 * VERIFY_CRL, USE_DELTA_CRL        true / false (default)
 * USER_CRLS                        CRL: DER CRL files used instead of the distribution points, '|' separated
 * DEFAULT_DIRECTORY_SERVER         EnhancedCRL: directory for CRLs (default ldap://127.0.0.1)
 * LOOKUP_CRL_WITH_NO_DP            EnhancedCRL: true / false (default)
 * IGNORE_UNDETERMINED_CERT_STATUS  true / false (default)
 * INITIAL_EXPLICIT_POLICY, INITIAL_ANY_POLICY_INHIBIT, INITIAL_POLICY_MAPPING_INHIBIT
 *                                  true / false (default)
 * </pre>
 * A certificate is validated as a path of its own, whose trust anchor the trust manager finds.
 */
public class CPVWrapper {

	private Properties props;
	private String category;

	private TrustManager trustManager;
	private CertStatusManager certStatusManager;

	/**
	 * The wrapper of the given file and category, shared and reloaded when the file changes.
	 */
	public static CPVWrapper getInstance(String configPath, String category) throws Exception {
		return CPVWrapperManager.getInstance().getCPVWrapper(configPath, category);
	}

	public CPVWrapper(Properties props, String category) throws Exception {
		this.props = props;
		this.category = category;
		init();
	}

	/**
	 * Sets the wrapper up again from its (changed) properties. A setting that cannot be loaded
	 * leaves the managers unset, so validate() then fails.
	 */
	public void reInit() {
		try {
			init();
		} catch (Exception e) {
			// Both are cleared even if init failed after the trust manager was already rebuilt, so
			// validate() refuses instead of mixing old and new settings.
			trustManager = null;
			certStatusManager = null;
		}
	}

	/**
	 * Category "prod" turns "TRUST_MANAGER" into "prod.TRUST_MANAGER".
	 */
	private String key(String name) {
		return category == null ? name : category + "." + name;
	}

	private boolean getBoolean(String name, boolean def) {
		return PropertyUtil.getBoolean(props, key(name), def);
	}

	/**
	 * Synchronized with validate(), so a reload never runs while a certificate is being validated.
	 * The trust manager is built first because both status managers are given it as their CRL
	 * issuer manager.
	 */
	private synchronized void init() throws Exception {
		String tmAlg = PropertyUtil.getString(props, key("TRUST_MANAGER"), "Default");
		// Any value other than "LDAP" is passed on as the algorithm name, together with the
		// in-memory certificate list.
		if (tmAlg.equals("LDAP")) {
			String[] urls = PropertyUtil.getStringArray(props, key("LDAP_SERVERS"), new String[0]);
			trustManager = TrustManager.getInstance("LDAP",
					new LdapTrustManagerParameters(new ArrayList(Arrays.asList(urls))));
		} else {
			String[] files = PropertyUtil.getStringArray(props, key("TRUST_CERTS"), new String[0]);
			ArrayList certs = new ArrayList();
			// A file that cannot be read or parsed aborts init with its exception.
			for (int i = 0; i < files.length; i++)
				certs.add(new X509CertImpl(readFile(files[i])));
			trustManager = TrustManager.getInstance(tmAlg, new DefaultTrustManagerParameters(certs));
		}

		// Reset so that a reload which turns status checking off drops the previous manager.
		certStatusManager = null;
		if (getBoolean("CHECK_CERT_STATUS", false)) {
			// Read for both managers but used only by the CRL branch.
			String[] crlFiles = PropertyUtil.getStringArray(props, key("USER_CRLS"), new String[0]);
			String csAlg = PropertyUtil.getString(props, key("CERT_STATUS_MANAGER"), "CRL");
			if (csAlg.equals("EnhancedCRL")) {
				EnhancedCRLCertStatusManagerParameters params = new EnhancedCRLCertStatusManagerParameters();
				params.setCrlIssuerManager(trustManager);
				params.setVerifyCRL(getBoolean("VERIFY_CRL", false));
				params.setUseDeltaCRL(getBoolean("USE_DELTA_CRL", false));
				params.setLookUpCRLWithNoDP(getBoolean("LOOKUP_CRL_WITH_NO_DP", false));
				params.setDefaultDirectoryServerUrl(PropertyUtil.getString(props,
						key("DEFAULT_DIRECTORY_SERVER"), "ldap://127.0.0.1"));
				certStatusManager = CertStatusManager.getInstance(csAlg, params);
			} else {
				CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
				params.setCrlIssuerManager(trustManager);
				params.setVerifyCRL(getBoolean("VERIFY_CRL", false));
				params.setUseDeltaCRL(getBoolean("USE_DELTA_CRL", false));
				// User CRLs are used only when at least one file is listed; the delta list stays
				// at its empty default.
				params.setUseUserDefinedCRL(crlFiles.length > 0);
				params.setUserDefinedCompleteCRLs(loadCRLs(crlFiles));
				certStatusManager = CertStatusManager.getInstance(csAlg, params);
			}
		}
	}

	private static CRLs loadCRLs(String[] files) throws Exception {
		CRLs crls = new CRLs();
		for (int i = 0; i < files.length; i++)
			crls.add((X509CRL) new X509CRLImpl(readFile(files[i])));
		return crls;
	}

	private static byte[] readFile(String path) throws IOException {
		File f = new File(path);
		// Sized from the file length; the loop is needed because one read may return fewer bytes
		// than asked for.
		byte[] b = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int off = 0;
			while (off < b.length) {
				int n = in.read(b, off, b.length - off);
				if (n < 0)
					break;
				off += n;
			}
		} finally {
			in.close();
		}
		return b;
	}

	/**
	 * Validates the certificate as of now. Throws the validator's PathValidateException when the
	 * path is not valid.
	 */
	public synchronized CertPathValidateResult validate(X509Certificate cert) throws Exception {
		if (trustManager == null)
			throw new Exception("CPVWrapper is not initialised.");

		// A path of one certificate: any issuer or anchor has to come from the trust manager.
		CertPathContext ctx = new CertPathContext(new X509Certificate[] { cert });
		ctx.setTrustManager(trustManager);
		ctx.setCertStatusChecker(certStatusManager);
		// Status checking is on only when CHECK_CERT_STATUS built a manager.
		ctx.setCheckCertStatus(certStatusManager != null);
		ctx.setCurrentTime(new Date());
		// These flags are read from the properties on every call, so they follow the current
		// properties without init().
		ctx.setVerifyCertSign(getBoolean("VERIFY_CERT_SIGN", true));
		ctx.setIgnoreUndeterminedCertStatus(getBoolean("IGNORE_UNDETERMINED_CERT_STATUS", false));
		ctx.setInitialExplicitPolicy(getBoolean("INITIAL_EXPLICIT_POLICY", false));
		ctx.setInitialAnyPolicyInhibit(getBoolean("INITIAL_ANY_POLICY_INHIBIT", false));
		ctx.setInitialPolicyMappingInhibit(getBoolean("INITIAL_POLICY_MAPPING_INHIBIT", false));

		return new CertPathValidator(ctx).validate();
	}
}
