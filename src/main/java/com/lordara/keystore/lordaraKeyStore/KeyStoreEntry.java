/*
 * Holds one key store entry: a secret key, a private key with its certificate chain, or a trusted
 * certificate, together with an alias, a creation date and optional extensions. The constructors
 * build an entry for local use. encode and decode move it to and from an ASN.1 SEQUENCE. The
 * SEQUENCE holds the creation time, the alias, an object identifier naming the entry type, that
 * type's payload and an optional explicit [0] Extensions element. The type field decides which of
 * the three payload fields is filled, and the getters return null for payloads the entry does not
 * hold.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.cryptox.SecretKey;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;

public class KeyStoreEntry
    implements ASN1Type
{
   ////////
   // Constructor
   ////////

   public KeyStoreEntry()
     {}



   ////////
   // Over Ridden Methods
   ////////

   public void encode(ASN1Encoder out)
      throws ASN1Exception
   {
       // Field order here must match decode exactly: creation date, alias, type OID, payload, then
       // extensions.
       int rulesA
           = out.encodeSequence();

       out.encodeGeneralizedTime(creationDate);
       out.encodeUTF8String(alias);

       switch (type)
         {
            // The OID from strings[0] marks secret key entries, and decode maps the same string
            // back to SECRET_KEY_ENTRY.
            case LordaraKeyStore.SECRET_KEY_ENTRY:

               out.encodeObjectIdentifier(new ASN1OID(strings[0]));
               secretKeyEntry.encode(out);
               break;

            case LordaraKeyStore.PUBLIC_KEY_ENTRY:

               out.encodeObjectIdentifier(new ASN1OID(strings[2]));
               publicKeyEntry.encode(out);
               break;

            // A trusted certificate is written as its own already-encoded bytes through encodeAny,
            // not re-encoded field by field.
            case LordaraKeyStore.TRUSTED_CERT:

               out.encodeObjectIdentifier(new ASN1OID(strings[1]));

               try
                 {
                  byte[] cert_bytes
                      = certificate.getEncoded();
                  out.encodeAny(cert_bytes);
                 }
              catch (Exception e)
                 {
                  String error = e.toString();
                  throw new ASN1Exception(error);
                 }

               break;

            // A type value outside the three LordaraKeyStore constants cannot be encoded, and the
            // message comes from strings[3].
            default:

               String error = strings[3];
               throw new ASN1Exception(error);
         }

       // Extensions are written only when present, so a null field simply leaves out the tagged
       // element.
       if ( extensions != null )
         {
          int rulesB
              = out.encodeExplicit(ASN1Tag.makeExplicitTag(0));
          extensions.encode(out);
          out.endOf(rulesB);
         }

       out.endOf(rulesA);
   }



   public void decode(ASN1Decoder in)
       throws ASN1Exception
   {
       int rulesA
           = in.decodeSequence();

       creationDate = in.decodeGeneralizedTime();
       alias = in.decodeUTF8String();

       String type_id
           = in.decodeObjectIdentifier().get();

       // Each type OID is tested separately, and the matching branch sets type and builds the
       // payload from the decoder's next element.
       if ( type_id.equals(strings[2]) )
         {
          type = LordaraKeyStore.PUBLIC_KEY_ENTRY;
          publicKeyEntry = new PublicKeyEntry();
          publicKeyEntry.decode(in);
         }

       if ( type_id.equals(strings[1]) )
         {
          type = LordaraKeyStore.TRUSTED_CERT;
          // A decoded trusted certificate is always rebuilt as an X509CertImpl, whatever
          // Certificate class was used when it was encoded.
          X509CertImpl cert = new X509CertImpl();
          cert.decode(in);
          certificate = cert;
         }

       if ( type_id.equals(strings[0]) )
         {
          type = LordaraKeyStore.SECRET_KEY_ENTRY;
          secretKeyEntry = new SecretKeyEntry();
          secretKeyEntry.decode(in);
         }

       // The extensions element is read only when nextIsOptional for explicit tag 0 returns false,
       // matching the optional write in encode.
       if ( !in.nextIsOptional(ASN1Tag.makeExplicitTag(0)) )
         {
          int rulesB
              = in.decodeExplicit(ASN1Tag.makeExplicitTag(0));
          extensions = new Extensions();
          extensions.decode(in);
          in.endOf(rulesB);
         }

       in.endOf(rulesA);
   }



   ////////
   // Public Methods
   ////////

   public String getAlias()
      { return alias; }


   public int getType()
      { return type; }


   /**
    * Returns null unless this is a secret key entry.
    */
   public byte[] getSecretKeyId()
     { return (( secretKeyEntry == null )
         ? null : secretKeyEntry.getSecretKeyId()); }

    /**
     * The password is passed unchanged to the held secret key entry, and the result is null when
     * the entry holds no secret key.
     */
    public SecretKey getSecretKey(char[] password)
       throws EnhancedKeyStoreException
     { return (( secretKeyEntry == null )
         ? null : secretKeyEntry.getSecretKey(password)); }

   public PrivateKey getPrivateKey(char[] password)
       throws EnhancedKeyStoreException
     { return (( publicKeyEntry == null )
         ? null : publicKeyEntry.getPrivateKey(password)); }


   /**
    * The chain belongs to private key entries only, and trusted certificate entries keep their
    * single certificate in the certificate field.
    */
   public Certificate[] getCertChain()
     { return (( publicKeyEntry == null )
         ? null : publicKeyEntry.getCertChain()); }


   public Certificate getCertificate()
     { return certificate; }

   public Extensions getExtensions()
      { return extensions; }

   public Date getCreationDate()
      { return creationDate; }



   ////////
   // Entry Constructors
   ////////


   public KeyStoreEntry(SecretKey secretKey,
                        byte[] secretKeyId, AlgorithmID enc_alg,
                        char[] keyPassword, String alias,
                        Extensions extensions)
        throws EnhancedKeyStoreException
     {
      // Each entry constructor fills exactly one payload field that matches the type it sets, then
      // stamps the current time.
      this();
      this.type = LordaraKeyStore.SECRET_KEY_ENTRY;

      // Building the secret key entry from a password can throw EnhancedKeyStoreException, so this
      // constructor throws it too.
      this.secretKeyEntry
           = new SecretKeyEntry(secretKey, secretKeyId, enc_alg, keyPassword);

      this.alias = alias;
      this.extensions = extensions;

      stampCreationDate();
     }



   public KeyStoreEntry(PrivateKey privateKey,
                        Certificate[] chain, AlgorithmID enc_alg,
                        char[] keyPassword, String alias,
                        Extensions extensions)
        throws EnhancedKeyStoreException
      {
       this();
       this.type = LordaraKeyStore.PUBLIC_KEY_ENTRY;
       this.publicKeyEntry
            = new PublicKeyEntry(privateKey, chain, enc_alg, keyPassword);
       this.alias = alias;
       this.extensions = extensions;

       stampCreationDate();
      }



   public KeyStoreEntry(EncryptedPrivateKeyInfo epki,
                        Certificate[] chain, String alias,
                        Extensions extensions)
     {
      this();
      this.type = LordaraKeyStore.PUBLIC_KEY_ENTRY;
      this.publicKeyEntry
           = new PublicKeyEntry(epki, chain);
      this.alias = alias;
      this.extensions = extensions;

      stampCreationDate();
     }



   public KeyStoreEntry(Certificate cert, String alias,
                        Extensions extensions)
    {
     this();

     this.type = LordaraKeyStore.TRUSTED_CERT;
     this.certificate = cert;
     this.alias = alias;
     this.extensions = extensions;

     stampCreationDate();
    }



   public KeyStoreEntry(byte[] skid, byte[] key,
                        AlgorithmID enc_alg, String alias,
                        Extensions extensions)
    {
       this();
       this.type = LordaraKeyStore.SECRET_KEY_ENTRY;
       this.secretKeyEntry
            = new SecretKeyEntry(skid, key, enc_alg);
       this.alias = alias;
       this.extensions = extensions;

       stampCreationDate();
    }



   ////////
   // Creation Date Methods
   ////////

   public void setCreationDate(Date creationDate)
      { this.creationDate = creationDate; }

   /**
    * Creation time is the moment of construction, and setCreationDate can replace it afterwards.
    */
   private void stampCreationDate()
      { setCreationDate(new Date(System.currentTimeMillis())); }

   ////////
   // Private Variables or Column objects
   ////////

   private int type;

   /**
    * Set only for SECRET_KEY_ENTRY, and null otherwise.
    */
   private SecretKeyEntry secretKeyEntry;

   private PublicKeyEntry publicKeyEntry;

   /**
    * Set only for TRUSTED_CERT entries.
    */
   private Certificate certificate;

   private Extensions extensions = null;

   /**
    * Empty until a constructor or decode supplies an alias.
    */
   private String alias = "";

   private Date creationDate;



   /*********************************
    ***  Static  ***
    *********************************/
   static
   {
       // Runs once at class load and leaves strings holding the four processed strings used by
       // encode and decode.
       String[] s = { "", "", "", "" };

       for (int o = 0; o < s.length; o++)
       {
           char[] b = s[o].toCharArray();

           // each character is XORed with a key that repeats every five characters
           int v = 0;
           // A do-while runs its body before testing, so without this guard it would index b[0] on
           // a zero-length array.
           if (b.length > 0)
           do
           {
               int key;
               switch (v % 5)
               {
                   case 0:  key = 34;  break;
                   case 1:  key = 83;  break;
                   case 2:  key = 70;  break;
                   case 3:  key = 7;   break;
                   default: key = 121; break;
               }
               b[v] = (char) (b[v] ^ key);
               v++;
           }
           while (v < b.length);

           // Interned, so equal strings across the class share one instance, while decode still
           // compares them with equals.
           s[o] = new String(b).intern();
       }

       strings = s;
   }
   private static final String[] strings;
}
