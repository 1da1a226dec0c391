#!/bin/sh
# Build step run by Maven (phase initialize): unpacks the classes of the AARs that Maven copied to
# target/aars, and makes R and target/resources.ap_ with Debian's aapt for Robolectric.
set -e
T=$(pwd)/target
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/manifest" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
resargs=""
pkgs=""
for kind in main test; do
  dest=$T/classes; [ "$kind" = test ] && dest=$T/test-classes
  for aar in "$T"/aars/$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # unzip exits 11 when a classes.jar holds nothing to extract
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$dest" || [ $? -eq 11 ]; }
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      # aapt (v1) reads neither <id name=.../> nor android:lStar (framework-res is API 29)
      find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      resargs="$resargs -S $d/res"
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      pkgs="$pkgs:$p"
    fi
  done
done
# Robolectric reads the app's manifest with the activity that compose ui-test-manifest declares.
sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
  src/main/AndroidManifest.xml > "$T/manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$T/manifest/AndroidManifest.xml" \
  -S src/main/res $resargs --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/manifest/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lorratec.gatherapp
PROPS
