#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes, test AARs into target/test-classes) and links the app's resources
# with theirs through aapt into R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
out="$1"
aars=target/aar
work=target/aar-unpacked
rm -rf "$work" "$out"
mkdir -p "$work" "$out" target/classes target/test-classes
res_args=()
packages=()
for aar in $(find "$aars" -name '*.aar' | sort); do
    scope=$(basename "$(dirname "$aar")")
    dir="$work/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ "$scope" = test ] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$out" -F target/resources.ap_
