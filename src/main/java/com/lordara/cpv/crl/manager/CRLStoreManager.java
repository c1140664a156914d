/*
 * Keeps X.509 CRLs fetched from CRL distribution points, keyed by the text of each point's URL or
 * directory name, on disk and optionally in an in-memory table. loadCRL turns a distribution point
 * into candidate names through getKeyUrl. For each name, checkOutCRL reads the cache; when the
 * entry is missing or past its nextUpdate, it calls storeCRL to fetch through CRLFetcher, write
 * the result back, and read it again. On disk, each key maps to a directory named by the hex
 * digest of the key, holding cert.crl and cert_delta.crl. getInstance creates the single shared
 * instance and runs init on it, which sets the store path and digest algorithm that every cache
 * method reads.
 */
package com.lordara.cpv.crl.manager;

import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.cpv.crl.fetcher.CRLFetcher;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.PropertyUtil;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.RDN;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.CRLs;
import com.lordara.pki.x509.extensions.DistPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The CRL store manager. This store CRLs and then load CRLs from the file
 * system or an in-memory cache.
 */
public class CRLStoreManager {

	/**
	 * Relative part of the default store path; init appends it to user.home when crl.store.path is
	 * not configured.
	 */
	public static final String DEFAULT_PATH_CRL_STORE = "lordara"
			+ System.getProperty("file.separator") + "crls";

	public static final String PATH_CRL_STORE = "crl.store.path";

	public static final String USE_MEMORY_CACHE = "memory.cache.use";

	public static final String HASH_ALGORITHM = "default.hashAlg";

	/**
	 * Lazily created shared instance; only the first getInstance call's config path is ever
	 * loaded, and later paths are ignored.
	 */
	private static CRLStoreManager instance;

	/**
	 * Memory cache mapping the key, or the key plus "_DELTA" for delta CRLs, to the parsed
	 * X509CRL; it is consulted only when useMemoryCache is set.
	 */
	private Hashtable crlTable = new Hashtable();

	private String configPath;

	private String hashAlg;

	private boolean useMemoryCache;

	private Properties conf = new Properties();

	private CRLStoreManager() {
		this(false);
	}

	private CRLStoreManager(boolean useMemoryCache) {
		this.useMemoryCache = useMemoryCache;
	}

	/**
	 * A missing or unreadable config file is only logged, so conf stays empty and init falls back
	 * to its defaults.
	 */
	private CRLStoreManager(String confPath) {
		this();
		configPath = confPath;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configPath);
			conf.load(fis);
		} catch (Exception e) {
			Debug.handleException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Overrides the flag set by the constructor with memory.cache.use, defaulting to false.
	 */
	private void init() {
		useMemoryCache = PropertyUtil.getBoolean(conf, USE_MEMORY_CACHE, false);

		// Check crl.store.path
		String homePath = null;
		String storePath = conf.getProperty(PATH_CRL_STORE);
		if (storePath == null) {
			homePath = System.getProperty("user.home");
			String fs = System.getProperty("file.separator");
			storePath = homePath + fs + DEFAULT_PATH_CRL_STORE;
			// The default is written back into conf because storeCRLCache, getKeys and
			// loadCRLCache all read the store root from conf rather than from a field.
			conf.setProperty(PATH_CRL_STORE, storePath);
		}

		// Message digest algorithm to generate folder name.
		hashAlg = conf.getProperty(HASH_ALGORITHM, "SHA1");
	}

	public static synchronized CRLStoreManager getInstance(String confPath) {
		if (instance == null) {
			if (confPath != null)
				instance = new CRLStoreManager(confPath);
			else
				instance = new CRLStoreManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Tries every candidate name and does not stop at the first success, so each name that yields
	 * a CRL overwrites its own cache entry. A TransportException for one name is logged and the
	 * loop moves on, but a CRLManagerException from storeCRLCache ends the whole call at once.
	 */
	protected void storeCRL(CRLDPEntry dpEntry) throws CRLManagerException {
		String keyUrl = null;
		X509CRL crl = null;

		DistPoint dp = dpEntry.getDp();
		Name issuerName = dpEntry.getIssuerName();

		GeneralName[] urls = getKeyUrl(dp, issuerName);
		boolean stored = false;
		for (int i = 0; i < urls.length; i++) {
			GeneralName name = urls[i];
			try {
				String tempName = name.toString();
				if (tempName.toLowerCase().startsWith("ldap")) {
					keyUrl = name.toString(true);
				}
				keyUrl = name.toString();

				// Decide directory (type 4, directoryName) or not
				if (name.getType() == GeneralName.directoryName) {
					// A directoryName is looked up on the entry's default directory server; any
					// other name type is fetched as a URL.
					crl = CRLFetcher.getCRLByDirectoryName(keyUrl, dpEntry
							.getDefaultDirectoryServer(), dpEntry
							.isForDeltaCRL());
				} else {
					// URL
					crl = CRLFetcher.getCRL(keyUrl, dpEntry.isForDeltaCRL());
				}
				if (keyUrl != null && crl != null) {
					storeCRLCache(keyUrl, crl, dpEntry.isForDeltaCRL());
					stored = true;
				}
			} catch (TransportException e) {
				Debug.handleException(e);
			}
		}
		// The exception is thrown only when no name fetched and stored a CRL.
		if (!stored) {
			throw new CRLManagerException("Available CRL cannot be found.");
		}
	}

	/**
	 * Loads the base (non-delta) CRL for each key that getKeys reports, adding whatever
	 * loadCRLCache returns.
	 */
	protected CRLs loadCachedCRLs() throws CRLManagerException {
		CRLs crls = new CRLs();
		Enumeration crlKeys = getKeys();
		while (crlKeys.hasMoreElements()) {
			String key = (String) crlKeys.nextElement();
			X509CRL crl = loadCRLCache(key, false);
			crls.add(crl);
		}
		return crls;
	}

	protected CRLs loadCachedCRLs(Name issuerName) throws CRLManagerException {
		// The key is the decimal hashCode of the issuer name, and only a cached CRL whose issuer
		// name gives that key is loaded.
		String key = Integer.toString(issuerName.hashCode());
		CRLs crls = new CRLs();
		Enumeration crlKeys = getKeys();
		while (crlKeys.hasMoreElements()) {
			String k = (String) crlKeys.nextElement();
			X509CRL crl = loadCRLCache(k, false);
			// Rebuilds a Name from the CRL's issuer principal so its hashCode can be compared with
			// the requested issuer's; entries that fail to load come back null and are skipped.
			if (crl != null && key.equals(Integer.toString(new Name(crl.getIssuerX500Principal().getName()).hashCode()))) {
				crls.add(crl);
			}
		}
		return crls;
	}

	/**
	 * Returns the first CRL found across the candidate names. checkOutCRL may call storeCRL, which
	 * throws when no name could be fetched, and that exception ends the loop early.
	 */
	protected X509CRL loadCRL(CRLDPEntry dpEntry) throws CRLManagerException {
		X509CRL crl = null;

		DistPoint dp = dpEntry.getDp();
		Name issuerName = dpEntry.getIssuerName();

		GeneralName[] urls = getKeyUrl(dp, issuerName);

		for (int i = 0; i < urls.length; i++) {
			String tempName = urls[i].toString();
			String keyUrl = null;
			if (tempName.toLowerCase().startsWith("ldap")) {
				keyUrl = urls[i].toString(true);
			}

			keyUrl = urls[i].toString();
			crl = checkOutCRL(keyUrl, dpEntry);

			if (crl != null)
				break;
		}

		if (crl == null) {
			throw new CRLManagerException("Available CRL cannot be found.");
		}
		return crl;
	}

	/**
	 * Derives cache keys from a distribution point in one of three ways. It uses the fullName
	 * names as given; or the CRL issuer name, or else the certificate issuer name, extended by
	 * nameRelativeToCRLIssuer; or, with neither of those present, the cRLIssuer names. For
	 * example, with no fullName or cRLIssuer, issuer "CN=CA,O=X" and RDN "CN=CRL1" give one
	 * directoryName built from a clone of the issuer plus that RDN.
	 */
	private GeneralName[] getKeyUrl(DistPoint dp, Name issuerName)
			throws CRLManagerException {
		ArrayList ret = new ArrayList();

		if (dp.containsFullName() || dp.getRDN() != null) {
			GeneralNames fullName = dp.getFullName();
			if (fullName != null && fullName.size() > 0) {
				for (Enumeration ne = fullName.elements(); ne
						.hasMoreElements();) {
					GeneralName name = (GeneralName) ne.nextElement();
					ret.add(name);
				}
			} else {
				RDN relativeToCRLIssuer = dp.getRDN();
				if (relativeToCRLIssuer != null) {
					GeneralNames crlIssuer = dp.getIssuer();
					if (crlIssuer != null && crlIssuer.size() > 0) {
						// With a relative name, cRLIssuer must hold exactly one non-null name, and
						// it must be a directoryName; every other shape throws.
						if (crlIssuer.size() == 1) {
							GeneralName cRLIssuerName = crlIssuer.elementAt(0);
							if (cRLIssuerName.isNullName()) {
								throw new CRLManagerException(
										"cRLIssuer contains only one distinguished name when use nameRelativeToCRLIssuer.");
							}

							if (cRLIssuerName.getType() == GeneralName.directoryName) {
								if (relativeToCRLIssuer.isNull()) {
									throw new CRLManagerException(
											"nameRelativeToCRLIssuer is null.");
								} else {
									Name name = (Name) ((Name) cRLIssuerName
											.getGeneralNameInterface())
											.clone();
									name.add(relativeToCRLIssuer);
									ret.add(new GeneralName(name));
								}
							} else {
								throw new CRLManagerException(
										"cRLIssuer must be a directory name when use nameRelativeToCRLIssuer.");
							}
						} else {
							throw new CRLManagerException(
									"cRLIssuer contains only one distinguished name when use nameRelativeToCRLIssuer.");
						}
					} else {
						if (issuerName != null && !issuerName.isNullDN()) {
							Name name = (Name) issuerName.clone();
							name.add(relativeToCRLIssuer);
							ret.add(new GeneralName(name));
						} else {
							throw new CRLManagerException(
									"Certificate issuer name is null.");
						}
					}
				} else {
					throw new CRLManagerException(
							"nameRelativeToCRLIssuer field cannot be found. It must be present when fullName field omited.");
				}
			}
		} else {
			GeneralNames crlIssuer = dp.getIssuer();
			if (crlIssuer != null && crlIssuer.size() > 0) {
				for (Enumeration ne = crlIssuer.elements(); ne
						.hasMoreElements();) {
					GeneralName name = (GeneralName) ne.nextElement();
					ret.add(name);
				}
			} else {
				throw new CRLManagerException("cRLIssuer is null.");
			}
		}
		// Every path that reaches this return has added at least one name, so the callers' loops
		// run at least once.
		return (GeneralName[]) ret.toArray(new GeneralName[0]);
	}

	/**
	 * Refetches when nothing is cached or the cached CRL's nextUpdate is earlier than now; for
	 * example, a nextUpdate of yesterday triggers storeCRL and then a fresh read of the same key.
	 */
	private X509CRL checkOutCRL(String keyUrl, CRLDPEntry dpEntry)
			throws CRLManagerException {
		X509CRL crl = loadCRLCache(keyUrl, dpEntry.isForDeltaCRL());
		if (crl == null || crl.getNextUpdate().before(new Date())) {
			storeCRL(dpEntry);
			crl = loadCRLCache(keyUrl, dpEntry.isForDeltaCRL());
		}
		return crl;
	}

	/**
	 * The memory entry is replaced before the disk write, so a digest or write failure afterwards
	 * throws while the memory cache already holds the new CRL.
	 */
	private void storeCRLCache(String key, X509CRL crl, boolean isDeltaCRL)
			throws CRLManagerException {
		if (useMemoryCache == true) {
			if (isDeltaCRL) {
				crlTable.put(key + "_DELTA", crl);
			} else {
				crlTable.put(key, crl);
			}
		}

		File storeRoot = new File(conf.getProperty(PATH_CRL_STORE));
		String storeDirName = null;
		try {
			// The digest requires the named security provider to be registered; if it is not, the
			// lookup fails and is rethrown as CRLManagerException.
			MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");
			md.update(key.getBytes("UTF8"));
			byte[] hashed = md.digest();
			// Hashing keeps the key text out of the path, so characters such as ':' and '/' in a
			// URL cannot form extra directories.
			storeDirName = Hex.dumpHex(hashed);
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		}
		String fileName;
		if (isDeltaCRL) {
			fileName = "cert_delta.crl";
		} else {
			fileName = "cert.crl";
		}
		File storeDir = new File(storeRoot, storeDirName);
		File storeFile = new File(storeDir, fileName);
		// The mkdirs result is not checked; if the directory cannot be created, the
		// FileOutputStream below fails and that failure is thrown.
		if (!storeDir.exists()) {
			storeDir.mkdirs();
		}

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(storeFile);
			os.write(crl.getEncoded());
			os.flush();
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * In memory mode only entries stored or loaded by this process are listed; otherwise the names
	 * of the subdirectories under the store root are returned, and a missing root gives an empty
	 * enumeration.
	 */
	private Enumeration getKeys() {
		if (useMemoryCache && crlTable.keys() != null) {
			return crlTable.keys();
		} else {
			Vector dirList = new Vector();
			File storeRoot = new File(conf.getProperty(PATH_CRL_STORE));
			File[] files = storeRoot.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory())
						dirList.add(files[i].getName());
				}
			}
			return dirList.elements();
		}
	}

	/**
	 * Checks memory first, then disk, and a successful disk read fills the memory cache. Only a
	 * digest failure throws; a missing file or a parse error gives null, which checkOutCRL treats
	 * as a reason to fetch.
	 */
	private X509CRL loadCRLCache(String key, boolean isDeltaCRL)
			throws CRLManagerException {
		if (useMemoryCache) {
			String tKey;
			if (isDeltaCRL) {
				tKey = key + "_DELTA";
			} else {
				tKey = key;
			}
			if (crlTable.containsKey(tKey)) {
				X509CRL crl = (X509CRL) crlTable.get(tKey);
				if (crl != null)
					return crl;
			}
		}

		File storeRoot = new File(conf.getProperty(PATH_CRL_STORE));
		String storeDirName = null;
		try {
			MessageDigest md = MessageDigest.getInstance(hashAlg, "Lordara");
			md.update(key.getBytes("UTF8"));
			byte[] hashed = md.digest();
			storeDirName = Hex.dumpHex(hashed);
		} catch (Exception e) {
			Debug.handleException(e);
			throw new CRLManagerException(e);
		}
		String fileName;
		if (isDeltaCRL) {
			fileName = "cert_delta.crl";
		} else {
			fileName = "cert.crl";
		}
		File storeDir = new File(storeRoot, storeDirName);
		File storeFile = new File(storeDir, fileName);

		X509CRL crl = null;
		if (storeDir.exists() && storeFile.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(storeFile);
				crl = (X509CRL) CertificateFactory.getInstance("X.509",
						"Lordara").generateCRL(fis);
				if (useMemoryCache)
					crlTable.put(isDeltaCRL ? key + "_DELTA" : key, crl);
			} catch (Exception e) {
				Debug.handleException(e);
				crl = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return crl;
	}
}
