#!/usr/bin/env bash
# Android resources and AAR classes without the Android SDK; Maven runs this in generate-sources,
# after maven-dependency-plugin has copied the AARs to target/aar/main/*.aar and target/aar/test/*.aar.
set -euo pipefail
shopt -s nullglob
BASE=$(cd "$(dirname "$0")" && pwd)
T=${1:-$BASE/target}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}   # API 29, from Debian
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$T/generated-sources/aapt
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
unjar() { unzip -qo "$1" -d "$2"; }

rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
res=(-S "$BASE/src/main/res"); pkgs=()
for d in "$T"/aar/main/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do unjar "$j" "$T/classes"; done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then
    # aapt v1 rejects <id name="x"/> (lifecycle, savedstate): make it <item type="id" name="x"/>
    find "$d"res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d"res)
  fi
  # an R class for each library that has resources (its own or its dependencies')
  # except com.intuit.sdp: the project holds its own com/intuit/sdp/R.java
  p=$(pkg_of "$d"AndroidManifest.xml)
  if [ -s "$d"R.txt ] && [ "$p" != com.intuit.sdp ]; then pkgs+=("$p"); fi
done
for d in "$T"/aar/test/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do unjar "$j" "$T/test-classes"; done
done

assets=(); if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi
# the first -S wins over later ones (app over libraries); ids of public android:* resources are stable 29..35
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${res[@]}" "${assets[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$GEN" -F "$T/resources.ap_"

# Robolectric's build-system API: binary resources come from this file on the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg_of "$MANIFEST")
PROPS
