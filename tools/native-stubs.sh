#!/bin/bash
# Builds the stand-ins for the speaker SDK's native libraries (phcrypto, phssl, phxml2,
# phsslsocket): empty shared libraries, so that System.loadLibrary finds them. The socket layer
# itself is the Java stand-in stubs/com/solrovia/playfi/sdk/controller/SSLSocketJNI.java.
# usage: tools/native-stubs.sh BUILD_DIR   (libraries go to BUILD_DIR/native)
set -e
out="$1/native"
mkdir -p "$out"
src="$out/empty.c"
[ -f "$src" ] || echo 'int playfi_native_stand_in(void) { return 0; }' > "$src"
for lib in phcrypto phssl phxml2 phsslsocket; do
	if [ ! -f "$out/lib$lib.so" ]; then
		gcc -shared -fPIC -o "$out/lib$lib.so" "$src"
	fi
done
