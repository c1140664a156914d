package com.lordara.cpv.wrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * CPVWrapper Cache Managerer Class <br>
 * <br>
 * 한번의 변경된 Properties 객체를 다시 Load하지 않게 다시하기 위해 Cache 처리를 한다
 */
public class CPVWrapperManager {

	/**
	 * Created eagerly, so every caller shares the same caches.
	 */
	private static CPVWrapperManager instance = new CPVWrapperManager();
	private Hashtable fileTimeCache = null;
	private Hashtable wrapperCache = new Hashtable();
	private Hashtable propsCache = new Hashtable();

	/**
	 * CPVWrapperManager Constructpr
	 */
	private CPVWrapperManager() {
		fileTimeCache = new Hashtable();
	}

	/**
	 * Get CPVWrapperManager Instance
	 */
	public static CPVWrapperManager getInstance() {
		return instance;
	}

	/**
	 * CPVWrapper Object Cache Method
	 * 
	 * @param key
	 *            : CPVWrapper Object Key
	 * @param cpvWrapper
	 *            : CPVWrapper Object
	 */
	synchronized void addCPVWrapper(String key, CPVWrapper cpvWrapper) throws Exception {
		if (key != null && cpvWrapper != null)
			wrapperCache.put(key, cpvWrapper);
		else
			throw new Exception("Key or CPVWrapper is NULL");
	}

	/**
	 * Properties Object Cache Method <br>
	 * 
	 * @param key
	 *            : Properties Object Key
	 * @param props
	 *            : Properties Object
	 */
	synchronized void addProperties(String key, Properties props) throws Exception {
		if (key != null && props != null)
			propsCache.put(key, props);
		else
			throw new Exception("Key or CPVWrapper is NULL");
	}

	/**
	 * Load된 파일의 수정된 시간을 Caching하는 Method <br>
	 * 
	 * @param key
	 *            : 파일의 경로
	 * @param accessTime
	 *            : 파일의 수정된 시간
	 */
	synchronized void addFileAccessTime(String key, long accessTime) throws Exception {
		// A time of 0 is rejected; File.lastModified returns 0 when the time cannot be read, so
		// init throws here in that case.
		if (key != null && accessTime != 0)
			fileTimeCache.put(key, new Long(accessTime));
		else
			throw new Exception("Key is NULL or File Access Time have not value");
	}

	/**
	 * Load한 Properties를 받아오는 Method <br>
	 * 
	 * @param key
	 *            : Properties 의 key 값 ( 파일의 경로 이다 )
	 */
	synchronized Properties getProperties(String key) {
		return (Properties) propsCache.get(key);
	}

	/**
	 * 캐쉬된 Properties의 수정된 시간을 가져오는 Method <br>
	 * 
	 * @param key
	 *            : 캐시된 파일의 경로
	 */
	synchronized long getAccessTime(String key) {
		// Callers must check containsKey first; an uncached key gives a NullPointerException.
		return ((Long) fileTimeCache.get(key)).longValue();
	}

	/**
	 * Properties Cache를 Clear한다
	 */
	void propsClear() {
		propsCache.clear();
	}

	/**
	 * CPVWrapper Cache를 Clear한다
	 */
	void wrapperClear() {
		wrapperCache.clear();
	}

	/**
	 * 새로 수정된 객체를 Cache 한다. 한번 변경되면 다시 변경되기 전에는 다시 Load 하지 않는다
	 * 
	 * @param configFilePath
	 *            : 컨피규레이션 파일 경로
	 */
	synchronized void init(String configFilePath) throws Exception {

		File configFile = new File(configFilePath);

		if (!configFile.exists()) {
			throw new Exception("Config File is not exist");
		}

		long lastModified = configFile.lastModified();

		// --- Compare the file timestamp
		// --- 이미 파일이 Cache되어 존재하는지 Check한다
		// --- cache 되어 있다면 해당 파일의 최근 수정된 시간을 비교한다
		if (fileTimeCache.containsKey(configFilePath)) {
			// A reload happens only when the modification time differs from the cached one, so an
			// edit that keeps the same timestamp is not seen.
			if (getAccessTime(configFilePath) != lastModified) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(configFile);
					Properties props = getProperties(configFilePath);
					// The cached Properties object is cleared and refilled in place rather than
					// replaced, so wrappers already holding this object see the new values.
					props.clear();
					props.load(fis);
					// --- 변경된 파일을 사용하는 CPVWrapper 객체들을 다시 초기화한다
					setAgainProps(configFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
				// The new time is stored even when loading failed with an IOException, so the same
				// change is not retried until the file is modified again.
				addFileAccessTime(configFilePath, lastModified);
			}
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(configFile);
				Properties props = new Properties();
				props.load(fis);
				addProperties(configFilePath, props);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			addFileAccessTime(configFilePath, lastModified);
		}
	}

	/**
	 * 변경된 Properties에 해당하는 CPVWrapper객체들을 다시 초기화한다.
	 * 
	 * @param configFilePath
	 *            : 캐시되었던 파일의 경로
	 */
	private void setAgainProps(String configFilePath) {
		Enumeration e = wrapperCache.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// Matching is by prefix only, so another config path that starts with this path also
			// has its wrappers re-initialised.
			if (key.startsWith(configFilePath)) {
				CPVWrapper wrapper = (CPVWrapper) wrapperCache.get(key);
				wrapper.reInit();
			}
		}
	}

	/**
	 * CPVWrapper 객체를 얻어온다 <br>
	 * 
	 * @param configFilePath
	 *            : 접근 경로
	 * @param category
	 *            : 카테고리
	 */
	CPVWrapper getCPVWrapper(String configFilePath, String category) throws Exception {
		// --- 변경된 Config 파일을 Check한다
		init(configFilePath);

		// Wrapper keys are the config path, the platform separator, then the category, which lets
		// setAgainProps find all wrappers of one file by prefix; a category of null yields the
		// text "null" in the key.
		String key = configFilePath + File.separator + category;

		CPVWrapper cpvWrapper = (CPVWrapper) wrapperCache.get(key);

		if (cpvWrapper == null) {
			// The Properties come from the cache that init just filled for this path.
			cpvWrapper = new CPVWrapper(getProperties(configFilePath), category);
			addCPVWrapper(key, cpvWrapper);
		}

		return cpvWrapper;
	}
}
