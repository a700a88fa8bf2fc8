#!/bin/bash
# Unpacks every AAR that Maven copied to target/aar-files, puts its classes on the class path
# (target/classes) and links the app's resources with the AARs' through Debian's aapt.
set -e
T=target
rm -rf $T/aars $T/res-patched $T/res-extra $T/generated-sources/r $T/aapt
mkdir -p $T/aars $T/res-patched $T/res-extra/raw $T/generated-sources/r $T/aapt $T/classes
extra=()
res=()
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aars/$name
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 rejects some newer syntax: patch a copy.
        cp -r "$d/res" $T/res-patched/$name
        find $T/res-patched/$name -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
        find $T/res-patched/$name -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res+=(-S $T/res-patched/$name)
    fi
done
cp /usr/share/opencv4/lbpcascades/lbpcascade_frontalface.xml /usr/share/opencv4/haarcascades/haarcascade_eye.xml $T/res-extra/raw/
pkgs=$(printf '%s\n' "${extra[@]}" | grep -v '^com.belredor.zuimei$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/res-extra "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J $T/generated-sources/r -F $T/aapt/resources.ap_
