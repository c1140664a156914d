package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;

/**
 * 패키지 com.lordara.pki.asn1.*;에서 제공하는 ASN1Type에 기반한다.
 * 
 */
public interface PKCS7Type extends ASN1Type {

    /**
     * 이 데이터 구조의 PKCS#7 스펙에 기반한 타입을 반환한다.
     *            
     * @return PKCS#7 스펙에 기반한 OID값을 가진 데이터 구조의 타입을 가리키는 asn1 명세
     */
    public ASN1OID getType();

    /**
     * 실제 컨텐츠 정보의 타입 값을 반환한다.
     *            
     * @return 컨텐츠 정보를 표현하는 asn1 명세
     */
    public ASN1OID getContentType();

    /**
     * 암호화된 형태의 실 데이터에 대한 decryption 후의 클리어 값을 가리키는 클래스를 반환한다.
     * 
     * @return p7content 로드된 실 컨텐츠에 대한 데이터 구조를 가리키는 클래스
     * @throws PKCS7Exception
     *             p7content로 부터 content를 가져올 수 없을 경우 발생하는 exception. 주로 p7content가
     *             unset 상태일 경우 발생한다.
     */
    public PKCS7Type getContent() throws PKCS7Exception;

    /**
     * p7content에 해당하는 값을 설정한다. 일단 p7content가 set되면 이전의 plainContent 값은
     * 무효화된다.
     * 
     * 
     * @param p7content
     *            구조 타입에 해당하는 실 컨텐츠의 값을 가리키는 클래스
     */
    public void setContent(PKCS7Type p7content);
}
