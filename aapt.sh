#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AAR libraries (their classes go to target/classes),
# then Debian's aapt makes R for the app and each library, and the resource apk Robolectric reads.
set -e
cd target/aar
res=() packages=()
for aar in *.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d ../classes
  [ -d "$dir/res" ] && res+=(-S "target/aar/$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
