#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run once in generate-sources:
# unpacks the aar and apklib dependencies, runs Debian's aapt over the app's and the apklib's
# resources (R classes and the resource package Robolectric loads), and writes Robolectric's
# test_config.properties. Usage: android.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
deps=$target/android-deps
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/apklib"

unpack_aar() { # aar file, classes folder
    local tmp
    tmp=$(mktemp -d)
    unzip -q -o "$1" classes.jar -d "$tmp"
    unzip -q -o "$tmp/classes.jar" -d "$2"
    rm -rf "$tmp"
}

for aar in "$deps"/main/*.aar; do
    unpack_aar "$aar" "$target/classes"
done
# test-scope aars (androidx.test:monitor for Robolectric) go to the test classes only
for aar in "$deps"/all/*.aar; do
    [ -e "$deps/main/$(basename "$aar")" ] || unpack_aar "$aar" "$target/test-classes"
done

res_args=()
packages=()
for apklib in "$deps"/main/*.apklib; do
    dir=$target/apklib/$(basename "$apklib" .apklib)
    rm -rf "$dir"
    unzip -q -o "$apklib" -d "$dir"
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alvetra.yellowbook
PROPS
