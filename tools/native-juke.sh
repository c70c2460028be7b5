#!/bin/bash
# Builds the stand-in for the native Juke library (libplayfijuke.so) from stubs/native/playfijuke.c:
# each JNI function hands its call to the Java stand-in com.solrovia.playfi.sdk.juke.JukeStandIn.
# usage: tools/native-juke.sh BUILD_DIR   (the library goes to BUILD_DIR/native)
set -e
out="$1/native"
src="$(dirname "$0")/../stubs/native/playfijuke.c"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
if [ ! -f "$out/libplayfijuke.so" ] || [ "$src" -nt "$out/libplayfijuke.so" ]; then
	gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$out/libplayfijuke.so" "$src"
fi
