#!/usr/bin/env bash
# Makes R.java for com.syvevel.im (and the packages whose R the code or the AARs name) and the
# resource apk that Robolectric reads, with Debian's aapt against Debian's framework-res.apk.
#   build/aapt.sh ROOT AAR_RES_DIR TARGET
set -euo pipefail
shopt -s nullglob
root=$1 aarres=$2 target=$3
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/empty-sourcepath" "$target/test-classes/com/android/tools"
res=(-S "$root/src/main/res")
[ -d "$root/src/main/assets" ] && res+=(-A "$root/src/main/assets")
extra=(com.bigkoo.pickerview com.bridevel.selector)
for d in "$aarres"/*/; do
  res+=(-S "$d/res")
  extra+=("$(cat "$d/package")")
done
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$gen" -F "$target/resources.ap_"
# Robolectric's binary resources mode reads the apk and the manifest through this file.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.syvevel.im
PROPS
