package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;

/**
 * ContentInfo type defined in RFC3852.
 *
 */
public class ContentInfo {
    //	ContentInfo ::= SEQUENCE {
//		contentType ContentType,
//		content
//		[0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
//
//		ContentType ::= OBJECT IDENTIFIER
    private PKCS7Type content;
    private ASN1OID contentType = new ASN1OID();


    /**
     * Decodes the ContentInfo type and creates the content for its content type.
     * @param dec Decoder to decode
     * @throws ASN1Exception
     *                  Throws when an error occurs
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {

        int tmpSeqPos = dec.decodeSequence();
        contentType = (ASN1OID) dec.decodeObjectIdentifier();
        boolean optional = dec.nextIsOptional(ASN1Tag.makeExplicitTag(0));
        if(optional) {
            content = null;
            if(!PKCS7EncryptedType.singleCertificateOnly) {
                dec.endOf(tmpSeqPos);
                return;
            }
        }
        int tmpExplPos = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));

        content = PKCS7Factory.getInstance(contentType);
        content.decode(dec);

        dec.endOf(tmpExplPos);
        dec.endOf(tmpSeqPos);
    }

    /**
     * Encodes the ContentInfo.
     * @param enc Encoder to encode
     * @throws ASN1Exception
     *                  Throws when an error occurs
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {

        int tmpSeqPos = enc.encodeSequence(true);
        if(content == null) {
            enc.encodeObjectIdentifier(contentType);
            if(PKCS7EncryptedType.singleCertificateOnly) {
                enc.encodeObjectIdentifier(content.getType());
            }
        } else {
            enc.encodeObjectIdentifier(content.getType());
        }

        if(content != null) {
            int tmpExplPos = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0), true);
            content.encode(enc);
            enc.endOf(tmpExplPos);
        }
        enc.endOf(tmpSeqPos);
    }

    /**
     * Gets content.
     * @return content
     */
    public PKCS7Type getContent() {
        return content;
    }

    /**
     * Gets the content type of the ContentInfo type.
     * @return the content type
     */
    public ASN1OID getContentType() {
        return contentType;
    }

    /**
     * Sets content and the content type
     *
     * @param content the content to set
     */
    public void setContent(PKCS7Type content) {
        this.content = content;
        if(content != null)
            this.contentType = content.getType();
    }

    /**
     * Sets the content type of the ContentInfo type.
     * @param contentType the contentType to set
     */
    public void setContentType(ASN1OID contentType) {
        this.contentType = contentType;
    }
}
