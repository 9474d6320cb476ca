#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource table.
# $1: the build directory (default target).
set -e
T=${1:-target}; cd $T/aar
S=""; P=""
for f in *.aar; do d=${f%.aar}; rm -rf $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d ../classes -x 'META-INF/*'
  [ -d $d/res ] && S="$S -S $T/aar/$d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
cd - >/dev/null
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages com.prisavan$P
