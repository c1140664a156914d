/*
 * Stand-in for libA3030, the native root check behind com.telsarix.a3030.a3030 (its only native
 * method: static int a3031(String)). It is not the vendor's library: it looks for the files a rooted
 * Android device has (an su binary in the usual places, a superuser app) and answers 1 when one is
 * there, 0 when none is. The String argument (the app's check key) is not verified: the stand-in
 * knows no key scheme.
 *
 * The device's file system root is "/" unless the Java system property a3030.sysroot names another
 * directory (tests use it to stand in for a rooted device).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static const char *ROOT_FILES[] = {
	"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
	"/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su",
	"/system/app/Superuser.apk", NULL
};

/* Reads System.getProperty("a3030.sysroot") into buf; "" when unset. */
static void sysroot(JNIEnv *env, char *buf, size_t len) {
	buf[0] = 0;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	if (sys == NULL)
		return;
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring key = (*env)->NewStringUTF(env, "a3030.sysroot");
	jstring val = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
	if (val != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, val, NULL);
		snprintf(buf, len, "%s", s);
		(*env)->ReleaseStringUTFChars(env, val, s);
	}
}

JNIEXPORT jint JNICALL Java_com_telsarix_a3030_a3030_a3031(JNIEnv *env, jclass cls, jstring key) {
	char root[512], path[1024];
	struct stat st;
	int i;
	(void) cls;
	(void) key;
	sysroot(env, root, sizeof root);
	for (i = 0; ROOT_FILES[i] != NULL; i++) {
		snprintf(path, sizeof path, "%s%s", root, ROOT_FILES[i]);
		if (stat(path, &st) == 0)
			return 1;
	}
	return 0;
}
