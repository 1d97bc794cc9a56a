#!/usr/bin/env bash
# Does for this Maven build what the Android Gradle plugin would: protoc for src/main/proto, the
# AARs' classes onto the class path, and aapt for R (the app's and each AAR's package) and the
# packed resources that Robolectric reads (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
aars=$target/aars
classes=$target/aar-classes
framework=/usr/share/android-framework-res/framework-res.apk

chmod +x "$target/protoc/protoc.exe"
mkdir -p "$target/generated-sources/proto"
"$target/protoc/protoc.exe" -I src/main/proto --java_out=lite:"$target/generated-sources/proto" src/main/proto/*.proto

resdirs=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        # Debian's aapt is aapt1 with Android 10's framework: ids only in their item form, and
        # no attributes newer than the framework (lStar, API 31)
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"/d' -e '/<item name="android:lStar"/d' {} +
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
cp -r "$classes/." "$target/classes/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml "${resdirs[@]}" -I "$framework" -F "$target/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.minevio.cosmosaccess\n' \
    "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
