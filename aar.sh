#!/bin/sh
# Run by exec-maven-plugin (generate-sources) after dependency:copy-dependencies has put
# every AAR (direct, transitive, test) into target/aar/.
set -eu
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES="" PKGS=""
for a in "$T"/aar/*.aar; do
  d=${a%.aar}/
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  # AAR classes.jar (+ libs/*.jar) go into target/classes => on javac/kotlinc/surefire class paths
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then (cd "$T/classes" && unzip -qo "$j"); fi
  done
  if [ -d "${d}res" ]; then
    RES="$RES -S ${d}res"
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    find "${d}res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
  fi
  # R classes only for libraries whose code references resources (non-empty R.txt)
  if [ -s "${d}R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)"
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=eldetor.gana.cgsong
PROPS
