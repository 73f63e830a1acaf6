#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes, Robolectric's test-only ones in target/test-classes) and links the
# app's resources with theirs through Debian's aapt into R.java and target/resources.ap_, with the
# assets stored uncompressed (-0 ""): Robolectric reads them from there, and RpmService copies
# megabytes of them at every start.
set -euo pipefail
framework=$1
cd target
rm -rf aar generated-sources/r && mkdir -p aar classes test-classes generated-sources/r
res=() packages=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    case "$d" in
        */androidx.test.*) out=test-classes ;;
        *) out=classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]  # 11: only META-INF
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages+=("$p")
done
packages+=(com.poly.polyrtcsdk)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -0 "" -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
