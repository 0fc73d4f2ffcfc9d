#!/usr/bin/env bash
# Build step run by exec-maven-plugin at generate-sources.
# 1. explodes the AARs that maven-dependency-plugin copied to target/aar/{main,test}
# 2. unzips their classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes,
#    so every later classpath (kotlinc, javac, surefire) sees them
# 3. runs aapt: R.java for the app package and every library package that has resources,
#    plus a binary resources apk for Robolectric.
# usage: aapt.sh <basedir> <build-directory> <app-package>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt  >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

explode() { # $1 = folder with *.aar, $2 = where their classes go
  local src=$1 classes=$2 stamp=$1/.exploded aar d j
  mkdir -p "$classes"
  if [ -f "$stamp" ] && [ -z "$(find "$src" -maxdepth 1 -name '*.aar' -newer "$stamp")" ] \
     && [ -n "$(ls -A "$classes" 2>/dev/null)" ]; then return; fi
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit 11 = nothing but META-INF in it (umbrella AARs such as support-v4)
      [ -e "$j" ] && { unzip -q -o "$j" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  done
  touch "$stamp"
}
explode "$OUT/aar/main" "$OUT/classes"
[ -d "$OUT/aar/test" ] && explode "$OUT/aar/test" "$OUT/test-classes"

GEN=$OUT/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
args=(package -f -m --auto-add-overlay
      -M "$BASE/src/main/AndroidManifest.xml"
      -I "$FRAMEWORK"
      -S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aar/main/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
[ -d "$BASE/src/main/assets" ] && args+=(-A "$BASE/src/main/assets")
args+=(--extra-packages "$extra" -J "$GEN" -F "$OUT/resources.ap_")
aapt "${args[@]}"
