#!/usr/bin/env bash
# Run by the pom at generate-sources, after the AARs are copied to target/aars (the app's) and
# target/test-aars (Robolectric's): unpacks them, puts their classes on the class path, and makes
# R for the app and for each library that has resources, the resource apk (with the test assets
# beside the app's), and the config that Robolectric reads.
set -euo pipefail
target=$1
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    (cd "$target/classes" && jar xf "$aar/classes.jar")
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then res+=(-S "$aar/res"); fi
    if [ -s "$aar/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in "$target"/test-aars/*.aar; do
    (cd "$target/test-classes" && jar xf "$file" classes.jar && jar xf classes.jar && rm classes.jar)
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -A src/test/assets \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=hk.org.quararia.android.HealthInternet
END
