#!/bin/bash
# Run by Maven at generate-sources: unpacks the classes of the AndroidX and other AAR archives
# (main ones into target/classes, test ones into target/test-classes), makes R for every package
# the code takes R from, and ui.widget.res.R2 from it, and the resource table target/resources.ap_
# with Debian's aapt, and tells Robolectric where the manifest and resources are.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=() PK=()
unpack() { # archive folder, classes folder
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    [ "$1" != "$T/aars" ] && [ -f "$T/aars/$(basename "$a")" ] && continue
    d="$1/$(basename "$a" .aar)"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
    [ -f "$d/classes.jar" ] && (cd "$2" && unzip -qo "$OLDPWD/$d/classes.jar" -x 'META-INF/*')
    if [ "$1" = "$T/aars" ] && [ -d "$d/res" ]; then
      RES+=(-S "$d/res"); PK+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes
# Every package the code imports R from, or uses R in without an import.
R_PACKAGES=(
  com.vivo.handoff
  com.vivo.handoff.setting
  com.vivo.core
  common.core.res
  com.vivo.systemlighteffect
  com.vivo.privacycompliance
  com.vivo.upgradelibrary
  com.vivo.springkit
  com.vivo.widget.hover
  com.vivo.pcsuite.pcconnect
  com.vivo.helpguide
  com.vivo.vivotitleview
  com.torviria.core
  com.torviria.widget.toolbar
  com.torviria.widget.components
  com.torviria.widget.responsive
  com.torviria.widget.recommend
  com.torviria.widget.guide
  com.torviria.widget.button
  com.torviria.widget.dialog
  com.torviria.widget.listitem
  com.torviria.widget.recyclerview
  com.torviria.widget.selection
  com.torviria.widget.tipscard
  com.torviria.widget.tipspopupwindow
  com.torviria.widget.vbadgedrawable
  com.torviria.widget.vclickdrawable
  androidx.preference
)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${R_PACKAGES[*]}:${PK[*]}")" -F $T/resources.ap_
mkdir -p $T/generated-sources/r/ui/widget/res
sed -e 's/^package com\.vivo\.connbase;/package ui.widget.res;/' -e 's/public final class R {/public final class R2 {/' \
  $T/generated-sources/r/com/vivo/connbase/R.java > $T/generated-sources/r/ui/widget/res/R2.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.vivo.connbase\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
