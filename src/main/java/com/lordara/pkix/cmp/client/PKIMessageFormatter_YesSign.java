/*
 * Builds CMP request messages (initialization, key update, general and confirmation) from a
 * CMPContext, protects each one, and writes a dump copy to a file. format picks a builder by a
 * numeric body type. Each builder fills a PKIHeader from the context and creates the body. The IR,
 * KUR and GENM builders record a protection algorithm in the context, and every builder ends in
 * genPKIProtection, which either MACs with the auth code or signs with the old signing key. The
 * context is shared mutable state: the IR and KUR builders store freshly generated key pairs and
 * request IDs in it, and formatConf reuses the nonces, transaction ID and protection algorithm
 * already held there, so it depends on values left by earlier calls.
 */
package com.lordara.pkix.cmp.client;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.EVID;
import com.lordara.pki.asn1.useful.HashContent;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.pkix.cmp.PKIBody;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.util.PKIMessageDump;
import com.lordara.pkix.cmp.crmf.CertReqMessages;
import com.lordara.pkix.cmp.crmf.CertReqMsg;
import com.lordara.pkix.cmp.crmf.CertTemplate;
import com.lordara.pkix.cmp.crmf.PKMACValue;
import com.lordara.pkix.cmp.crmf.ProofOfPossession;
import com.lordara.pkix.cmp.crmf.control.CertId;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 *   test class that generate PKIMessage
 */
public class PKIMessageFormatter_YesSign {

    /**
     * Maps body_type to a builder and a dump file name: 0 goes to formatIR, 7 to formatKUR, 19 to
     * formatConf and 21 to formatGENM. For example, 7 writes the kur dump file and returns the key
     * update message. Any other value throws before anything is built.
     */
    public static PKIMessage format(CMPContext ctx, int body_type)
                                    throws Exception {
        PKIMessage ret;
        String fileName = "";
        switch (body_type) {
        case 21:
            ret = formatGENM(ctx);
            fileName = "genm_yessign.dump";
            break;
        case 0:
            ret = formatIR(ctx);
            fileName = "ir_yessign.dump";
            break;
        case 7:
            ret = formatKUR(ctx);
            fileName = "kur_yessign.dump";
            break;
        case 19:
            ret = formatConf(ctx);
            fileName = "conf_yessign.dump";
            break;

        default:
            throw new Exception("Not Yet Implemented");
        }
        
        // A failed dump is only printed, so the protected message is still returned even when the
        // file cannot be written.
        try{
        PKIMessageDump.dumpFile(ret, fileName);
        }catch(Exception e){
        	e.printStackTrace();
        }

        return ret;
    }


    /**
     * Builds a MAC-protected initialization request: one signing certificate request with ID 0,
     * plus an encryption request with ID 1 when the context asks for two certificates. Generated
     * keys and request IDs are written into ctx as they are created.
     */
    private static PKIMessage formatIR(CMPContext ctx) throws CMPException {
        PKIMessage ir = new PKIMessage();

        // header
        PKIHeader hdr = ir.getHeader();
        // protected by MAC
        hdr.setVersion(ctx.getVersion());
        hdr.setRecipient(ctx.getRecipient());
        hdr.setSenderKID(ctx.getSenderKID());
        hdr.setRecipKID(ctx.getRecipientKID());
        // Each call draws a fresh transaction ID and sender nonce through the context's gen
        // methods.
        hdr.setTransacID(ctx.genTransactionID());
        hdr.setSenderNonce(ctx.genSenderNonce());

        // body
        CertReqMessages reqs = new CertReqMessages();

        // key generator
        KeyPairGenerator kpg;
        try {
            // A failure to obtain or size the RSA generator is rethrown as CMPException code 1, as
            // are most failures below.
            kpg = KeyPairGenerator.getInstance("RSA");
            // Both the signing and encryption key pairs come from this one 2048-bit RSA generator.
            kpg.initialize(2048);

        } catch (Exception e) {
            throw new CMPException(1,
                    "fail to initialize keypair generator[" + e.toString() +
                    "]");
        }

        // signing certReqMsg
        CertReqMsg signCertReq = new CertReqMsg();
        signCertReq.setCertReqId(0);
        ctx.setSignCertReqID(0);

        CertTemplate signCertTmpl = new CertTemplate();
        // set publickey
        KeyPair kp;

        try {
            // The key pair is stored in ctx before anything else uses it, because the EVID and POP
            // steps below read the keys back from ctx rather than from these local variables.
            kp = kpg.generateKeyPair();
            RSAPrivateKey privKey = (RSAPrivateKey) kp.getPrivate();
            RSAPublicKey pubKey = (RSAPublicKey) kp.getPublic();

            // for POP
            ctx.setSignPubKey(pubKey);
            ctx.setSignPrivKey(privKey);

            signCertTmpl.setPublicKey(pubKey);
        } catch (Exception e) {
            throw new CMPException(1,
                    "keypair generate failed[" + e.toString() + "]");
        }

        signCertReq.setCertTemplate(signCertTmpl);

        // identity verification (EVID)
        try {
            // HashContent
            HashContent hContent = new HashContent(ctx.getIdn());

            // IssuerAndSerialNumber
            X509CertImpl cert = (X509CertImpl) ctx.getIssuerEncCert();
            // The issuer encryption certificate in ctx must be an X509CertImpl; any other type
            // fails the cast and surfaces as the EVID CMPException. Its public key is also passed
            // into the EVID below.
            IssuerAndSerialNumber issuerAndSerial =
                    new IssuerAndSerialNumber();
            issuerAndSerial.set(cert);

            EVID evid = new EVID();
            // The EVID combines the identity hash content, the issuer and serial number and the
            // issuer's public key, and is added to the request in encoded form as registration
            // info under EVID.OID.
            evid.set(0, AlgorithmID.SHA1, AlgorithmID.rsaEncryption,
                    issuerAndSerial, hContent, cert.getPublicKey());
            signCertReq.addRegInfo(EVID.OID, evid.getEncoded());

            // attach the hContent random to the private key as an attribute
            byte[] rawKey = ctx.getSignPrivKey().getEncoded();
            // The private key is re-parsed as a PKCS#8 PrivateKeyInfo so that an attribute holding
            // the hash content's random value, DER-encoded as a bit string, can be attached to it.
            PrivateKeyInfo pkinfo = new PrivateKeyInfo(rawKey);

            Attribute attr = new Attribute("1.2.410.200004.10.1.1.3");
            DEREncoder enc = new DEREncoder();
            enc.encodeBitString(new ASN1BitString(0, hContent.getRandom()));
            attr.add(enc.toByteArray());
            pkinfo.addAttribute(attr);

            // The re-encoded key replaces the signing private key in ctx, so the POP signature
            // below and any later caller of getSignPrivKey get the attribute-carrying key object.
            RSAPrivateCrtKeyImpl privKey =
                    new RSAPrivateCrtKeyImpl(pkinfo.getEncoded());
            ctx.setSignPrivKey(privKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CMPException(1,
                                   "fail to generate EVID[" + e.toString() +
                                   "]");
        }

        // POP
        try {
            // The signing request's POP sets a PKMACValue over the auth code and signing public
            // key as the signed content, then signs it with SHA1WithRSA. This block must follow
            // the EVID block because it reads the replaced private key from ctx.
            ProofOfPossession pop = signCertReq.getProofOfPossession();
            PKMACValue pmv =
                    new PKMACValue(ctx.getAuthCode(), ctx.getSignPubKey());
            pop.setSignature(pmv, ctx.getSignPubKey());
            pop.signSignature(ctx.getSignPrivKey(), AlgorithmID.SHA1WithRSA,
                              "Lordara");
        } catch (Exception e) {
            e.printStackTrace();
            throw new CMPException(1,
                                   "fail to generate POP[" + e.toString() + "]");
        }

        // add certReqMsg
        reqs.add(signCertReq);

        // Only a count of exactly two adds the encryption request; any other count yields a
        // message with just the signing request.
        if (ctx.getRequestCertNum() == 2) {
            // encryption
            CertReqMsg encCertReq = new CertReqMsg();
            encCertReq.setCertReqId(1);
            ctx.setEncCertReqID(1);

            CertTemplate encCertTmpl = new CertTemplate();
            // set publickey
            try {
                // The encryption pair comes from the same generator, so it is also 2048-bit RSA;
                // it is stored in ctx but gets no EVID or key attribute.
                kp = kpg.generateKeyPair();
                RSAPrivateKey privKey = (RSAPrivateKey) kp.getPrivate();
                RSAPublicKey pubKey = (RSAPublicKey) kp.getPublic();

                ctx.setEncPubKey(pubKey);
                ctx.setEncPrivKey(privKey);

                encCertTmpl.setPublicKey(pubKey);
            } catch (Exception e) {
                throw new CMPException(1,
                        "keypair generate failed[" + e.toString() + "]");
            }

            encCertReq.setCertTemplate(encCertTmpl);

            try {
                // The encryption request proves possession through setPOPSubSeqMsg rather than a
                // signature, so its private key is not used in this message.
                ProofOfPossession pop = encCertReq.getProofOfPossession();

                // using SubSeqMsg
                pop.setPOPSubSeqMsg(2, 0);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CMPException(1,
                                       "fail to generate POP[" + e.toString() +
                                       "]");
            }

            // add certReqMsg
            reqs.add(encCertReq);
        }

        try {
            // The body is set before protection is generated, since CMP protection covers the
            // header and body of the finished message.
            ir.setContent(PKIBody.ir, reqs);

        } catch (Exception e) {
            throw new CMPException(1,
                    "fail to generate PKIMessage[" + e.toString() + "]");
        }

        // generate pkiprotection
        PBMParameter macparam = new PBMParameter();
        // The PBMParameter takes its preset values from setETRIParam and is encoded as the
        // parameters of the algorithm ID that genPKIProtection treats as MAC protection.
        macparam.setETRIParam();
        AlgorithmID id = null;

        try {
            // If encoding fails, the exception is dropped and id stays null. genPKIProtection then
            // fails on the null ID and reports a CMPException.
            id = new AlgorithmID("1.2.840.113533.7.66.13", macparam.getEncoded());
        } catch (Exception e) {
        }

        ctx.setProtectionAlgID(id);

        genPKIProtection(ctx, ir);

        return ir;
    }


    /**
     * Builds a key update request along the same lines as formatIR, but ties the new keys to
     * existing certificates. Subject DNs and old certificate IDs come from the old certificates in
     * ctx, the old signing certificate is attached as an extra certificate, and the message is
     * signed rather than MACed.
     */
    private static PKIMessage formatKUR(CMPContext ctx) throws CMPException {
        PKIMessage kur = new PKIMessage();

        // header
        PKIHeader kurHeader = kur.getHeader();

        kurHeader.setVersion(ctx.getVersion());
        // Unlike formatIR, this header also names the sender.
        kurHeader.setSender(ctx.getSender());
        kurHeader.setRecipient(ctx.getRecipient());
        kurHeader.setSenderKID(ctx.getSenderKID());
        kurHeader.setRecipKID(ctx.getRecipientKID());
        kurHeader.setTransacID(ctx.genTransactionID());
        kurHeader.setSenderNonce(ctx.genSenderNonce());

        // body
        CertReqMessages reqs = new CertReqMessages();

        // key generator
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
        } catch (Exception e) {
            throw new CMPException(1,
                    "fail to initialize keypair generator[" + e.toString() +
                    "]");
        }

        // signing certReqMsg
        CertReqMsg signCertReq = new CertReqMsg();
        signCertReq.setCertReqId(0);
        ctx.setSignCertReqID(0);

        CertTemplate signCertTmpl = new CertTemplate();
        // set publickey
        KeyPair kp;

        try {
            kp = kpg.generateKeyPair();
            PrivateKey privKey = kp.getPrivate();
            PublicKey pubKey = kp.getPublic();

            // for POP
            ctx.setSignPubKey(pubKey);
            ctx.setSignPrivKey(privKey);

            signCertTmpl.setPublicKey(pubKey);
        } catch (Exception e) {
            throw new CMPException(1,
                    "keypair generate failed[" + e.toString() + "]");
        }
        // 주체DN
        signCertTmpl.setSubjectDN(
                ((X509Certificate) ctx.getOldSignCertificate()).getSubjectDN().
                toString());

        // The subject DN read just above sits outside any try, so a missing or non-X509 old
        // signing certificate escapes as an unchecked exception rather than a CMPException.
        signCertReq.setCertTemplate(signCertTmpl);

        // identity verification (EVID)
        try {
            // HashContent
            HashContent hContent = new HashContent(ctx.getIdn());

            // IssuerAndSerialNumber
            X509CertImpl cert = (X509CertImpl) ctx.getIssuerEncCert();
            IssuerAndSerialNumber issuerAndSerial =
                    new IssuerAndSerialNumber();
            issuerAndSerial.set(cert);

            EVID evid = new EVID();
            evid.set(0, AlgorithmID.SHA1, AlgorithmID.rsaEncryption,
                    issuerAndSerial, hContent, cert.getPublicKey());
            signCertReq.addRegInfo(EVID.OID, evid.getEncoded());

            // attach the hContent random to the private key as an attribute
            byte[] rawKey = ctx.getSignPrivKey().getEncoded();
            PrivateKeyInfo pkinfo = new PrivateKeyInfo(rawKey);

            Attribute attr = new Attribute("1.2.410.200004.10.1.1.3");
            DEREncoder enc = new DEREncoder();
            enc.encodeBitString(new ASN1BitString(0, hContent.getRandom()));
            attr.add(enc.toByteArray());
            pkinfo.addAttribute(attr);

            // As in formatIR, this replaces the signing private key in ctx with the
            // attribute-carrying key that the POP below signs with.
            RSAPrivateCrtKeyImpl privKey = new
                    RSAPrivateCrtKeyImpl(pkinfo.getEncoded());
            ctx.setSignPrivKey(privKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CMPException(1,
                                   "fail to generate EVID[" + e.toString() +
                                   "]");
        }

        // Old certificate ID
        try {
            // The old signing certificate's serial number and issuer, rebuilt as a Name from the
            // issuer DN string, go into a CertId control that identifies the certificate being
            // updated.
            X509Certificate oldCert = (X509Certificate)ctx.getOldSignCertificate();
            Name name = new Name(oldCert.getIssuerDN().getName());
            CertId certid = new CertId();
            certid.setSerialNumber(oldCert.getSerialNumber());
            certid.setIssuer(name);
            signCertReq.addControl(new ASN1OID("1.3.6.1.5.5.7.5.1.5"), certid);
        } catch (Exception e) {
            e.printStackTrace();

            throw new CMPException(1,
                                   "fail to add oldCertID control[" +
                                   e.toString() + "]");
        }

        // POP
        try {
            ProofOfPossession pop = signCertReq.getProofOfPossession();
            // Here the PKMACValue is built from a fixed byte string instead of the auth code, then
            // signed with the new signing private key as in formatIR.
            PKMACValue pmv =
                new PKMACValue("dummy".getBytes(), ctx.getSignPubKey());
            pop.setSignature(pmv, ctx.getSignPubKey());
            pop.signSignature(ctx.getSignPrivKey(), AlgorithmID.SHA1WithRSA,
                              "Lordara");
        } catch (Exception e) {
            e.printStackTrace();
            throw new CMPException(1,
                                   "fail to generate POP[" + e.toString() + "]");
        }

        // add certReqMsg
        reqs.add(signCertReq);

        if (ctx.getRequestCertNum() == 2) {
            // encryption

            CertReqMsg encCertReq = new CertReqMsg();
            encCertReq.setCertReqId(1);
            ctx.setEncCertReqID(1);

            CertTemplate encCertTmpl = new CertTemplate();
            // set subject publickey
            try {
                kp = kpg.generateKeyPair();
                RSAPrivateKey privKey = (RSAPrivateKey) kp.getPrivate();
                RSAPublicKey pubKey = (RSAPublicKey) kp.getPublic();

                ctx.setEncPubKey(pubKey);
                ctx.setEncPrivKey(privKey);

                encCertTmpl.setPublicKey(pubKey);
            } catch (Exception e) {
                throw new CMPException(1,
                        "keypair generate failed[" + e.toString() + "]");
            }
            // The encryption subject DN comes from the old encryption certificate, so that
            // certificate must be present in ctx whenever two certificates are requested;
            // otherwise an unchecked exception escapes from this line.
            encCertTmpl.setSubjectDN(
                    ((X509Certificate) ctx.getOldEncCertificate()).
                    getSubjectDN().toString());

            encCertReq.setCertTemplate(encCertTmpl);

            // Unlike the signing control, the issuer here is cast directly from getIssuerDN to
            // Name; if the certificate's issuer object is not a Name, the cast fails and is
            // reported as the old certid CMPException.
            try {
                // Old certificate ID
                CertId certid = new CertId(((X509Certificate) ctx.getOldEncCertificate()).
                                           getSerialNumber(),
                                           (Name) ((X509Certificate) ctx.
                                                   getOldEncCertificate()).
                                           getIssuerDN());
            	encCertReq.addControl(new ASN1OID("1.3.6.1.5.5.7.5.1.5"), certid);
            } catch (Exception e) {
                e.printStackTrace();

                throw new CMPException(1,
                                       "failt to add old certid[" +
                                       e.toString() + "]");
            }

            try {
                ProofOfPossession pop = encCertReq.getProofOfPossession();
                // using SubSeqMsg
                pop.setPOPSubSeqMsg(2, 0);
            } catch (Exception e) {
                e.printStackTrace();

                throw new CMPException(1,
                                       "failt to generate POP[" + e.toString() +
                                       "]");
            }

            // add certReqMsg
            reqs.add(encCertReq);
        }

        try {
            kur.setContent(PKIBody.kur, reqs);

        } catch (Exception e) {
            throw new CMPException(1,
                    "fail to generate PKIMessage[" + e.toString() + "]");

        }

        // Old Certificate Set
        kur.addExtraCertificate((X509Certificate) ctx.getOldSignCertificate());

        // generate pkiprotection
        AlgorithmID id = AlgorithmID.SHA1WithRSA;
        // Choosing SHA1WithRSA makes genPKIProtection sign with the old signing private key from
        // ctx, so that key must already be set; the newly generated keys are not used for
        // protection.
        ctx.setProtectionAlgID(id);

        genPKIProtection(ctx, kur);

        return kur;
    }


    /**
     * Builds a general message whose content is a freshly constructed GeneralMessage; the GENM
     * type in ctx only changes the header and the extra certificates.
     */
    private static PKIMessage formatGENM(CMPContext ctx) throws CMPException {
        PKIMessage genm = new PKIMessage();

        // header
        PKIHeader genmHdr = genm.getHeader();

        genmHdr.setVersion(ctx.getVersion());
        genmHdr.setSender(ctx.getSender());
        genmHdr.setRecipient(ctx.getRecipient());
        genmHdr.setSenderKID(ctx.getSenderKID());
        genmHdr.setTransacID(ctx.genTransactionID());
        genmHdr.setSenderNonce(ctx.genSenderNonce());

        GeneralMessage msg = new GeneralMessage();
        int type = ctx.getGENMType();

        // Type 1 keeps the basic header. Type 2 also sets the recipient key ID and attaches the
        // old signing certificate. Any other type throws before a body is set.
        switch (type) {
        case 1:
            // nothing to do
            break;

        case 2:
            genmHdr.setRecipKID(ctx.getRecipientKID());

            genm.addExtraCertificate((X509Certificate) ctx.
                                     getOldSignCertificate());

            break;

        default:
            throw new CMPException(1,
                                   "not supported info type");
        }

        try {
            genm.setContent(PKIBody.genm, msg);
        } catch (Exception e) {
            throw new CMPException(1,
                    "fail to generate PKIMessage[" + e.toString() + "]");
        }

        // generate pkiprotection
        if (ctx.getAuthCode() != null) {
            // A non-null auth code selects MAC protection with the same preset parameters as
            // formatIR. With no auth code, the message is signed with SHA1WithRSA using the old
            // signing key.
            PBMParameter macparam = new PBMParameter();
            macparam.setETRIParam();
            AlgorithmID id = null;
            try {
                // A failed encoding again leaves a null ID, which makes genPKIProtection throw.
                id = new AlgorithmID("1.2.840.113533.7.66.13",
                    macparam.getEncoded());
            } catch (Exception e) {}
            ctx.setProtectionAlgID(id);

        } else {
            AlgorithmID id = AlgorithmID.SHA1WithRSA;
            ctx.setProtectionAlgID(id);
        }

        genPKIProtection(ctx, genm);

        return genm;
    }

    /**
     * Builds a confirmation with a null body that continues an existing transaction. The nonces
     * and transaction ID are read from ctx instead of generated. No protection algorithm is chosen
     * here, so whatever the previous message left in ctx decides between MAC and signature.
     */
    private static PKIMessage formatConf(CMPContext ctx) throws CMPException {
        PKIMessage conf = new PKIMessage();

        // header
        PKIHeader confHeader = conf.getHeader();

        confHeader.setVersion(ctx.getVersion());
        // if signature based protection: must use sender(subject)
        confHeader.setRecipient(ctx.getRecipient());
        confHeader.setSenderNonce(ctx.getSenderNonce());
        confHeader.setRecipNonce(ctx.getRecipientNonce());
        confHeader.setTransacID(ctx.getTransactionID());
        confHeader.setSenderKID(ctx.getSenderKID());
        confHeader.setRecipKID(ctx.getRecipientKID());

        try {
            conf.setContent(PKIBody.pkiconf, null);

        } catch (Exception e) {
            // Can't emerge
            System.err.println("this can't emerge!");
            throw new CMPException(1,
                    "fail to generate PKIMessage[" + e.toString() + "]");
        }

        genPKIProtection(ctx, conf);

        return conf;
    }


    /**
     * Chooses the protection from the algorithm OID held in ctx alone: the MAC OID built by
     * formatIR and formatGENM triggers mac with the auth code, and any other ID triggers a
     * signature with the old signing private key. A null ID or any exception from the MAC or
     * signature call is printed and rethrown as CMPException code 1.
     */
    private static void genPKIProtection(CMPContext ctx, PKIMessage msg)
                                       throws CMPException {
        try {
            if (ctx.getProtectionAlgID().getAlg()
                .equals("1.2.840.113533.7.66.13")) {
                msg.mac(ctx.getAuthCode(), ctx.getProtectionAlgID());
            } else {
                msg.sign(ctx.getOldSignPrivKey(), ctx.getProtectionAlgID(),
                         "Lordara");
            }
        }

        catch (Exception e) {
            e.printStackTrace();
            throw new CMPException(1,
                    "fail to generate PKIProtection[" + e.toString() + "]");

        }
    }

}
