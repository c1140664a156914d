package com.lordara.android.sfilter.plugin.pki;

/**
 * CertificateEntry 리스트 필터링을 위한 유틸리티 인터페이스
 */
public interface CertificateListFilter {
	/**
	 * 필터링 여부를 리턴한다.
	 *
	 * @return 필터링 여부를 리턴한다.
	 */
	boolean isInclude(CertificateEntry e);
}
