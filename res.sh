#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, puts their classes beside the app's, and
# runs aapt over the app's and the libraries' resources: R for every package, and the resource
# apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
rm -rf target/aar target/r
mkdir -p target/aar target/r target/classes
res="-S src/main/res"
packages=""
for f in target/aars/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "../../../$f")
    if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../../$d/classes.jar"); fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${packages#:}" -J target/r -F target/resources.ap_
