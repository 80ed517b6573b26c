#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs, put their classes on the class path,
# generate R and the resource apk with Debian's aapt, and tell Robolectric where they are.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
own=$(grep -o 'package="[^"]*"' "$manifest" | head -n 1 | cut -d'"' -f2)

mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"
res_dirs=(-S "$base/src/main/res")
packages=(com.evlera.cameraview.demo com.scan.scanner)
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt 10 rejects these two forms that newer AAR resources use
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} + 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$own" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_dirs[@]}" \
    -A "$base/src/main/assets" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$own
PROPS
