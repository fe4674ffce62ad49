#!/bin/sh
# Run by Maven (generate-sources) in the project dir; $1 = ${java.home}.
# Unpacks the AARs' classes, compiles the resources with aapt into R classes and target/res.apk,
# and builds the engine stand-in (stubs/native/engine.c) under the engine's three library names.
set -e
T=target; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $T/generated-sources/r; mkdir -p $T/classes $T/native $T/lstar/res/values $T/generated-sources/r
S=; P=com.lanmenix.RSEngine:com.lanmenix.RSUtils:ru.pelraro.mrgservice.showcase
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  [ ! -d $d/res ] || S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  # an R class for each library with resources, unless the project ships that R.java itself
  [ ! -s $d/R.txt ] || [ -f src/main/java/$(echo $p | tr . /)/R.java ] || P="$P:$p"
done
# aapt 1 does not know the <id name=".."/> shorthand
sed -i 's/<id name=/<item type="id" name=/g' $A/*/res/values*/*.xml
# android:lStar (API 31) is missing from Debian's API 29 framework-res: declare it with its real id
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lstar/res/values/a.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
[ ! -d src/main/assets ] || S="$S -A src/main/assets"
aapt package -f -m -0 zip --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I $FW -I $T/lstar.apk \
  -J $T/generated-sources/r -F $T/res.apk --extra-packages $P 2>$T/aapt.log || { cat $T/aapt.log; exit 1; }
for n in RSEngineShared LanmenixGame fmod; do
  gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $T/native/lib$n.so stubs/native/engine.c
done
