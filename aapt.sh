#!/bin/bash
# Unpacks the AARs, links res/ with their resources, writes the R classes and the resource table that Robolectric reads.
set -e
t=$1; cd "$(dirname "$0")"
s=(); p=()
for a in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  out="$t/classes"; [[ $a == "$t"/test-aars/* ]] && out="$t/test-classes"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
  [[ $a == "$t"/test-aars/* ]] && continue
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  s+=(-S "$d/res"); p+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${s[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${p[*]}")" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
