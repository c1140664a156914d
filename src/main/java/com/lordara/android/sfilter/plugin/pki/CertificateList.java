package com.lordara.android.sfilter.plugin.pki;

import java.util.Vector;

/**
 * CertificateEntry의 리스트 객체를 인터페이스로 제공하는 추상 클래스, CertificateListFilter 객체를 이용하여 CertificateEntry[]를 리턴하는 메소드를 제공함
 */
abstract public class CertificateList {

	/**
	 * CertificateEntry 리스트를 리턴한다(모든 엔트리를 가져온다).
	 *
	 * @return CertificateEntry 리스트를 리턴한다(모든 엔트리를 가져온다).
	 */
	abstract public CertificateEntry[] getList();

	/**
	 * CertificateEntry 리스트를 리턴한다. CertificateFilter를 이용하여 필터링한다.
	 *
	 * @param filter CertificateListFilter 객체
	 * @return CertificateEntry 리스트를 리턴한다. CertificateFilter를 이용하여 필터링한다.
	 */
	public CertificateEntry[] getList(CertificateListFilter filter) {
		Vector included = new Vector();
		CertificateEntry[] list = getList();
		for (int i = 0; i < list.length; i++)
			if (filter.isInclude(list[i]))
				included.add(list[i]);
		return (CertificateEntry[]) included.toArray(new CertificateEntry[included.size()]);
	}
}
