#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (it puts none on a class path) and runs aapt:
# classes.jar and libs/*.jar of each AAR go into target/classes (test-only AARs into
# target/test-classes), their res and assets are merged after the app's own, and aapt writes R
# for the app and every library package plus the resource apk that Robolectric loads.
set -euo pipefail
target="$1"
framework="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
work="$target/aars"
rm -rf "$work" "$target/generated-sources/r" "$target/assets"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"

res_args=(-S "$base/src/main/res")
packages=()

unpack() { # aar, classes destination
    local aar="$1" dest="$2" dir
    dir="$work/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$dest" -x 'module-info.class' 'META-INF/versions/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$dir/assets" ] && cp -r -n "$dir/assets/." "$target/assets/"
    return 0
}

for list in runtime test; do
    dest="$target/classes"
    [ "$list" = test ] && dest="$target/test-classes"
    for aar in $(tr ':' ' ' < "$target/aar-$list.txt"); do
        unpack "$aar" "$dest"
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$target/assets" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
