#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes, res, manifests), runs Debian's aapt for
# R.java of the app and of every library and for the resources apk, and writes the test config that
# Robolectric's binary resource mode reads. Argument: the framework-res.apk that aapt links against.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" src/main/assets
res=()
pkgs=()
for a in "$t"/aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar/$n
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
        rm -rf "$d"
        unzip -q -o "$a" -d "$d"
        case $n in
            androidx.test.*) c=$t/test-classes ;;
            *) c=$t/classes ;;
        esac
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$c"
    fi
    case $n in androidx.test.*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$1" --custom-package com.dralelin.fastslow.motion.speedvideo \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.dralelin.fastslow.motion.speedvideo
PROPS
