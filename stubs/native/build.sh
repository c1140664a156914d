#!/bin/sh
# Builds the C stand-ins for the native libraries the Java code loads, into stubs/native/lib
# (tests and runs add it with -Djava.library.path=stubs/native/lib):
#   liba3030.so   the root check behind com.telsarix.a3030.a3030 (a3030.c)
#   libnsafer.so  the keypad's crypto library behind com.melvivio.NSaferJNI (nsafer.c, over libcrypto)
# Needs gcc and the OpenSSL headers (Debian: gcc libssl-dev), installed here when missing.
set -e
cd "$(dirname "$0")"
if ! command -v gcc >/dev/null || [ ! -f /usr/include/openssl/evp.h ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq gcc libssl-dev >/dev/null
fi
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p lib
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o lib/libnsafer.so nsafer.c -lcrypto
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o lib/liba3030.so a3030.c
# libjpkcs11.so: the JNI glue behind com.lordara.pkcs.pkcs11.jni.PKCS11JNIImpl (jpkcs11.c), over a PKCS#11
# module opened with dlopen; here Debian's SoftHSM 2 (softhsm2) with the PKCS#11 header of libp11-kit-dev.
# The SoftHSM configuration lib/softhsm/softhsm2.conf keeps its tokens in lib/softhsm/tokens; two tokens are
# initialised (labels token1 and token2, user PIN 1234, SO PIN 5678) when none is there yet.
if [ ! -f /usr/lib/softhsm/libsofthsm2.so ] || [ ! -f /usr/include/p11-kit-1/p11-kit/pkcs11.h ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq softhsm2 libp11-kit-dev >/dev/null
fi
gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -I/usr/include/p11-kit-1 -o lib/libjpkcs11.so jpkcs11.c -ldl
mkdir -p lib/softhsm/tokens
printf 'directories.tokendir = %s\nobjectstore.backend = file\nlog.level = ERROR\nslots.removable = false\n' "$(pwd)/lib/softhsm/tokens" > lib/softhsm/softhsm2.conf
if [ -z "$(ls lib/softhsm/tokens)" ]; then
  for t in token1 token2; do
    SOFTHSM2_CONF=$(pwd)/lib/softhsm/softhsm2.conf softhsm2-util --init-token --free --label $t --pin 1234 --so-pin 5678 >/dev/null
  done
fi
