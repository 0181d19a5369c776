#!/bin/bash
# Run by Maven (antrun, generate-sources) in target/: unpacks the AARs copied to aars/ onto the
# class paths and lets Debian's aapt make R and resources.ap_ for Robolectric.
set -e
base=$1; framework=$2
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes/com/android/tools
pkgs=; res=
for scope in compile test; do
    out=classes; [ $scope = test ] && out=test-classes
    for f in aars/$scope/*.aar; do
        [ -f "$f" ] || continue
        d=aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
        done
        if [ $scope = compile ] && [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then
            res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay --extra-packages ${pkgs#:} -M $base/src/main/AndroidManifest.xml \
    -S $base/src/main/res $res -A $base/src/main/assets -I $framework -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
