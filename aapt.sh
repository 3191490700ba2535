#!/bin/sh
# Run by Maven: puts the AARs' classes on the class paths, and links their resources with the
# app's by Debian's aapt, which writes R for the app and each library.
set -e
cd target
rm -rf res gen lstar && mkdir -p res gen lstar/res/values
S= P=
for a in aar/*.aar; do
  d=res/$(basename "$a" .aar) c=classes
  case $d in *monitor-*|*espresso-*) c=test-classes ;; esac
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $c; done
  [ -d "$d/res" ] || continue
  # aapt 10 knows API 29: drop newer folders, rewrite what it can't parse.
  rm -rf "$d"/res/*-v[3-9][0-9]
  find "$d/res" -name '*.xml' -exec sed -i -E -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
    -e 's/"@id\//"@+id\//g' -e 's/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g' {} +
  S="$S -S $d/res" P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# API 29 lacks android:attr/lStar, which androidx.core uses: a tiny "android" package has it.
echo '<manifest package="android"/>' > lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > lstar/res/values/l.xml
aapt package -f -x -M lstar/AndroidManifest.xml -S lstar/res -F lstar.apk
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -J gen -F resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk -I lstar.apk -S ../src/main/res $S --extra-packages "${P#:}" > aapt.log 2>&1 || { cat aapt.log; exit 1; }
