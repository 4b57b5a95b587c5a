#!/bin/sh
# Called by the pom with every AAR dependency: unpacks each one, puts its classes into
# target/classes, and runs aapt once to make R (for the app and every library with resources)
# and target/app.apk, the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/generated-sources/r
pkgs=""
res=""
for aar in "$@"; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 cannot read <id> or android:lStar, which the framework-res here lacks
    sed -i 's/<id /<item type="id" /;s/android:lStar"/android_lStar" format="float"/' "$dir"/res/values*/*.xml 2>/dev/null || true
    res="$res -S $dir/res"
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt p -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -J target/generated-sources/r --extra-packages "${pkgs#:}" -F target/app.apk
