#!/usr/bin/env bash
# Links the app's resources with those of the library AARs using Debian's aapt, writes R for the
# app and each library package, unpacks each AAR's classes onto the class path, and tells
# Robolectric where the linked resources are. Called by Maven with the build directory.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt and android-framework-res are needed (apt-get install aapt android-framework-res)" >&2; exit 1; }

for aar in "$target"/aars/*.aar; do
    [ -d "${aar%.aar}" ] || unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' 'assets/*' -d "${aar%.aar}" || true
done

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*/; do
    manifest="$aar/AndroidManifest.xml"
    [ -f "$manifest" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    # The old support libraries' resources clash with androidx's: their R classes are still written.
    if [ -d "$aar/res" ] && [[ $package != android.support.* ]]; then
        res_args+=(-S "$aar/res")
    fi
done

# The libraries' assets (fonts) and the app's are merged into one folder, the app's last.
rm -rf "$target/assets" && mkdir -p "$target/assets"
for assets in "$target"/aars/*/assets "$root/src/main/assets"; do
    if [ -d "$assets" ]; then cp -r "$assets"/. "$target/assets/"; fi
done

mkdir -p "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$target/assets" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$target/resources.ap_"

for aar in "$target"/aars/*.aar; do
    stamp="$target/classes/.$(basename "$aar")"
    if [ -f "${aar%.aar}/classes.jar" ] && [ ! -f "$stamp" ]; then
        unzip -q -o "${aar%.aar}/classes.jar" -d "$target/classes"
        touch "$stamp"
    fi
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.ixsalin.clinisys.comptesrendu
PROPS
