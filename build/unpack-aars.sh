#!/usr/bin/env bash
# Unpacks each AAR that libs/ copied: classes.jar into the module's classes (so the module's jar
# carries them) and res/ into aar-res/<artifactId>/res for aapt.
set -euo pipefail
shopt -s nullglob
target=$1
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=$(mktemp -d)
  unzip -q -o "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$target/classes" -x 'META-INF/*' || true
  if [ -d "$tmp/libs" ]; then
    for jar in "$tmp"/libs/*.jar; do unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || true; done
  fi
  rm -rf "$target/aar-res/$name"
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mkdir -p "$target/aar-res/$name"
    cp -r "$tmp/res" "$target/aar-res/$name/res"
    # the package whose R these resources go in, for aapt's --extra-packages
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 > "$target/aar-res/$name/package"
  fi
  rm -rf "$tmp"
done
