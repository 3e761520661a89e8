#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and has Debian's aapt make R and the
# resource package from src/main/res and the AARs' res/.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
RES=()
PKGS=com.ixroto
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS="$PKGS:$pkg"
  fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$PKGS" -F $T/resources.ap_
# The app keeps its own com.ixroto.activity.Manifest with the push permissions' names.
rm -f $T/generated-sources/r/com/ixroto/activity/Manifest.java $T/generated-sources/r/com/ixroto/Manifest.java
