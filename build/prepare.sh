#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AAR libraries' classes on the class paths,
# makes R.java and the resource APK with Debian's aapt, builds the native store and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native

# 1. AAR classes: compile-scope ones into target/classes, test-only ones into target/test-classes.
unpack() { # $1 = aar file, $2 = classes folder
  local d=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 'module-info.class'
    done
  fi
  echo "$d"
}
: > $T/aar-dirs.txt
for a in $(tr ':' ' ' < $T/aar-compile.txt); do unpack "$a" $T/classes >> $T/aar-dirs.txt; done
for a in $(tr ':' ' ' < $T/aar-test.txt); do
  grep -qF "$a" $T/aar-compile.txt || unpack "$a" $T/test-classes > /dev/null
done

# 2. Library resources, with the three fixes aapt v1 needs, then one aapt run for all R classes.
res_args=() packages=()
while read -r d; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  if [ ! -d "$d/res-fixed" ]; then
    cp -r "$d/res" "$d/res-fixed"
    find "$d/res-fixed" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res-fixed" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  res_args+=(-S "$d/res-fixed")
  packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < $T/aar-dirs.txt
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_

# 3. The native key-value store behind com.torrilio.launcher.NativeMethods.
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -O2 -shared -fPIC -Wall -I"$JDK/include" -I"$JDK/include/linux" \
  -o $T/native/libulauncher.so src/main/c/ulauncher.c

# 4. Where Robolectric finds the manifest and the resources.
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.torrilio.launcher
PROPS
