/*
 * Stand-in for the keypad's native crypto library behind com.melvivio.NSaferJNI (the original library
 * is not in the project). Only the functions NSaferJNI declares, doing the work NSafer and
 * com.melvivio.NFilter show, over OpenSSL's libcrypto:
 *   N_GenerateKeypair(3, 2)   EC key pair on secp224r1: [0] public key (DER SubjectPublicKeyInfo, compressed
 *                             point: 52 bytes, 72 Base64 characters, the length com.melvivio.NFilter cuts off),
 *                             [1] private key (DER)
 *   N_DeriveKey(3, 2, pub, priv)  ECDH, then SHA-256 of the shared secret (32 bytes)
 *   N_Sign / N_Verify(7, key, data[, sig])  HMAC-SHA256
 *   N_Encrypt / N_Decrypt(5, key, data)     AES-256-CBC, PKCS#7 padding, random IV before the ciphertext
 *   N_GenPermutation, N_GenRandFromSeed, N_GenPadString, N_GenKeyGapString: values drawn from an
 *                             HMAC-SHA256 stream keyed by the seed, so both ends derive the same ones
 *   N_Base64Encode / N_Base64Decode, N_GetStatusCode (0 = success of the last call)
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <openssl/evp.h>
#include <openssl/x509.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>
#include <openssl/core_names.h>

#define ST_OK 0
#define ST_BAD_ALG 1
#define ST_BAD_ARG 2
#define ST_CRYPTO 3

static int status = ST_OK;

static jbyteArray to_java(JNIEnv *env, const unsigned char *p, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    return a;
}

/* copies a Java byte array into malloc'd memory; NULL (with status) for a null array */
static unsigned char *from_java(JNIEnv *env, jbyteArray a, int *n) {
    if (a == NULL) { status = ST_BAD_ARG; return NULL; }
    *n = (*env)->GetArrayLength(env, a);
    unsigned char *p = malloc(*n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) p);
    return p;
}

/* the stream of bytes a seed gives: HMAC-SHA256(seed, label || counter), block after block */
typedef struct { const unsigned char *seed; int seedlen; const char *label; unsigned int ctr; unsigned char buf[32]; int pos; } stream_t;

static void stream_init(stream_t *s, const unsigned char *seed, int seedlen, const char *label) {
    s->seed = seed; s->seedlen = seedlen; s->label = label; s->ctr = 0; s->pos = 32;
}

static unsigned char stream_byte(stream_t *s) {
    if (s->pos == 32) {
        unsigned char msg[64];
        size_t l = strlen(s->label);
        memcpy(msg, s->label, l);
        msg[l] = s->ctr >> 24; msg[l + 1] = s->ctr >> 16; msg[l + 2] = s->ctr >> 8; msg[l + 3] = s->ctr;
        unsigned int outl = 32;
        HMAC(EVP_sha256(), s->seed, s->seedlen, msg, l + 4, s->buf, &outl);
        s->ctr++; s->pos = 0;
    }
    return s->buf[s->pos++];
}

/* a value in [0, n) */
static int stream_below(stream_t *s, int n) {
    unsigned int v = ((unsigned int) stream_byte(s) << 24) | (stream_byte(s) << 16) | (stream_byte(s) << 8) | stream_byte(s);
    return (int) (v % (unsigned int) n);
}

JNIEXPORT jobjectArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenerateKeypair(JNIEnv *env, jobject self, jint alg, jint param) {
    jobjectArray ret = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "[B"), NULL);
    if (alg != 3 || param != 2) { status = ST_BAD_ALG; return ret; }
    EVP_PKEY *k = EVP_PKEY_Q_keygen(NULL, NULL, "EC", "secp224r1");
    if (k == NULL) { status = ST_CRYPTO; return ret; }
    EVP_PKEY_set_utf8_string_param(k, OSSL_PKEY_PARAM_EC_POINT_CONVERSION_FORMAT, "compressed");
    unsigned char *pub = NULL, *priv = NULL;
    int publen = i2d_PUBKEY(k, &pub);
    int privlen = i2d_PrivateKey(k, &priv);
    if (publen > 0 && privlen > 0) {
        (*env)->SetObjectArrayElement(env, ret, 0, to_java(env, pub, publen));
        (*env)->SetObjectArrayElement(env, ret, 1, to_java(env, priv, privlen));
        status = ST_OK;
    } else {
        status = ST_CRYPTO;
    }
    OPENSSL_free(pub); OPENSSL_free(priv);
    EVP_PKEY_free(k);
    return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1DeriveKey(JNIEnv *env, jobject self, jint alg, jint param, jbyteArray jpub, jbyteArray jpriv) {
    if (alg != 3 || param != 2) { status = ST_BAD_ALG; return NULL; }
    int publen, privlen;
    unsigned char *pub = from_java(env, jpub, &publen);
    unsigned char *priv = from_java(env, jpriv, &privlen);
    jbyteArray ret = NULL;
    if (pub != NULL && priv != NULL) {
        const unsigned char *pp = pub, *qp = priv;
        EVP_PKEY *peer = d2i_PUBKEY(NULL, &pp, publen);
        EVP_PKEY *own = d2i_AutoPrivateKey(NULL, &qp, privlen);
        EVP_PKEY_CTX *ctx = own ? EVP_PKEY_CTX_new(own, NULL) : NULL;
        unsigned char z[72], key[32];
        size_t zlen = sizeof z;
        if (peer && ctx && EVP_PKEY_derive_init(ctx) > 0 && EVP_PKEY_derive_set_peer(ctx, peer) > 0
                && EVP_PKEY_derive(ctx, z, &zlen) > 0) {
            EVP_Digest(z, zlen, key, NULL, EVP_sha256(), NULL);
            ret = to_java(env, key, 32);
            status = ST_OK;
        } else {
            status = ST_CRYPTO;
        }
        EVP_PKEY_CTX_free(ctx); EVP_PKEY_free(peer); EVP_PKEY_free(own);
    }
    free(pub); free(priv);
    return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Sign(JNIEnv *env, jobject self, jint alg, jbyteArray jkey, jbyteArray jdata) {
    if (alg != 7) { status = ST_BAD_ALG; return NULL; }
    int keylen, datalen;
    unsigned char *key = from_java(env, jkey, &keylen);
    unsigned char *data = from_java(env, jdata, &datalen);
    jbyteArray ret = NULL;
    if (key != NULL && data != NULL) {
        unsigned char mac[32]; unsigned int maclen = 32;
        HMAC(EVP_sha256(), key, keylen, data, datalen, mac, &maclen);
        ret = to_java(env, mac, maclen);
        status = ST_OK;
    }
    free(key); free(data);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_melvivio_NSaferJNI_N_1Verify(JNIEnv *env, jobject self, jint alg, jbyteArray jkey, jbyteArray jdata, jbyteArray jsig) {
    if (alg != 7) { status = ST_BAD_ALG; return 0; }
    int keylen, datalen, siglen;
    unsigned char *key = from_java(env, jkey, &keylen);
    unsigned char *data = from_java(env, jdata, &datalen);
    unsigned char *sig = from_java(env, jsig, &siglen);
    int ok = 0;
    if (key != NULL && data != NULL && sig != NULL) {
        unsigned char mac[32]; unsigned int maclen = 32;
        HMAC(EVP_sha256(), key, keylen, data, datalen, mac, &maclen);
        ok = siglen == 32 && CRYPTO_memcmp(mac, sig, 32) == 0;
        status = ok ? ST_OK : ST_CRYPTO;
    }
    free(key); free(data); free(sig);
    return ok;
}

static jbyteArray aes(JNIEnv *env, jint alg, jbyteArray jkey, jbyteArray jdata, int enc) {
    if (alg != 5) { status = ST_BAD_ALG; return NULL; }
    int keylen, datalen;
    unsigned char *key = from_java(env, jkey, &keylen);
    unsigned char *data = from_java(env, jdata, &datalen);
    jbyteArray ret = NULL;
    if (key != NULL && data != NULL && keylen >= 32 && (enc || datalen >= 16)) {
        unsigned char iv[16];
        const unsigned char *in = data;
        int inlen = datalen;
        if (enc) RAND_bytes(iv, 16);
        else { memcpy(iv, data, 16); in += 16; inlen -= 16; }
        unsigned char *out = malloc(inlen + 48);
        int off = enc ? 16 : 0, l1 = 0, l2 = 0;
        if (enc) memcpy(out, iv, 16);
        EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
        if (EVP_CipherInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv, enc) > 0
                && EVP_CipherUpdate(ctx, out + off, &l1, in, inlen) > 0
                && EVP_CipherFinal_ex(ctx, out + off + l1, &l2) > 0) {
            ret = to_java(env, out, off + l1 + l2);
            status = ST_OK;
        } else {
            status = ST_CRYPTO;
        }
        EVP_CIPHER_CTX_free(ctx);
        free(out);
    } else if (key != NULL && data != NULL) {
        status = ST_BAD_ARG;
    }
    free(key); free(data);
    return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Encrypt(JNIEnv *env, jobject self, jint alg, jbyteArray jkey, jbyteArray jdata) {
    return aes(env, alg, jkey, jdata, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Decrypt(JNIEnv *env, jobject self, jint alg, jbyteArray jkey, jbyteArray jdata) {
    return aes(env, alg, jkey, jdata, 0);
}

JNIEXPORT jstring JNICALL Java_com_melvivio_NSaferJNI_N_1Base64Encode(JNIEnv *env, jobject self, jbyteArray jdata) {
    int n;
    unsigned char *data = from_java(env, jdata, &n);
    if (data == NULL) return NULL;
    unsigned char *out = malloc(4 * ((n + 2) / 3) + 1);
    EVP_EncodeBlock(out, data, n);
    jstring ret = (*env)->NewStringUTF(env, (char *) out);
    free(out); free(data);
    status = ST_OK;
    return ret;
}

JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1Base64Decode(JNIEnv *env, jobject self, jstring js) {
    if (js == NULL) { status = ST_BAD_ARG; return NULL; }
    const char *s = (*env)->GetStringUTFChars(env, js, NULL);
    int n = strlen(s);
    jbyteArray ret = NULL;
    if (n % 4 == 0) {
        unsigned char *out = malloc(n / 4 * 3 + 1);
        int l = EVP_DecodeBlock(out, (const unsigned char *) s, n);
        if (l >= 0) {
            if (n > 0 && s[n - 1] == '=') l--;
            if (n > 1 && s[n - 2] == '=') l--;
            ret = to_java(env, out, l);
            status = ST_OK;
        } else {
            status = ST_BAD_ARG;
        }
        free(out);
    } else {
        status = ST_BAD_ARG;
    }
    (*env)->ReleaseStringUTFChars(env, js, s);
    return ret;
}

/* a permutation of 0..n-1 (Fisher-Yates over the seed's stream) */
JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenPermutation(JNIEnv *env, jobject self, jbyteArray jseed, jint n) {
    int seedlen;
    unsigned char *seed = from_java(env, jseed, &seedlen);
    if (seed == NULL) return NULL;
    if (n <= 0 || n > 256) { free(seed); status = ST_BAD_ARG; return NULL; }
    unsigned char perm[256];
    stream_t s;
    stream_init(&s, seed, seedlen, "perm");
    for (int i = 0; i < n; i++) perm[i] = i;
    for (int i = n - 1; i > 0; i--) {
        int j = stream_below(&s, i + 1);
        unsigned char t = perm[i]; perm[i] = perm[j]; perm[j] = t;
    }
    free(seed);
    status = ST_OK;
    return to_java(env, perm, n);
}

/* num bytes of the seed's stream */
JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenRandFromSeed(JNIEnv *env, jobject self, jbyteArray jseed, jint num) {
    int seedlen;
    unsigned char *seed = from_java(env, jseed, &seedlen);
    if (seed == NULL) return NULL;
    if (num < 0) { free(seed); status = ST_BAD_ARG; return NULL; }
    unsigned char *out = malloc(num + 1);
    stream_t s;
    stream_init(&s, seed, seedlen, "rand");
    for (int i = 0; i < num; i++) out[i] = stream_byte(&s);
    jbyteArray ret = to_java(env, out, num);
    free(out); free(seed);
    status = ST_OK;
    return ret;
}

/* for each object a pair (length in 1..maxPad, location in 0..length-1) */
JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenPadString(JNIEnv *env, jobject self, jbyteArray jseed, jint num, jint maxPad) {
    int seedlen;
    unsigned char *seed = from_java(env, jseed, &seedlen);
    if (seed == NULL) return NULL;
    if (num < 0 || maxPad < 1 || maxPad > 255) { free(seed); status = ST_BAD_ARG; return NULL; }
    unsigned char *out = malloc(2 * num + 1);
    stream_t s;
    stream_init(&s, seed, seedlen, "pad");
    for (int i = 0; i < num; i++) {
        int length = 1 + stream_below(&s, maxPad);
        out[2 * i] = length;
        out[2 * i + 1] = stream_below(&s, length);
    }
    jbyteArray ret = to_java(env, out, 2 * num);
    free(out); free(seed);
    status = ST_OK;
    return ret;
}

/* num gaps placed among the slots 0..numGap: the steps between their sorted slots, then the rest to numGap */
JNIEXPORT jbyteArray JNICALL Java_com_melvivio_NSaferJNI_N_1GenKeyGapString(JNIEnv *env, jobject self, jbyteArray jseed, jint num, jint numGap) {
    int seedlen;
    unsigned char *seed = from_java(env, jseed, &seedlen);
    if (seed == NULL) return NULL;
    if (num < 0 || numGap < 0 || numGap > 255) { free(seed); status = ST_BAD_ARG; return NULL; }
    int *pos = malloc(sizeof(int) * (num + 1));
    unsigned char *out = malloc(num + 1);
    stream_t s;
    stream_init(&s, seed, seedlen, "gap");
    for (int i = 0; i < num; i++) {
        int p = stream_below(&s, numGap + 1), j = i;
        while (j > 0 && pos[j - 1] > p) { pos[j] = pos[j - 1]; j--; }
        pos[j] = p;
    }
    int prev = 0;
    for (int i = 0; i < num; i++) { out[i] = pos[i] - prev; prev = pos[i]; }
    out[num] = numGap - prev;
    jbyteArray ret = to_java(env, out, num + 1);
    free(out); free(pos); free(seed);
    status = ST_OK;
    return ret;
}

JNIEXPORT jint JNICALL Java_com_melvivio_NSaferJNI_N_1GetStatusCode(JNIEnv *env, jobject self) {
    return status;
}
