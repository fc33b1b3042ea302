# Unpacks the AARs in target/dependency and runs aapt.
set -euo pipefail
cd target
res=()
for aar in dependency/*/*.aar; do
  dir=aar/${aar#dependency/}
  dir=${dir%.aar}
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  out=classes
  case $aar in dependency/test/*) out=test-classes ;; esac
  if [ $out = classes ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --custom-package com.jiubang.darlingclock.theme.light \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat:android.support.mediacompat
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "$(realpath ../src/main/AndroidManifest.xml)" > test-classes/com/android/tools/test_config.properties
