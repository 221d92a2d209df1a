#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-main and target/aar-test: their classes.jar
# goes on the classpath (target/classes, target/test-classes), their res is merged by aapt, which
# makes R for the app and for every library, and writes the resource table that Robolectric reads.
set -euo pipefail
t=target
gen=$t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools $gen
res=() pkgs=()
for aar in $t/aar-main/*.aar $t/aar-test/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    case "$aar" in */aar-main/*) dest=$t/classes ;; *) dest=$t/test-classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    [ "$dest" = $t/test-classes ] && continue
    if [ -d "$d/res" ]; then
        # aapt 1 reads neither <id name="x"/> nor android:lStar
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
            -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.lifecycle.runtime's R$id stands in src/main/java
    [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.runtime ] && pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.prirelor.buymiaccount
PROPS
