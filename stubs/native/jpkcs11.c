/*
 * Stand-in for libjpkcs11, the JNI glue behind com.lordara.pkcs.pkcs11.jni.PKCS11JNIImpl and
 * com.lordara.pkcs.pkcs11.Device.setMutexMethod0. It holds only the native methods those two
 * classes declare; each opens the PKCS#11 module named in connectLibrary with dlopen and passes
 * the call to it, converting the project's CK_* classes to the C structures and back. A failed
 * call throws PKCS11Exception(long) with the module's CKR_* value.
 *
 * Attribute values: Java Boolean <-> CK_BBOOL, Long (any Number) <-> CK_ULONG, byte[] and String
 * (UTF-8) -> bytes; values read back come as Boolean or Long for the CK_BBOOL and CK_ULONG
 * attributes of PKCS#11 v2.20, as byte[] for the others. Mechanism parameters: null or byte[].
 *
 * Settings of the stand-in (Java system properties):
 *   SOFTHSM2_CONF  copied into the environment before the module is opened, so a SoftHSM module
 *                  reads that configuration file;
 *   jpkcs11.pin    when set, every session opened is logged in as the normal user with this PIN
 *                  (the token then behaves like an HSM partition activated for applications);
 *                  "user already logged in" is not an error.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>
#include <p11-kit/pkcs11.h>

typedef struct {
    jweak self;
    void *dl;
    CK_FUNCTION_LIST_PTR f;
} Module;

/* One entry per PKCS11JNIImpl instance; entries of collected instances are reused. */
static Module *modules;
static int nModules;
static JavaVM *jvm;
static jobject mutexMethod;       /* set by Device.setMutexMethod */
static jobject activeMutexMethod; /* the one handed to the module by C_Initialize */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------- exceptions */

static void throwCkr(JNIEnv *env, CK_RV rv)
{
    jclass c = (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/PKCS11Exception");
    if (c == NULL)
        return;
    jmethodID m = (*env)->GetMethodID(env, c, "<init>", "(J)V");
    jobject e = (*env)->NewObject(env, c, m, (jlong) rv);
    if (e != NULL)
        (*env)->Throw(env, (jthrowable) e);
}

static void throwMsg(JNIEnv *env, const char *msg)
{
    jclass c = (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/PKCS11Exception");
    if (c != NULL)
        (*env)->ThrowNew(env, c, msg);
}

#define CHECK(env, rv, ret) do { if ((rv) != CKR_OK) { throwCkr((env), (rv)); return ret; } } while (0)

/* ---------------------------------------------------------------- module table */

static CK_FUNCTION_LIST_PTR fl(JNIEnv *env, jobject self)
{
    for (int i = 0; i < nModules; i++) {
        if (modules[i].f != NULL && (*env)->IsSameObject(env, modules[i].self, self))
            return modules[i].f;
    }
    throwMsg(env, "PKCS#11 library not connected");
    return NULL;
}

static char *sysProp(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, "java/lang/System");
    jmethodID m = (*env)->GetStaticMethodID(env, c, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, name);
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, c, m, k);
    if ((*env)->ExceptionCheck(env) || v == NULL)
        return NULL;
    const char *s = (*env)->GetStringUTFChars(env, v, NULL);
    char *r = strdup(s);
    (*env)->ReleaseStringUTFChars(env, v, s);
    return r;
}

JNIEXPORT void JNICALL Java_com_lordara_pkcs_pkcs11_jni_PKCS11JNIImpl_connectLibrary(JNIEnv *env, jobject self, jstring path)
{
    char *conf = sysProp(env, "SOFTHSM2_CONF");
    if (conf != NULL) {
        setenv("SOFTHSM2_CONF", conf, 1);
        free(conf);
    }
    if (path == NULL) {
        throwMsg(env, "no library path");
        return;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    void *dl = dlopen(p, RTLD_NOW | RTLD_LOCAL);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (dl == NULL) {
        throwMsg(env, dlerror());
        return;
    }
    CK_C_GetFunctionList gfl = (CK_C_GetFunctionList) dlsym(dl, "C_GetFunctionList");
    CK_FUNCTION_LIST_PTR f = NULL;
    if (gfl == NULL || gfl(&f) != CKR_OK || f == NULL) {
        dlclose(dl);
        throwMsg(env, "not a PKCS#11 library (C_GetFunctionList)");
        return;
    }
    int i;
    for (i = 0; i < nModules; i++) {
        if (modules[i].f == NULL)
            break;
        if ((*env)->IsSameObject(env, modules[i].self, NULL)) {
            (*env)->DeleteWeakGlobalRef(env, modules[i].self);
            dlclose(modules[i].dl);
            break;
        }
    }
    if (i == nModules) {
        modules = realloc(modules, (nModules + 16) * sizeof(Module));
        memset(modules + nModules, 0, 16 * sizeof(Module));
        nModules += 16;
    }
    modules[i].self = (*env)->NewWeakGlobalRef(env, self);
    modules[i].dl = dl;
    modules[i].f = f;
}

JNIEXPORT void JNICALL Java_com_lordara_pkcs_pkcs11_jni_PKCS11JNIImpl_disconnectLibrary(JNIEnv *env, jobject self)
{
    for (int i = 0; i < nModules; i++) {
        if (modules[i].f != NULL && (*env)->IsSameObject(env, modules[i].self, self)) {
            (*env)->DeleteWeakGlobalRef(env, modules[i].self);
            dlclose(modules[i].dl);
            memset(&modules[i], 0, sizeof(Module));
            return;
        }
    }
}

/* ---------------------------------------------------------------- mutex callbacks */

static JNIEnv *attach(void)
{
    JNIEnv *env = NULL;
    if ((*jvm)->GetEnv(jvm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    return env;
}

/* The error code of a pending PKCS11Exception (CKR_GENERAL_ERROR for others), cleared. */
static CK_RV pendingRv(JNIEnv *env)
{
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (t == NULL)
        return CKR_OK;
    (*env)->ExceptionClear(env);
    jclass c = (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/PKCS11Exception");
    if (c != NULL && (*env)->IsInstanceOf(env, t, c)) {
        jlong code = (*env)->CallLongMethod(env, t, (*env)->GetMethodID(env, c, "getErrorCode", "()J"));
        if (code != -1)
            return (CK_RV) code;
    }
    (*env)->ExceptionClear(env);
    return CKR_GENERAL_ERROR;
}

static jmethodID mm(JNIEnv *env, const char *name, const char *sig)
{
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activeMutexMethod), name, sig);
}

static CK_RV cbCreate(CK_VOID_PTR_PTR out)
{
    JNIEnv *env = attach();
    jobject o = (*env)->CallObjectMethod(env, activeMutexMethod, mm(env, "createMutex", "()Ljava/lang/Object;"));
    CK_RV rv = pendingRv(env);
    if (rv == CKR_OK)
        *out = (*env)->NewGlobalRef(env, o);
    return rv;
}

static CK_RV cbDestroy(CK_VOID_PTR m)
{
    JNIEnv *env = attach();
    (*env)->CallVoidMethod(env, activeMutexMethod, mm(env, "destroyMutex", "(Ljava/lang/Object;)V"), (jobject) m);
    CK_RV rv = pendingRv(env);
    if (rv == CKR_OK)
        (*env)->DeleteGlobalRef(env, (jobject) m);
    return rv;
}

static CK_RV cbLock(CK_VOID_PTR m)
{
    JNIEnv *env = attach();
    (*env)->CallVoidMethod(env, activeMutexMethod, mm(env, "lockMutex", "(Ljava/lang/Object;)V"), (jobject) m);
    return pendingRv(env);
}

static CK_RV cbUnlock(CK_VOID_PTR m)
{
    JNIEnv *env = attach();
    (*env)->CallVoidMethod(env, activeMutexMethod, mm(env, "unlockMutex", "(Ljava/lang/Object;)V"), (jobject) m);
    return pendingRv(env);
}

JNIEXPORT void JNICALL Java_com_lordara_pkcs_pkcs11_Device_setMutexMethod0(JNIEnv *env, jclass cls, jobject m)
{
    (void) cls;
    if (mutexMethod != NULL)
        (*env)->DeleteGlobalRef(env, mutexMethod);
    mutexMethod = m != NULL ? (*env)->NewGlobalRef(env, m) : NULL;
}

/* ---------------------------------------------------------------- conversions */

static CK_BBOOL isBoolAttr(CK_ATTRIBUTE_TYPE t)
{
    switch (t) {
    case CKA_TOKEN: case CKA_PRIVATE: case CKA_TRUSTED: case CKA_SENSITIVE: case CKA_ENCRYPT:
    case CKA_DECRYPT: case CKA_WRAP: case CKA_UNWRAP: case CKA_SIGN: case CKA_SIGN_RECOVER:
    case CKA_VERIFY: case CKA_VERIFY_RECOVER: case CKA_DERIVE: case CKA_EXTRACTABLE: case CKA_LOCAL:
    case CKA_NEVER_EXTRACTABLE: case CKA_ALWAYS_SENSITIVE: case CKA_MODIFIABLE:
    case CKA_SECONDARY_AUTH: case CKA_ALWAYS_AUTHENTICATE: case CKA_WRAP_WITH_TRUSTED:
    case CKA_RESET_ON_INIT: case CKA_HAS_RESET:
        return CK_TRUE;
    }
    return CK_FALSE;
}

static CK_BBOOL isUlongAttr(CK_ATTRIBUTE_TYPE t)
{
    switch (t) {
    case CKA_CLASS: case CKA_CERTIFICATE_TYPE: case CKA_CERTIFICATE_CATEGORY: case CKA_KEY_TYPE:
    case CKA_MODULUS_BITS: case CKA_PRIME_BITS: case CKA_SUB_PRIME_BITS: case CKA_VALUE_BITS:
    case CKA_VALUE_LEN: case CKA_KEY_GEN_MECHANISM: case CKA_AUTH_PIN_FLAGS: case CKA_HW_FEATURE_TYPE:
        return CK_TRUE;
    }
    return CK_FALSE;
}

static void freeTemplate(CK_ATTRIBUTE_PTR t, CK_ULONG n)
{
    if (t == NULL)
        return;
    for (CK_ULONG i = 0; i < n; i++)
        free(t[i].pValue);
    free(t);
}

/* Java CK_ATTRIBUTE[] to a C template; NULL with an exception pending on failure. */
static CK_ATTRIBUTE_PTR toTemplate(JNIEnv *env, jobjectArray arr, CK_ULONG *count)
{
    CK_ULONG n = arr != NULL ? (CK_ULONG) (*env)->GetArrayLength(env, arr) : 0;
    CK_ATTRIBUTE_PTR t = calloc(n + 1, sizeof(CK_ATTRIBUTE));
    jclass ac = (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/data/CK_ATTRIBUTE");
    jfieldID ft = (*env)->GetFieldID(env, ac, "type", "J");
    jfieldID fv = (*env)->GetFieldID(env, ac, "value", "Ljava/lang/Object;");
    jclass cBool = (*env)->FindClass(env, "java/lang/Boolean");
    jclass cNum = (*env)->FindClass(env, "java/lang/Number");
    jclass cStr = (*env)->FindClass(env, "java/lang/String");
    jclass cBytes = (*env)->FindClass(env, "[B");
    *count = n;
    for (CK_ULONG i = 0; i < n; i++) {
        jobject a = (*env)->GetObjectArrayElement(env, arr, (jsize) i);
        if (a == NULL) {
            freeTemplate(t, n);
            throwMsg(env, "null attribute in template");
            return NULL;
        }
        t[i].type = (CK_ATTRIBUTE_TYPE) (*env)->GetLongField(env, a, ft);
        jobject v = (*env)->GetObjectField(env, a, fv);
        if (v == NULL) {
            t[i].pValue = NULL;
            t[i].ulValueLen = 0;
        } else if ((*env)->IsInstanceOf(env, v, cBool)) {
            CK_BBOOL *b = malloc(sizeof(CK_BBOOL));
            *b = (*env)->CallBooleanMethod(env, v, (*env)->GetMethodID(env, cBool, "booleanValue", "()Z")) ? CK_TRUE : CK_FALSE;
            t[i].pValue = b;
            t[i].ulValueLen = sizeof(CK_BBOOL);
        } else if ((*env)->IsInstanceOf(env, v, cNum)) {
            CK_ULONG *u = malloc(sizeof(CK_ULONG));
            *u = (CK_ULONG) (*env)->CallLongMethod(env, v, (*env)->GetMethodID(env, cNum, "longValue", "()J"));
            t[i].pValue = u;
            t[i].ulValueLen = sizeof(CK_ULONG);
        } else if ((*env)->IsInstanceOf(env, v, cBytes)) {
            jsize len = (*env)->GetArrayLength(env, (jbyteArray) v);
            t[i].pValue = malloc(len + 1);
            (*env)->GetByteArrayRegion(env, (jbyteArray) v, 0, len, (jbyte *) t[i].pValue);
            t[i].ulValueLen = (CK_ULONG) len;
        } else if ((*env)->IsInstanceOf(env, v, cStr)) {
            const char *s = (*env)->GetStringUTFChars(env, (jstring) v, NULL);
            t[i].pValue = strdup(s);
            t[i].ulValueLen = strlen(s);
            (*env)->ReleaseStringUTFChars(env, (jstring) v, s);
        } else {
            freeTemplate(t, n);
            throwMsg(env, "unsupported attribute value type");
            return NULL;
        }
        (*env)->DeleteLocalRef(env, a);
    }
    return t;
}

static jobject newAttribute(JNIEnv *env, CK_ATTRIBUTE_PTR a)
{
    jclass ac = (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/data/CK_ATTRIBUTE");
    jobject o = (*env)->NewObject(env, ac, (*env)->GetMethodID(env, ac, "<init>", "()V"));
    jobject v;
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, ac, "type", "J"), (jlong) a->type);
    if (isBoolAttr(a->type) && a->ulValueLen == sizeof(CK_BBOOL)) {
        jclass c = (*env)->FindClass(env, "java/lang/Boolean");
        v = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(Z)Ljava/lang/Boolean;"),
                                           *(CK_BBOOL *) a->pValue ? JNI_TRUE : JNI_FALSE);
    } else if (isUlongAttr(a->type) && a->ulValueLen == sizeof(CK_ULONG)) {
        jclass c = (*env)->FindClass(env, "java/lang/Long");
        v = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", "(J)Ljava/lang/Long;"),
                                           (jlong) *(CK_ULONG *) a->pValue);
    } else {
        jbyteArray b = (*env)->NewByteArray(env, (jsize) a->ulValueLen);
        (*env)->SetByteArrayRegion(env, b, 0, (jsize) a->ulValueLen, (jbyte *) a->pValue);
        v = b;
    }
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, ac, "value", "Ljava/lang/Object;"), v);
    return o;
}

/* Java CK_MECHANISM to C; the parameter (null or byte[]) is malloc'ed into m->pParameter. */
static int toMechanism(JNIEnv *env, jobject jm, CK_MECHANISM_PTR m)
{
    memset(m, 0, sizeof(*m));
    if (jm == NULL) {
        throwCkr(env, CKR_MECHANISM_INVALID);
        return 0;
    }
    jclass mc = (*env)->GetObjectClass(env, jm);
    m->mechanism = (CK_MECHANISM_TYPE) (*env)->GetLongField(env, jm, (*env)->GetFieldID(env, mc, "type", "J"));
    jobject p = (*env)->GetObjectField(env, jm, (*env)->GetFieldID(env, mc, "param", "Ljava/lang/Object;"));
    if (p != NULL) {
        if (!(*env)->IsInstanceOf(env, p, (*env)->FindClass(env, "[B"))) {
            throwCkr(env, CKR_MECHANISM_PARAM_INVALID);
            return 0;
        }
        jsize len = (*env)->GetArrayLength(env, (jbyteArray) p);
        m->pParameter = malloc(len + 1);
        (*env)->GetByteArrayRegion(env, (jbyteArray) p, 0, len, (jbyte *) m->pParameter);
        m->ulParameterLen = (CK_ULONG) len;
    }
    return 1;
}

/* A copy of in[off, off+len); NULL (exception pending) on a bad range. */
static CK_BYTE_PTR region(JNIEnv *env, jbyteArray in, jint off, jint len)
{
    if (in == NULL || off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, in)) {
        throwCkr(env, CKR_ARGUMENTS_BAD);
        return NULL;
    }
    CK_BYTE_PTR b = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, in, off, len, (jbyte *) b);
    return b;
}

static jbyteArray toBytes(JNIEnv *env, CK_BYTE_PTR b, CK_ULONG len)
{
    jbyteArray r = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, r, 0, (jsize) len, (jbyte *) b);
    return r;
}

static jobject newVersion(JNIEnv *env, CK_VERSION v)
{
    jclass c = (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/data/CK_VERSION");
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "major", "I"), v.major);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "minor", "I"), v.minor);
    return o;
}

static jobject newData(JNIEnv *env, const char *cls, jclass *c)
{
    *c = (*env)->FindClass(env, cls);
    return (*env)->NewObject(env, *c, (*env)->GetMethodID(env, *c, "<init>", "()V"));
}

static void setBytes(JNIEnv *env, jclass c, jobject o, const char *f, CK_UTF8CHAR *b, CK_ULONG len)
{
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, f, "[B"), toBytes(env, b, len));
}

static void setLong(JNIEnv *env, jclass c, jobject o, const char *f, CK_ULONG v)
{
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, f, "J"), (jlong) v);
}

static void setVersion(JNIEnv *env, jclass c, jobject o, const char *f, CK_VERSION v)
{
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, f, "Lcom/lordara/pkcs/pkcs11/data/CK_VERSION;"), newVersion(env, v));
}

#define SELF CK_FUNCTION_LIST_PTR f = fl(env, self)
#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_lordara_pkcs_pkcs11_jni_PKCS11JNIImpl_##name

/* ---------------------------------------------------------------- general */

JNI(void, C_1Initialize)(JNIEnv *env, jobject self, jboolean nativeLocking)
{
    SELF;
    if (f == NULL) return;
    CK_C_INITIALIZE_ARGS args;
    memset(&args, 0, sizeof(args));
    if (mutexMethod != NULL) {
        activeMutexMethod = (*env)->NewGlobalRef(env, mutexMethod);
        args.CreateMutex = cbCreate;
        args.DestroyMutex = cbDestroy;
        args.LockMutex = cbLock;
        args.UnlockMutex = cbUnlock;
    }
    if (nativeLocking)
        args.flags |= CKF_OS_LOCKING_OK;
    CK_RV rv = f->C_Initialize((mutexMethod != NULL || nativeLocking) ? &args : NULL);
    CHECK(env, rv, );
}

JNI(void, C_1Finalize)(JNIEnv *env, jobject self)
{
    SELF;
    if (f == NULL) return;
    CHECK(env, f->C_Finalize(NULL), );
}

JNI(jobject, C_1GetInfo)(JNIEnv *env, jobject self)
{
    SELF;
    if (f == NULL) return NULL;
    CK_INFO i;
    CHECK(env, f->C_GetInfo(&i), NULL);
    jclass c;
    jobject o = newData(env, "com/lordara/pkcs/pkcs11/data/CK_INFO", &c);
    setVersion(env, c, o, "cryptokiVersion", i.cryptokiVersion);
    setBytes(env, c, o, "manufacturerID", i.manufacturerID, sizeof(i.manufacturerID));
    setLong(env, c, o, "flags", i.flags);
    setBytes(env, c, o, "libraryDescription", i.libraryDescription, sizeof(i.libraryDescription));
    setVersion(env, c, o, "libraryVersion", i.libraryVersion);
    return o;
}

/* ---------------------------------------------------------------- slots and tokens */

JNI(jlongArray, C_1GetSlotList)(JNIEnv *env, jobject self, jboolean present)
{
    SELF;
    if (f == NULL) return NULL;
    CK_ULONG n = 0;
    CHECK(env, f->C_GetSlotList(present ? CK_TRUE : CK_FALSE, NULL, &n), NULL);
    CK_SLOT_ID *ids = calloc(n + 1, sizeof(CK_SLOT_ID));
    CK_RV rv = f->C_GetSlotList(present ? CK_TRUE : CK_FALSE, ids, &n);
    if (rv != CKR_OK) { free(ids); throwCkr(env, rv); return NULL; }
    jlongArray r = (*env)->NewLongArray(env, (jsize) n);
    for (CK_ULONG i = 0; i < n; i++) {
        jlong v = (jlong) ids[i];
        (*env)->SetLongArrayRegion(env, r, (jsize) i, 1, &v);
    }
    free(ids);
    return r;
}

JNI(jobject, C_1GetSlotInfo)(JNIEnv *env, jobject self, jlong slot)
{
    SELF;
    if (f == NULL) return NULL;
    CK_SLOT_INFO i;
    CHECK(env, f->C_GetSlotInfo((CK_SLOT_ID) slot, &i), NULL);
    jclass c;
    jobject o = newData(env, "com/lordara/pkcs/pkcs11/data/CK_SLOT_INFO", &c);
    setBytes(env, c, o, "slotDescription", i.slotDescription, sizeof(i.slotDescription));
    setBytes(env, c, o, "manufacturerID", i.manufacturerID, sizeof(i.manufacturerID));
    setLong(env, c, o, "flags", i.flags);
    setVersion(env, c, o, "hardwareVersion", i.hardwareVersion);
    setVersion(env, c, o, "firmwareVersion", i.firmwareVersion);
    return o;
}

JNI(jobject, C_1GetTokenInfo)(JNIEnv *env, jobject self, jlong slot)
{
    SELF;
    if (f == NULL) return NULL;
    CK_TOKEN_INFO i;
    CHECK(env, f->C_GetTokenInfo((CK_SLOT_ID) slot, &i), NULL);
    jclass c;
    jobject o = newData(env, "com/lordara/pkcs/pkcs11/data/CK_TOKEN_INFO", &c);
    setBytes(env, c, o, "label", i.label, sizeof(i.label));
    setBytes(env, c, o, "manufacturerID", i.manufacturerID, sizeof(i.manufacturerID));
    setBytes(env, c, o, "model", i.model, sizeof(i.model));
    setBytes(env, c, o, "serialNumber", i.serialNumber, sizeof(i.serialNumber));
    setLong(env, c, o, "flags", i.flags);
    setLong(env, c, o, "ulMaxSessionCount", i.ulMaxSessionCount);
    setLong(env, c, o, "ulSessionCount", i.ulSessionCount);
    setLong(env, c, o, "ulMaxRwSessionCount", i.ulMaxRwSessionCount);
    setLong(env, c, o, "ulRwSessionCount", i.ulRwSessionCount);
    setLong(env, c, o, "ulMaxPinLen", i.ulMaxPinLen);
    setLong(env, c, o, "ulMinPinLen", i.ulMinPinLen);
    setLong(env, c, o, "ulTotalPublicMemory", i.ulTotalPublicMemory);
    setLong(env, c, o, "ulFreePublicMemory", i.ulFreePublicMemory);
    setLong(env, c, o, "ulTotalPrivateMemory", i.ulTotalPrivateMemory);
    setLong(env, c, o, "ulFreePrivateMemory", i.ulFreePrivateMemory);
    setVersion(env, c, o, "hardwareVersion", i.hardwareVersion);
    setVersion(env, c, o, "firmwareVersion", i.firmwareVersion);
    setBytes(env, c, o, "utcTime", i.utcTime, sizeof(i.utcTime));
    return o;
}

JNI(jlongArray, C_1GetMechanismList)(JNIEnv *env, jobject self, jlong slot)
{
    SELF;
    if (f == NULL) return NULL;
    CK_ULONG n = 0;
    CHECK(env, f->C_GetMechanismList((CK_SLOT_ID) slot, NULL, &n), NULL);
    CK_MECHANISM_TYPE *t = calloc(n + 1, sizeof(CK_MECHANISM_TYPE));
    CK_RV rv = f->C_GetMechanismList((CK_SLOT_ID) slot, t, &n);
    if (rv != CKR_OK) { free(t); throwCkr(env, rv); return NULL; }
    jlongArray r = (*env)->NewLongArray(env, (jsize) n);
    for (CK_ULONG i = 0; i < n; i++) {
        jlong v = (jlong) t[i];
        (*env)->SetLongArrayRegion(env, r, (jsize) i, 1, &v);
    }
    free(t);
    return r;
}

JNI(jobject, C_1GetMechanismInfo)(JNIEnv *env, jobject self, jlong slot, jlong type)
{
    SELF;
    if (f == NULL) return NULL;
    CK_MECHANISM_INFO i;
    CHECK(env, f->C_GetMechanismInfo((CK_SLOT_ID) slot, (CK_MECHANISM_TYPE) type, &i), NULL);
    jclass c;
    jobject o = newData(env, "com/lordara/pkcs/pkcs11/data/CK_MECHANISM_INFO", &c);
    setLong(env, c, o, "ulMinKeySize", i.ulMinKeySize);
    setLong(env, c, o, "ulMaxKeySize", i.ulMaxKeySize);
    setLong(env, c, o, "flags", i.flags);
    return o;
}

JNI(void, C_1InitToken)(JNIEnv *env, jobject self, jlong slot, jbyteArray pin, jbyteArray label)
{
    SELF;
    if (f == NULL) return;
    CK_UTF8CHAR lab[32];
    memset(lab, ' ', sizeof(lab));
    jsize ll = label != NULL ? (*env)->GetArrayLength(env, label) : 0;
    if (ll > 32) ll = 32;
    if (ll > 0) (*env)->GetByteArrayRegion(env, label, 0, ll, (jbyte *) lab);
    jsize pl = pin != NULL ? (*env)->GetArrayLength(env, pin) : 0;
    CK_BYTE_PTR p = pin != NULL ? region(env, pin, 0, pl) : NULL;
    CK_RV rv = f->C_InitToken((CK_SLOT_ID) slot, p, (CK_ULONG) pl, lab);
    free(p);
    CHECK(env, rv, );
}

/* ---------------------------------------------------------------- sessions */

JNI(jlong, C_1OpenSession)(JNIEnv *env, jobject self, jlong slot, jlong flags, jobject app, jobject notify)
{
    (void) app; (void) notify;
    SELF;
    if (f == NULL) return 0;
    CK_SESSION_HANDLE h;
    CHECK(env, f->C_OpenSession((CK_SLOT_ID) slot, (CK_FLAGS) flags, NULL, NULL, &h), 0);
    char *pin = sysProp(env, "jpkcs11.pin");
    if (pin != NULL) {
        CK_RV rv = f->C_Login(h, CKU_USER, (CK_UTF8CHAR_PTR) pin, strlen(pin));
        free(pin);
        if (rv != CKR_OK && rv != CKR_USER_ALREADY_LOGGED_IN) {
            f->C_CloseSession(h);
            throwCkr(env, rv);
            return 0;
        }
    }
    return (jlong) h;
}

JNI(void, C_1CloseSession)(JNIEnv *env, jobject self, jlong h)
{
    SELF;
    if (f == NULL) return;
    CHECK(env, f->C_CloseSession((CK_SESSION_HANDLE) h), );
}

JNI(void, C_1CloseAllSessions)(JNIEnv *env, jobject self, jlong slot)
{
    SELF;
    if (f == NULL) return;
    CHECK(env, f->C_CloseAllSessions((CK_SLOT_ID) slot), );
}

JNI(jobject, C_1GetSessionInfo)(JNIEnv *env, jobject self, jlong h)
{
    SELF;
    if (f == NULL) return NULL;
    CK_SESSION_INFO i;
    CHECK(env, f->C_GetSessionInfo((CK_SESSION_HANDLE) h, &i), NULL);
    jclass c;
    jobject o = newData(env, "com/lordara/pkcs/pkcs11/data/CK_SESSION_INFO", &c);
    setLong(env, c, o, "slotID", i.slotID);
    setLong(env, c, o, "state", i.state);
    setLong(env, c, o, "flags", i.flags);
    setLong(env, c, o, "ulDeviceError", i.ulDeviceError);
    return o;
}

JNI(void, C_1Login)(JNIEnv *env, jobject self, jlong h, jlong userType, jbyteArray pin)
{
    SELF;
    if (f == NULL) return;
    jsize pl = pin != NULL ? (*env)->GetArrayLength(env, pin) : 0;
    CK_BYTE_PTR p = pin != NULL ? region(env, pin, 0, pl) : NULL;
    CK_RV rv = f->C_Login((CK_SESSION_HANDLE) h, (CK_USER_TYPE) userType, p, (CK_ULONG) pl);
    free(p);
    CHECK(env, rv, );
}

JNI(void, C_1Logout)(JNIEnv *env, jobject self, jlong h)
{
    SELF;
    if (f == NULL) return;
    CHECK(env, f->C_Logout((CK_SESSION_HANDLE) h), );
}

/* ---------------------------------------------------------------- objects */

JNI(jlong, C_1CreateObject)(JNIEnv *env, jobject self, jlong h, jobjectArray tmpl)
{
    SELF;
    if (f == NULL) return 0;
    CK_ULONG n;
    CK_ATTRIBUTE_PTR t = toTemplate(env, tmpl, &n);
    if (t == NULL) return 0;
    CK_OBJECT_HANDLE o = 0;
    CK_RV rv = f->C_CreateObject((CK_SESSION_HANDLE) h, t, n, &o);
    freeTemplate(t, n);
    CHECK(env, rv, 0);
    return (jlong) o;
}

JNI(jlong, C_1CopyObject)(JNIEnv *env, jobject self, jlong h, jlong obj, jobjectArray tmpl)
{
    SELF;
    if (f == NULL) return 0;
    CK_ULONG n;
    CK_ATTRIBUTE_PTR t = toTemplate(env, tmpl, &n);
    if (t == NULL) return 0;
    CK_OBJECT_HANDLE o = 0;
    CK_RV rv = f->C_CopyObject((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) obj, t, n, &o);
    freeTemplate(t, n);
    CHECK(env, rv, 0);
    return (jlong) o;
}

JNI(void, C_1DestroyObject)(JNIEnv *env, jobject self, jlong h, jlong obj)
{
    SELF;
    if (f == NULL) return;
    CHECK(env, f->C_DestroyObject((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) obj), );
}

JNI(jlong, C_1GetObjectSize)(JNIEnv *env, jobject self, jlong h, jlong obj)
{
    SELF;
    if (f == NULL) return 0;
    CK_ULONG size = 0;
    CHECK(env, f->C_GetObjectSize((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) obj, &size), 0);
    return (jlong) size;
}

JNI(jobjectArray, C_1GetAttributeValue)(JNIEnv *env, jobject self, jlong h, jlong obj, jlongArray types)
{
    SELF;
    if (f == NULL) return NULL;
    CK_ULONG n = types != NULL ? (CK_ULONG) (*env)->GetArrayLength(env, types) : 0;
    CK_ATTRIBUTE_PTR t = calloc(n + 1, sizeof(CK_ATTRIBUTE));
    for (CK_ULONG i = 0; i < n; i++) {
        jlong v;
        (*env)->GetLongArrayRegion(env, types, (jsize) i, 1, &v);
        t[i].type = (CK_ATTRIBUTE_TYPE) v;
    }
    CK_RV rv = f->C_GetAttributeValue((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) obj, t, n);
    if (rv == CKR_OK) {
        for (CK_ULONG i = 0; i < n; i++)
            t[i].pValue = malloc(t[i].ulValueLen + 1);
        rv = f->C_GetAttributeValue((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) obj, t, n);
    }
    if (rv != CKR_OK) {
        freeTemplate(t, n);
        throwCkr(env, rv);
        return NULL;
    }
    jobjectArray r = (*env)->NewObjectArray(env, (jsize) n, (*env)->FindClass(env, "com/lordara/pkcs/pkcs11/data/CK_ATTRIBUTE"), NULL);
    for (CK_ULONG i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, r, (jsize) i, newAttribute(env, &t[i]));
    freeTemplate(t, n);
    return r;
}

JNI(void, C_1SetAttributeValue)(JNIEnv *env, jobject self, jlong h, jlong obj, jobjectArray tmpl)
{
    SELF;
    if (f == NULL) return;
    CK_ULONG n;
    CK_ATTRIBUTE_PTR t = toTemplate(env, tmpl, &n);
    if (t == NULL) return;
    CK_RV rv = f->C_SetAttributeValue((CK_SESSION_HANDLE) h, (CK_OBJECT_HANDLE) obj, t, n);
    freeTemplate(t, n);
    CHECK(env, rv, );
}

JNI(void, C_1FindObjectsInit)(JNIEnv *env, jobject self, jlong h, jobjectArray tmpl)
{
    SELF;
    if (f == NULL) return;
    CK_ULONG n;
    CK_ATTRIBUTE_PTR t = toTemplate(env, tmpl, &n);
    if (t == NULL) return;
    CK_RV rv = f->C_FindObjectsInit((CK_SESSION_HANDLE) h, t, n);
    freeTemplate(t, n);
    CHECK(env, rv, );
}

JNI(jlongArray, C_1FindObjects)(JNIEnv *env, jobject self, jlong h, jlong max)
{
    SELF;
    if (f == NULL) return NULL;
    CK_OBJECT_HANDLE *o = calloc((size_t) max + 1, sizeof(CK_OBJECT_HANDLE));
    CK_ULONG n = 0;
    CK_RV rv = f->C_FindObjects((CK_SESSION_HANDLE) h, o, (CK_ULONG) max, &n);
    if (rv != CKR_OK) { free(o); throwCkr(env, rv); return NULL; }
    jlongArray r = (*env)->NewLongArray(env, (jsize) n);
    for (CK_ULONG i = 0; i < n; i++) {
        jlong v = (jlong) o[i];
        (*env)->SetLongArrayRegion(env, r, (jsize) i, 1, &v);
    }
    free(o);
    return r;
}

JNI(void, C_1FindObjectsFinal)(JNIEnv *env, jobject self, jlong h)
{
    SELF;
    if (f == NULL) return;
    CHECK(env, f->C_FindObjectsFinal((CK_SESSION_HANDLE) h), );
}

/* ---------------------------------------------------------------- operations */

typedef CK_RV (*InitFn)(CK_SESSION_HANDLE, CK_MECHANISM_PTR, CK_OBJECT_HANDLE);
typedef CK_RV (*OneFn)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG, CK_BYTE_PTR, CK_ULONG_PTR);
typedef CK_RV (*FinalFn)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG_PTR);
typedef CK_RV (*UpdateFn)(CK_SESSION_HANDLE, CK_BYTE_PTR, CK_ULONG);

static void doInit(JNIEnv *env, InitFn fn, jlong h, jobject jm, jlong key)
{
    CK_MECHANISM m;
    if (!toMechanism(env, jm, &m)) return;
    CK_RV rv = fn((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) key);
    free(m.pParameter);
    CHECK(env, rv, );
}

/* One-part or update step returning a new array: asks the length first, then the data. */
static jbyteArray doOne(JNIEnv *env, OneFn fn, jlong h, jbyteArray in, jint off, jint len)
{
    CK_BYTE_PTR b = region(env, in, off, len);
    if (b == NULL) return NULL;
    CK_ULONG outLen = 0;
    CK_RV rv = fn((CK_SESSION_HANDLE) h, b, (CK_ULONG) len, NULL, &outLen);
    CK_BYTE_PTR out = NULL;
    if (rv == CKR_OK) {
        out = malloc(outLen + 1);
        rv = fn((CK_SESSION_HANDLE) h, b, (CK_ULONG) len, out, &outLen);
    }
    free(b);
    if (rv != CKR_OK) { free(out); throwCkr(env, rv); return NULL; }
    jbyteArray r = toBytes(env, out, outLen);
    free(out);
    return r;
}

/* One-part or update step writing into out[outOff..]; returns the byte count. */
static jlong doOneInto(JNIEnv *env, OneFn fn, jlong h, jbyteArray in, jint off, jint len, jbyteArray out, jint outOff)
{
    CK_BYTE_PTR b = region(env, in, off, len);
    if (b == NULL) return 0;
    jsize cap = out != NULL ? (*env)->GetArrayLength(env, out) - outOff : -1;
    if (cap < 0) { free(b); throwCkr(env, CKR_ARGUMENTS_BAD); return 0; }
    CK_ULONG outLen = (CK_ULONG) cap;
    CK_BYTE_PTR o = malloc(cap + 1);
    CK_RV rv = fn((CK_SESSION_HANDLE) h, b, (CK_ULONG) len, o, &outLen);
    free(b);
    if (rv != CKR_OK) { free(o); throwCkr(env, rv); return 0; }
    (*env)->SetByteArrayRegion(env, out, outOff, (jsize) outLen, (jbyte *) o);
    free(o);
    return (jlong) outLen;
}

static jbyteArray doFinal(JNIEnv *env, FinalFn fn, jlong h)
{
    CK_ULONG outLen = 0;
    CK_RV rv = fn((CK_SESSION_HANDLE) h, NULL, &outLen);
    CK_BYTE_PTR out = NULL;
    if (rv == CKR_OK) {
        out = malloc(outLen + 1);
        rv = fn((CK_SESSION_HANDLE) h, out, &outLen);
    }
    if (rv != CKR_OK) { free(out); throwCkr(env, rv); return NULL; }
    jbyteArray r = toBytes(env, out, outLen);
    free(out);
    return r;
}

static jlong doFinalInto(JNIEnv *env, FinalFn fn, jlong h, jbyteArray out, jint outOff)
{
    jsize cap = out != NULL ? (*env)->GetArrayLength(env, out) - outOff : -1;
    if (cap < 0) { throwCkr(env, CKR_ARGUMENTS_BAD); return 0; }
    CK_ULONG outLen = (CK_ULONG) cap;
    CK_BYTE_PTR o = malloc(cap + 1);
    CK_RV rv = fn((CK_SESSION_HANDLE) h, o, &outLen);
    if (rv != CKR_OK) { free(o); throwCkr(env, rv); return 0; }
    (*env)->SetByteArrayRegion(env, out, outOff, (jsize) outLen, (jbyte *) o);
    free(o);
    return (jlong) outLen;
}

static void doUpdate(JNIEnv *env, UpdateFn fn, jlong h, jbyteArray in, jint off, jint len)
{
    CK_BYTE_PTR b = region(env, in, off, len);
    if (b == NULL) return;
    CK_RV rv = fn((CK_SESSION_HANDLE) h, b, (CK_ULONG) len);
    free(b);
    CHECK(env, rv, );
}

/* encrypt */
JNI(void, C_1EncryptInit)(JNIEnv *env, jobject self, jlong h, jobject m, jlong key)
{ SELF; if (f != NULL) doInit(env, f->C_EncryptInit, h, m, key); }
JNI(jbyteArray, C_1Encrypt__J_3BII)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; return f != NULL ? doOne(env, f->C_Encrypt, h, in, off, len) : NULL; }
JNI(jlong, C_1Encrypt__J_3BII_3BI)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len, jbyteArray out, jint oo)
{ SELF; return f != NULL ? doOneInto(env, f->C_Encrypt, h, in, off, len, out, oo) : 0; }
JNI(jbyteArray, C_1EncryptUpdate__J_3BII)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; return f != NULL ? doOne(env, f->C_EncryptUpdate, h, in, off, len) : NULL; }
JNI(jlong, C_1EncryptUpdate__J_3BII_3BI)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len, jbyteArray out, jint oo)
{ SELF; return f != NULL ? doOneInto(env, f->C_EncryptUpdate, h, in, off, len, out, oo) : 0; }
JNI(jbyteArray, C_1EncryptFinal__J)(JNIEnv *env, jobject self, jlong h)
{ SELF; return f != NULL ? doFinal(env, f->C_EncryptFinal, h) : NULL; }
JNI(jlong, C_1EncryptFinal__J_3BI)(JNIEnv *env, jobject self, jlong h, jbyteArray out, jint oo)
{ SELF; return f != NULL ? doFinalInto(env, f->C_EncryptFinal, h, out, oo) : 0; }

/* decrypt */
JNI(void, C_1DecryptInit)(JNIEnv *env, jobject self, jlong h, jobject m, jlong key)
{ SELF; if (f != NULL) doInit(env, f->C_DecryptInit, h, m, key); }
JNI(jbyteArray, C_1Decrypt__J_3BII)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; return f != NULL ? doOne(env, f->C_Decrypt, h, in, off, len) : NULL; }
JNI(jlong, C_1Decrypt__J_3BII_3BI)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len, jbyteArray out, jint oo)
{ SELF; return f != NULL ? doOneInto(env, f->C_Decrypt, h, in, off, len, out, oo) : 0; }
JNI(jbyteArray, C_1DecryptUpdate__J_3BII)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; return f != NULL ? doOne(env, f->C_DecryptUpdate, h, in, off, len) : NULL; }
JNI(jlong, C_1DecryptUpdate__J_3BII_3BI)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len, jbyteArray out, jint oo)
{ SELF; return f != NULL ? doOneInto(env, f->C_DecryptUpdate, h, in, off, len, out, oo) : 0; }
JNI(jbyteArray, C_1DecryptFinal__J)(JNIEnv *env, jobject self, jlong h)
{ SELF; return f != NULL ? doFinal(env, f->C_DecryptFinal, h) : NULL; }
JNI(jlong, C_1DecryptFinal__J_3BI)(JNIEnv *env, jobject self, jlong h, jbyteArray out, jint oo)
{ SELF; return f != NULL ? doFinalInto(env, f->C_DecryptFinal, h, out, oo) : 0; }

/* digest */
JNI(void, C_1DigestInit)(JNIEnv *env, jobject self, jlong h, jobject jm)
{
    SELF;
    if (f == NULL) return;
    CK_MECHANISM m;
    if (!toMechanism(env, jm, &m)) return;
    CK_RV rv = f->C_DigestInit((CK_SESSION_HANDLE) h, &m);
    free(m.pParameter);
    CHECK(env, rv, );
}
JNI(jbyteArray, C_1Digest)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; return f != NULL ? doOne(env, f->C_Digest, h, in, off, len) : NULL; }
JNI(void, C_1DigestUpdate)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; if (f != NULL) doUpdate(env, f->C_DigestUpdate, h, in, off, len); }
JNI(jbyteArray, C_1DigestFinal)(JNIEnv *env, jobject self, jlong h)
{ SELF; return f != NULL ? doFinal(env, f->C_DigestFinal, h) : NULL; }

/* sign */
JNI(void, C_1SignInit)(JNIEnv *env, jobject self, jlong h, jobject m, jlong key)
{ SELF; if (f != NULL) doInit(env, f->C_SignInit, h, m, key); }
JNI(jbyteArray, C_1Sign)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; return f != NULL ? doOne(env, f->C_Sign, h, in, off, len) : NULL; }
JNI(void, C_1SignUpdate)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; if (f != NULL) doUpdate(env, f->C_SignUpdate, h, in, off, len); }
JNI(jbyteArray, C_1SignFinal)(JNIEnv *env, jobject self, jlong h)
{ SELF; return f != NULL ? doFinal(env, f->C_SignFinal, h) : NULL; }

/* verify: a signature that does not match gives false */
JNI(void, C_1VerifyInit)(JNIEnv *env, jobject self, jlong h, jobject m, jlong key)
{ SELF; if (f != NULL) doInit(env, f->C_VerifyInit, h, m, key); }
JNI(void, C_1VerifyUpdate)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len)
{ SELF; if (f != NULL) doUpdate(env, f->C_VerifyUpdate, h, in, off, len); }

JNI(jboolean, C_1Verify)(JNIEnv *env, jobject self, jlong h, jbyteArray in, jint off, jint len, jbyteArray sig, jint so, jint sl)
{
    SELF;
    if (f == NULL) return JNI_FALSE;
    CK_BYTE_PTR b = region(env, in, off, len);
    if (b == NULL) return JNI_FALSE;
    CK_BYTE_PTR s = region(env, sig, so, sl);
    if (s == NULL) { free(b); return JNI_FALSE; }
    CK_RV rv = f->C_Verify((CK_SESSION_HANDLE) h, b, (CK_ULONG) len, s, (CK_ULONG) sl);
    free(b);
    free(s);
    if (rv == CKR_SIGNATURE_INVALID || rv == CKR_SIGNATURE_LEN_RANGE) return JNI_FALSE;
    CHECK(env, rv, JNI_FALSE);
    return JNI_TRUE;
}

JNI(jboolean, C_1VerifyFinal)(JNIEnv *env, jobject self, jlong h, jbyteArray sig, jint so, jint sl)
{
    SELF;
    if (f == NULL) return JNI_FALSE;
    CK_BYTE_PTR s = region(env, sig, so, sl);
    if (s == NULL) return JNI_FALSE;
    CK_RV rv = f->C_VerifyFinal((CK_SESSION_HANDLE) h, s, (CK_ULONG) sl);
    free(s);
    if (rv == CKR_SIGNATURE_INVALID || rv == CKR_SIGNATURE_LEN_RANGE) return JNI_FALSE;
    CHECK(env, rv, JNI_FALSE);
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- keys and random */

JNI(jlong, C_1GenerateKey)(JNIEnv *env, jobject self, jlong h, jobject jm, jobjectArray tmpl)
{
    SELF;
    if (f == NULL) return 0;
    CK_MECHANISM m;
    if (!toMechanism(env, jm, &m)) return 0;
    CK_ULONG n;
    CK_ATTRIBUTE_PTR t = toTemplate(env, tmpl, &n);
    if (t == NULL) { free(m.pParameter); return 0; }
    CK_OBJECT_HANDLE k = 0;
    CK_RV rv = f->C_GenerateKey((CK_SESSION_HANDLE) h, &m, t, n, &k);
    free(m.pParameter);
    freeTemplate(t, n);
    CHECK(env, rv, 0);
    return (jlong) k;
}

JNI(jlongArray, C_1GenerateKeyPair)(JNIEnv *env, jobject self, jlong h, jobject jm, jobjectArray pubT, jobjectArray privT)
{
    SELF;
    if (f == NULL) return NULL;
    CK_MECHANISM m;
    if (!toMechanism(env, jm, &m)) return NULL;
    CK_ULONG np, nv;
    CK_ATTRIBUTE_PTR tp = toTemplate(env, pubT, &np);
    if (tp == NULL) { free(m.pParameter); return NULL; }
    CK_ATTRIBUTE_PTR tv = toTemplate(env, privT, &nv);
    if (tv == NULL) { free(m.pParameter); freeTemplate(tp, np); return NULL; }
    CK_OBJECT_HANDLE pub = 0, priv = 0;
    CK_RV rv = f->C_GenerateKeyPair((CK_SESSION_HANDLE) h, &m, tp, np, tv, nv, &pub, &priv);
    free(m.pParameter);
    freeTemplate(tp, np);
    freeTemplate(tv, nv);
    CHECK(env, rv, NULL);
    jlong v[2] = { (jlong) pub, (jlong) priv };
    jlongArray r = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, r, 0, 2, v);
    return r;
}

JNI(jbyteArray, C_1WrapKey)(JNIEnv *env, jobject self, jlong h, jobject jm, jlong wrapping, jlong key)
{
    SELF;
    if (f == NULL) return NULL;
    CK_MECHANISM m;
    if (!toMechanism(env, jm, &m)) return NULL;
    CK_ULONG len = 0;
    CK_RV rv = f->C_WrapKey((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) wrapping, (CK_OBJECT_HANDLE) key, NULL, &len);
    CK_BYTE_PTR out = NULL;
    if (rv == CKR_OK) {
        out = malloc(len + 1);
        rv = f->C_WrapKey((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) wrapping, (CK_OBJECT_HANDLE) key, out, &len);
    }
    free(m.pParameter);
    if (rv != CKR_OK) { free(out); throwCkr(env, rv); return NULL; }
    jbyteArray r = toBytes(env, out, len);
    free(out);
    return r;
}

JNI(jlong, C_1UnwrapKey)(JNIEnv *env, jobject self, jlong h, jobject jm, jlong unwrapping, jbyteArray wrapped, jint off, jint len, jobjectArray tmpl)
{
    SELF;
    if (f == NULL) return 0;
    CK_MECHANISM m;
    if (!toMechanism(env, jm, &m)) return 0;
    CK_BYTE_PTR w = region(env, wrapped, off, len);
    if (w == NULL) { free(m.pParameter); return 0; }
    CK_ULONG n;
    CK_ATTRIBUTE_PTR t = toTemplate(env, tmpl, &n);
    if (t == NULL) { free(m.pParameter); free(w); return 0; }
    CK_OBJECT_HANDLE k = 0;
    CK_RV rv = f->C_UnwrapKey((CK_SESSION_HANDLE) h, &m, (CK_OBJECT_HANDLE) unwrapping, w, (CK_ULONG) len, t, n, &k);
    free(m.pParameter);
    free(w);
    freeTemplate(t, n);
    CHECK(env, rv, 0);
    return (jlong) k;
}

JNI(void, C_1SeedRandom)(JNIEnv *env, jobject self, jlong h, jbyteArray seed)
{
    SELF;
    if (f == NULL) return;
    jsize len = seed != NULL ? (*env)->GetArrayLength(env, seed) : 0;
    CK_BYTE_PTR s = region(env, seed, 0, len);
    if (s == NULL) return;
    CK_RV rv = f->C_SeedRandom((CK_SESSION_HANDLE) h, s, (CK_ULONG) len);
    free(s);
    CHECK(env, rv, );
}

JNI(void, C_1GenerateRandom)(JNIEnv *env, jobject self, jlong h, jbyteArray out)
{
    SELF;
    if (f == NULL) return;
    jsize len = out != NULL ? (*env)->GetArrayLength(env, out) : 0;
    CK_BYTE_PTR b = malloc(len + 1);
    CK_RV rv = f->C_GenerateRandom((CK_SESSION_HANDLE) h, b, (CK_ULONG) len);
    if (rv == CKR_OK)
        (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) b);
    free(b);
    CHECK(env, rv, );
}
