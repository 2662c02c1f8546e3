#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars on the class path and links the resources:
# every classes.jar is unpacked into target/classes (the test-only AARs into target/test-classes),
# and Debian's aapt makes R for net.ESTV and each library package from the app's and the AARs' res/,
# packed into target/resources.ap_ for Robolectric.
# Usage: bash src/build/aars.sh <framework-res.apk>
# (unzip's exit code 11 only says that an AAR has no META-INF/ to leave out.)
set -euo pipefail
T=target
U=$T/aar
rm -rf "$U"
mkdir -p "$U" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
packages=()
for f in "$T"/aars/*.aar; do
    d=$U/$(basename "$f" .aar)
    # The native libraries (jni/) are left in the archive: nothing here loads them.
    unzip -qo "$f" classes.jar 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$d/res" ]; then
        # aapt v1 does not know <id name="x"/>.
        grep -rl '<id ' "$d/res" | xargs -r sed -i 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' || true
        res+=(-S "$d/res")
    fi
done
for f in "$T"/aars-test/*.aar; do
    [ -e "$T/aars/$(basename "$f")" ] && continue
    d=$U/test-$(basename "$f" .aar)
    unzip -qo "$f" classes.jar -d "$d"
    unzip -qo "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$1" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
