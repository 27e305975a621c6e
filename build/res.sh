#!/bin/bash
# Unpacks the AARs (their classes into target/aar-classes), runs aapt over the app's and the AARs'
# resources to make R and the resource APK that Robolectric reads, and lists the Kotlin compile's
# sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar-classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res) pk=(com.qqk.doctor.huawei)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [[ -f $j ]]; then unzip -qo "$j" -d $t/aar-classes; fi
  done
  [[ -d $d/res ]] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [[ -n $p ]] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<E
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.jallevo.app.qqk
E
rm -rf $t/aar-classes/META-INF
find src/main/java stubs/lib $t/generated-sources/r -name '*.kt' -o -name '*.java' | sort > $t/main-sources.txt
