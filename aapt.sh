#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the aars that copy-dependencies left in target/aars,
# puts their classes on the classpaths and has Debian's aapt make R and target/resources.ap_.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
for kind in main test; do
    classes=$t/classes; [ $kind = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in $t/aars/$kind/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        [ $kind = test ] && continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    done
done
gen=$t/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F $t/resources.ap_ \
    --extra-packages "$extra"
# aapt writes a long javadoc table into each R.java; without it the compile is much faster.
find "$gen" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +
