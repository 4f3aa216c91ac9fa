#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and links the app's resources with theirs in one aapt run: R for the app and
# for each library package, and the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res)
packages=
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  (cd $t/classes && jar xf "../../$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages=$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_
