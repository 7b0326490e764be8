#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# res/ to aapt. aapt then makes R for the app and every library package, and the resource package
# that Robolectric loads (named in com/android/tools/test_config.properties).
set -e
root=$(pwd)
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt is Android 10's: it knows no <id> tag, and no framework attribute past API 29.
    sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
    rm -rf "$d"/res/*-v31 "$d"/res/*-v33
    sed -i '/<attr name="android:lStar"\/>/d' "$d"/res/values/*.xml
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_"
# core's ColorStateListInflaterCompat reads android:lStar, which API 29 lacks: it reads core's lStar.
sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \(.*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
  $(grep -rl ColorStateListItem_lStar "$t/generated-sources/r")
cat > "$t/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.apps.mbrkvpn
P
# The native openconnect and stoken libraries are not to be had: the run loads empty stand-ins
# (surefire's java.library.path), and the app's own engine (com.evrarel.core) does the work.
mkdir -p "$t/native"
for lib in openconnect stoken; do gcc -shared -fPIC -x c /dev/null -o "$t/native/lib$lib.so"; done
