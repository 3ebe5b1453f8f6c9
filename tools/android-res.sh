#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars (classes onto the class paths, res to aapt)
# and makes R and target/resources.ap_ with Debian's aapt. Called by the pom in generate-sources.
set -e
t=$1
framework=$2
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for scope in compile test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for f in "$t/aars/$scope"/*.aar; do
        [ -e "$f" ] || continue
        d=$t/aar/$(basename "$f" .aar)
        [ -d "$d" ] || unzip -q -o "$f" -d "$d"
        if [ -f "$d/classes.jar" ]; then
            unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
        fi
        if [ $scope = compile ]; then
            if [ -d "$d/res" ]; then
                res+=(-S "$d/res")
            fi
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
