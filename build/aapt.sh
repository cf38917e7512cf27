#!/usr/bin/env bash
# Unpacks each AAR's classes and resources, then has aapt make R for the app, com.obbevel.common and every AAR
# package, and the resource APK that Robolectric reads.
set -e
t=$1; fw=$2
cd "$t/aar"
res=(); pkgs=(com.obbevel.common)
for a in *.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -d "$d/res" ] || continue
  # this aapt reads ids declared as <item type="id">, not as <id>, and its framework lacks android:lStar
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
  res+=(-S "$t/aar/$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
cd - >/dev/null
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$fw" -F "$t/resources.ap_"
