/*
 * Tests the ASN.1 DER and BER encoders and decoders on files made by openssl and on hand-built
 * byte arrays. Most tests decode a value, encode it again and demand identical bytes, which checks
 * both directions at once. Other tests feed malformed input and expect ASN1Exception, or check how
 * BER indefinite lengths and long length fields are read and written.
 */
package com.lordara.pki.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.pki.asn1.useful.Name;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Test;

public class DERCodecTest {

	/**
	 * Loads a test resource from under /com/lordara/pki/; a missing resource gives a null stream,
	 * which fails on the first read.
	 */
	public static byte[] resource(String name) throws Exception {
		InputStream in = DERCodecTest.class.getResourceAsStream("/com/lordara/pki/" + name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** types.der: a SEQUENCE with each basic type, made by openssl asn1parse -genconf. */
	@Test
	public void decodesAndReencodesEachBasicTypeByteForByte() throws Exception {
		byte[] der = resource("types.der");
		// The decoder and encoder walk the structure in lockstep: each value read is asserted and
		// then written back. The mark returned for each constructed element is later handed to the
		// matching endOf.
		DERDecoder dec = new DERDecoder(der);
		DEREncoder enc = new DEREncoder();

		int ds = dec.decodeSequence();
		int es = enc.encodeSequence();
		boolean b = dec.decodeBoolean();
		assertTrue(b);
		enc.encodeBoolean(b);
		int i = dec.decodeIntegerAsInt();
		assertEquals(300, i);
		enc.encodeInteger(i);
		long n = dec.decodeIntegerAsLong();
		assertEquals(-129L, n);
		enc.encodeInteger(n);
		BigInteger big = dec.decodeInteger();
		assertEquals(new BigInteger("0123456789ABCDEF0123", 16), big);
		enc.encodeInteger(big);
		int e = dec.decodeEnumeration();
		assertEquals(3, e);
		enc.encodeEnumeration(e);
		ASN1BitString bits = dec.decodeBitString();
		assertArrayEquals(new byte[] { (byte)0xA5, (byte)0xC0 }, bits.getAsByteArray());
		enc.encodeBitString(bits);
		byte[] oct = dec.decodeOctetString();
		assertArrayEquals(new byte[] { (byte)0xDE, (byte)0xAD, (byte)0xBE, (byte)0xEF }, oct);
		enc.encodeOctetString(oct);
		dec.decodeNull();
		enc.encodeNull();
		ASN1OID oid = dec.decodeObjectIdentifier();
		assertEquals("1.2.840.113549.1.1.11", oid.get());
		assertEquals("SHA256withRSA", oid.getName());
		enc.encodeObjectIdentifier(oid);
		String utf = dec.decodeUTF8String();
		assertEquals("Seoul \uC11C\uC6B8", utf);
		enc.encodeUTF8String(utf);
		String ps = dec.decodePrintableString();
		assertEquals("Example Bank", ps);
		enc.encodePrintableString(ps);
		String ia5 = dec.decodeIA5String();
		assertEquals("user@bank.example", ia5);
		enc.encodeIA5String(ia5);
		String t61 = dec.decodeT61String();
		assertEquals("teletex", t61);
		enc.encodeT61String(t61);
		String bmp = dec.decodeBMPString();
		assertEquals("BMP", bmp);
		enc.encodeBMPString(bmp);
		Date utc = dec.decodeUTCTime();
		assertEquals(1797200691000L, utc.getTime()); // 2026-12-13 22:24:51 UTC
		enc.encodeUTCTime(utc);
		Date gen = dec.decodeGeneralizedTime();
		assertEquals(2524607999000L, gen.getTime()); // 2049-12-31 23:59:59 UTC
		enc.encodeGeneralizedTime(gen);
		// The explicit [0] wraps a whole INTEGER element, so it is opened and closed like a
		// constructed type around the 7.
		int dx = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
		int ex = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
		assertEquals(7, dec.decodeIntegerAsInt());
		enc.encodeInteger(7);
		dec.endOf(dx);
		enc.endOf(ex);
		assertFalse(dec.nextIsOptional(ASN1Tag.makeContextTag(1)));
		// The decoder is told that the next OCTET STRING carries implicit tag [1] instead of its
		// universal tag. The encoder does the same before writing, so the tag bytes match.
		dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
		byte[] imp = dec.decodeOctetString();
		assertEquals("abc", new String(imp, "US-ASCII"));
		enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
		enc.encodeOctetString(imp);
		int dset = dec.decodeSetOf();
		int eset = enc.encodeSetOf();
		enc.encodeInteger(dec.decodeIntegerAsInt());
		assertTrue(dec.endOf(dset));
		enc.endOf(eset);
		assertTrue(dec.nextIsOptional(ASN1Tag.INTEGER));
		assertTrue(dec.endOf(ds));
		enc.endOf(es);

		// Any difference in length form, integer octets or string type fails here, so the encoder
		// must reproduce openssl's exact bytes.
		assertArrayEquals(der, enc.toByteArray());
	}

	/** A Name as openssl wrote it into a certificate decodes, prints and re-encodes unchanged. */
	@Test
	public void certificateNameRoundTrip() throws Exception {
		X509Certificate jdk = (X509Certificate)CertificateFactory.getInstance("X.509")
				.generateCertificate(DERCodecTest.class.getResourceAsStream("/com/lordara/pki/ee.der"));
		byte[] der = jdk.getSubjectX500Principal().getEncoded();
		Name name = new Name(der);
		assertEquals(4, name.size());
		// RFC 2253 prints the RDNs in reverse of their encoded order, so the last-encoded
		// attribute leads the string.
		assertEquals("CN=Hong Gildong,OU=Customers,O=Example Bank,C=KR", name.getRFC2253Name());
		assertEquals("Hong Gildong", name.get("2.5.4.3")[0]);
		assertArrayEquals(der, name.getEncoded());
		// A Name parsed from the string must equal the decoded one, whichever way each Name was
		// built.
		assertEquals(name, new Name("CN=Hong Gildong,OU=Customers,O=Example Bank,C=KR"));
	}

	/** BER: indefinite lengths written by BEREncoder are read back by BERDecoder. */
	@Test
	public void berIndefiniteLengthRoundTrip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BEREncoder enc = new BEREncoder(out);
		// true asks for an indefinite length: the header becomes 0x30 0x80, and endOf closes it
		// with the two zero octets of end-of-contents.
		int s = enc.encodeSequence(true);
		enc.encodeInteger(5);
		enc.encodeIA5String("ber");
		enc.endOf(s);
		enc.finish();
		byte[] ber = out.toByteArray();
		assertArrayEquals(new byte[] { 0x30, (byte)0x80, 2, 1, 5, 0x16, 3, 'b', 'e', 'r', 0, 0 }, ber);

		BERDecoder dec = new BERDecoder(ber);
		int id = dec.decodeSequence();
		assertEquals(5, dec.decodeIntegerAsInt());
		assertEquals("ber", dec.decodeIA5String());
		assertTrue(dec.endOf(id));
		try {
			// DER allows only definite lengths, so DERDecoder must reject these same bytes.
			new DERDecoder(ber).decodeSequence();
			fail("DER must refuse an indefinite length");
		} catch (ASN1Exception expected) {
		}

		// under a definite parent an indefinite node is written in definite form
		out.reset();
		enc = new BEREncoder(out);
		int outer = enc.encodeSequence();
		// The outer SEQUENCE is definite, so its length must be known. The inner one is therefore
		// written with its length 3, giving 30 05 30 03 02 01 05.
		s = enc.encodeSequence(true);
		enc.encodeInteger(5);
		enc.endOf(s);
		enc.endOf(outer);
		enc.finish();
		assertArrayEquals(new byte[] { 0x30, 5, 0x30, 3, 2, 1, 5 }, out.toByteArray());
	}

	/** A string value kept as an OCTET STRING (hex text) decodes back to the same text. */
	@Test
	public void octetStringValueRoundTrip() throws Exception {
		DEREncoder enc = new DEREncoder();
		ASN1Any.encodeAsString(enc, "0A1B", ASN1Tag.OCTETSTRING);
		int[] tag = new int[1];
		assertEquals("0A1B", ASN1Any.decodeAsString(new DERDecoder(enc.toByteArray()), tag));
		assertEquals(ASN1Tag.OCTETSTRING, tag[0]);
	}

	/** The decoders' own error paths throw ASN1Exception. */
	@Test
	public void badTagAndBadLengthThrowASN1Exception() throws Exception {
		byte[] bool = { 0x01, 0x01, (byte)0xFF };
		try {
			// The tag byte is BOOLEAN's 0x01, not INTEGER's 0x02.
			new DERDecoder(bool).decodeInteger();
			fail("INTEGER read from a BOOLEAN");
		} catch (ASN1Exception expected) {
		}
		// The length byte claims 5 content octets, but only 2 follow.
		byte[] shortValue = { 0x04, 0x05, 1, 2 };
		try {
			new DERDecoder(shortValue).decodeOctetString();
			fail("length beyond the input");
		} catch (ASN1Exception expected) {
		}
		// 0x82 says two length octets follow, but only one is present.
		byte[] truncatedLength = { 0x30, (byte)0x82, 0x01 };
		try {
			new DERDecoder(truncatedLength).decodeSequence();
			fail("length octets cut off");
		} catch (ASN1Exception expected) {
		}
		// The element carries context tag [1] (0x81), while the decoder was told to expect [2].
		byte[] implicit = { (byte)0x81, 0x01, 0x07 };
		DERDecoder dec = new DERDecoder(implicit);
		dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
		try {
			dec.decodeIntegerAsInt();
			fail("implicit tag [2] read from [1]");
		} catch (ASN1Exception expected) {
		}
	}

	/** BER: FALSE is one zero octet, and the element after it is read next. */
	@Test
	public void berFalseBooleanThenNextElement() throws Exception {
		BERDecoder dec = new BERDecoder(new byte[] { 0x30, 6, 1, 1, 0, 2, 1, 5 });
		int id = dec.decodeSequence();
		assertFalse(dec.decodeBoolean());
		assertEquals(5, dec.decodeIntegerAsInt());
		assertTrue(dec.endOf(id));
	}

	/** BER: an ANY holding a nested indefinite length, or a long length field, is read whole, and the next element follows. */
	@Test
	public void berNestedIndefiniteAnyThenNextElement() throws Exception {
		// The outer indefinite SEQUENCE holds an inner indefinite SEQUENCE containing INTEGER 7.
		// The inner end-of-contents comes first, then the outer one, then INTEGER 9 outside both.
		byte[] ber = { 0x30, (byte)0x80, 0x30, (byte)0x80, 2, 1, 7, 0, 0, 0, 0, 2, 1, 9 };
		BERDecoder dec = new BERDecoder(ber);
		byte[] any = dec.decodeAnyAsByteArray();
		assertEquals(9, dec.decodeIntegerAsInt());
		// Offset 2 skips the outer 30 80 header, so the inner decoder starts at the nested
		// SEQUENCE.
		BERDecoder inner = new BERDecoder(any, 2, any.length - 2);
		int id = inner.decodeSequence();
		assertEquals(7, inner.decodeIntegerAsInt());
		assertTrue(inner.endOf(id));

		// a definite length written in more octets than needed (81 03) is read whole too
		dec = new BERDecoder(new byte[] { 0x30, (byte)0x81, 3, 2, 1, 7, 2, 1, 9 });
		// The tag, 0x81, the length 3 and three content octets make 6 bytes.
		assertEquals(6, dec.decodeAnyAsByteArray().length);
		assertEquals(9, dec.decodeIntegerAsInt());
	}

	/** GeneralizedTime fractions are decimal: 50 ms is written ".05", and ".5" reads back as 500 ms. */
	@Test
	public void generalizedTimeFractionRoundTrip() throws Exception {
		Date d = new Date(1797200691050L); // 2026-12-13 22:24:51.050 UTC
		DEREncoder enc = new DEREncoder();
		enc.encodeGeneralizedTimeMillis(d);
		byte[] der = enc.toByteArray();
		// Offset 2 skips the tag and length bytes, leaving only the time text. Trailing zeros of
		// the fraction are dropped, so 50 ms is written .05.
		assertEquals("20261213222451.05Z", new String(der, 2, der.length - 2, "US-ASCII"));
		assertEquals(d, new DERDecoder(der).decodeGeneralizedTime());
		byte[] half = "\u0018\u001120261213222451.5Z".getBytes("US-ASCII");
		assertEquals(1797200691500L, new DERDecoder(half).decodeGeneralizedTime().getTime());
	}
}
