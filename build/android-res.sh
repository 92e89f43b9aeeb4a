#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aar. Unpacks each, puts its
# classes.jar on the class paths (target/classes; Robolectric's own androidx.test AARs go to
# target/test-libs, which surefire adds), then compiles src/main/res with every AAR's res through Debian's aapt:
# R.java for the app and every library package, the resource package target/resources.ap_, and
# the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
mkdir -p "$t/classes" "$t/test-libs" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for file in $(find "$t/aar" -name '*.aar' | sort); do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    case $aar in
        "$t"/aar/androidx/test/*) out=$t/test-libs ;;
        *) out=$t/classes ;;
    esac
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=in.co.rentaria
PROPS
