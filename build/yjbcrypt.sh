#!/bin/bash
# Builds the stand-in native library YJBcrypt (stubs/native/yjbcrypt.c) into OUT_DIR/libYJBcrypt.so
# for this machine's architecture; the JVM finds it through -Djava.library.path=OUT_DIR.
set -e
out="${1:?usage: yjbcrypt.sh OUT_DIR}"
root="$(cd "$(dirname "$0")/.." && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")"
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libYJBcrypt.so" "$root/stubs/native/yjbcrypt.c"
