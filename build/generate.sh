#!/usr/bin/env bash
# Build step run by Maven (generate-sources): makes R and the resource apk with aapt, tells
# Robolectric where they are, unpacks androidx.test monitor's classes, and compiles the
# native library zoncrypto for this machine's processor.
set -euo pipefail
repo="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools" "$target/monitor" "$target/native"

aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zenlabex.android.bdd.contribution
PROPS

aar="$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
if [ -f "$aar" ] && [ ! -f "$target/monitor/classes.jar" ]; then
  (cd "$target/monitor" && jar xf "$aar" classes.jar)
fi

jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libzoncrypto.so" "$base/src/main/c/zoncrypto.c"
