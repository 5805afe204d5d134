#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars, links their resources with the app's through
# Debian's aapt (writing R for the app and for each library package), and puts their classes on
# the class path: the app's in target/classes, androidx.test's (Robolectric's) in target/test-classes.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=()
pkgs=()
for f in $T/aars/*.aar; do
    n=$(basename "$f" .aar)
    d=$T/aar/$n
    unzip -qo "$f" -d "$d"
    case $n in
        monitor-*|espresso-idling-resource-*)
            unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
            continue;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name="x"/>
        find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # a library whose R is checked in under src/main/java keeps it
    [ -f "src/main/java/${pkg//.//}/R.java" ] || pkgs+=("$pkg")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    "${assets[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/res.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
