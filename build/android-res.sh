#!/bin/bash
# Android resources + AAR classes for a plain-Maven build (run from the module basedir,
# after maven-dependency-plugin copied the AARs to target/aar/main and target/aar/test).
#   - classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test AARs -> target/test-classes
#   - res/ of every AAR + src/main/res compiled by Debian's aapt (v1) against the API-29 framework-res.apk
#   - R.java for the app package and for each library package whose bytecode uses its R class
#   - target/resources.ap_ : binary resources for Robolectric (see test_config.properties)
set -euo pipefail
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
# Skip when nothing changed (keeps R.java untouched so the compiler plugin does not recompile all)
sig=$( { ls -l "$T"/aar/*/ | awk '{print $5, $9}'; find src/main/res src/main/AndroidManifest.xml "$0" -type f -printf '%p %s %T@\n' | sort; } | md5sum)
if [ -f "$T/aar-x/.sig" ] && [ "$(cat "$T/aar-x/.sig")" = "$sig" ] && [ -f "$T/resources.ap_" ] \
   && [ -d "$T/classes/androidx" ] && [ -d "$T/generated-sources/r" ]; then
  echo "android resources up to date"; exit 0
fi
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=(); pkgs=(); : > "$T/aar-x/r-refs.txt"
unpack() { # $1 = aar, $2 = dir to unpack to, $3 = class output dir
  unzip -q -o "$1" -d "$2"
  for j in "$2/classes.jar" "$2"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$3"
    unzip -p "$j" | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' >> "$T/aar-x/r-refs.txt" || true
  done
}
for aar in "$T"/aar/main/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unpack "$aar" "$d" "$T/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$T/aar-x/test-$(basename "$aar" .aar)" "$T/test-classes"
done

# aapt2-isms that aapt v1 rejects: <id name=".."/> short form; format= on android: attrs in styleables
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's/<id name="/<item type="id" name="/g' \
  -e 's/<attr format="[^"]*" name="android:\([^"]*\)"/<attr name="android:\1"/g'
# aapt v1 rejects forward references (@id/x before @+id/x): pre-declare every id used in library res
mkdir -p "$T/aar-x/_ids/res/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$T"/aar-x/*/res --include='*.xml' | sed 's/.*id\///' | sort -u \
    | sed 's/.*/    <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$T/aar-x/_ids/res/values/ids.xml"
res_args+=(-S "$T/aar-x/_ids/res")

# R classes only for library packages whose classes reference <package>/R$...
extra=$(sed 's#/R\$.*##; s#/#.#g' "$T/aar-x/r-refs.txt" | sort -u \
        | grep -Fx -f <(printf '%s\n' "${pkgs[@]}") | grep -vx 'threads.server' | paste -sd: - || true)

set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$T/resources.ap_"
echo "$sig" > "$T/aar-x/.sig"
