#!/bin/sh
# Maven puts no AAR on a class path: this unpacks each AAR that the build copied to target/aar
# (main) and target/aar-test (test), puts its classes into target/classes (test-only AARs into
# target/test-classes), and compiles every main AAR's res/ with the app's in one aapt run, which
# makes R for the app and each library package, and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-unpacked
mkdir -p $t/aar-unpacked $t/classes $t/test-classes $t/generated-sources/r
res=""
pkgs=""
for aar in $t/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    unzip -qo "$aar" -d "$dir"
    out=$t/test-classes
    if [ -f "$t/aar/$name.aar" ]; then
        out=$t/classes
        [ -d "$dir/res" ] && res="$res -S $dir/res"
        pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        rm -f "$out/META-INF/MANIFEST.MF"
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
