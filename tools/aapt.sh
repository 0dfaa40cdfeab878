#!/usr/bin/env bash
# Unpacks the AARs copied to target/aar/{main,test}, runs aapt 1 on app + library res, writes Robolectric's test_config.
set -euo pipefail
t=target u=target/aar/x S=() P=()
rm -rf $u $t/generated-sources/r && mkdir -p $u $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$u/$(basename $a .aar) c=$t/classes && unzip -qo $a -d $d
  [[ $a == */test/* ]] && c=$t/test-classes
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $c
  [[ $a == */test/* || ! -d $d/res ]] && continue
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' {} +
  find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  S+=(-S $d/res) p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -f $d/classes.jar ] && unzip -p $d/classes.jar | grep -ac "${p//.//}/R\\$" >/dev/null && P+=($p)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${S[@]}" -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${P[*]}")" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.seldavo\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
