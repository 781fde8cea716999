#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aars: their classes go into
# target/classes, and the res of the support library and Play services are linked with
# src/main/res by Debian's aapt, which writes R for the app, the library and each AAR package, and
# the resource package that Robolectric reads through test_config.properties.
set -euo pipefail
framework_res="$1"
root="$(pwd)"
target="$root/target"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages="com.ixdator.android.plslibrary"
for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    case "$(basename "$aar")" in
        com.android.support.*|android.arch.*|com.google.android.gms.*)
            if [ -d "$dir/res" ]; then
                res_args+=(-S "$dir/res")
                package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
                packages="$packages:$package"
            fi
            ;;
    esac
done
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework_res" \
    -J "$target/generated-sources/r" \
    -F "$target/app.ap_" \
    --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.ixdator.android.jpegpng
PROPERTIES
