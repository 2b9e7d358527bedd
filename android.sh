#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the support library's AARs (their classes into
# target/classes, the test AARs' into target/test-classes), makes R and the resource table with
# aapt, and writes Robolectric's test config.
set -eu
root=$(pwd)
t=$root/target
mkdir -p "$t/aars" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
unpack() { # list file, classes dir
    { tr ':' '\n' <"$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        d=$t/aars/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && (cd "$d" && jar xf "$aar")
            for j in "$d"/classes.jar "$d"/libs/*.jar; do
                [ -f "$j" ] && (cd "$2" && jar xf "$j")
            done
        fi
        echo "$d"
    done
}
for d in $(unpack "$t/aars-main.txt" "$t/classes"); do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
unpack "$t/aars-test.txt" "$t/test-classes" >/dev/null
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"
cat >"$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.galsator.batterylonglife.charge
EOF
