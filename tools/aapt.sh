#!/usr/bin/env bash
# Unpacks the AAR dependencies and compiles the app's resources with Debian's aapt:
# R for jsn.viewcam and the libraries, and the resource package that Robolectric loads.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" "$target/aar"
res_args=()
while IFS= read -r aar; do
    rel="${aar#$target/aars/all/}"
    dir="$target/aar/$(echo "$rel" | tr '/' '_')"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    dest="$target/test-classes"
    [ -f "$target/aars/main/$rel" ] && dest="$target/classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$dest"
    done
    [ -f "$target/aars/main/$rel" ] && [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done < <(find "$target/aars/all" -name '*.aar' | sort)

aapt package -f -m -J "$target/generated-sources/aapt" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    --auto-add-overlay \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview:com.larswerkman.holocolorpicker:com.balysv.materialripple:uk.co.chrisjenx.calligraphy \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=jsn.viewcam
PROPS
