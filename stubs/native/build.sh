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
