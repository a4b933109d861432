#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars/<scope>, puts their classes on the main or test class path, and makes the R classes
# and the resource apk (target/resources.ap_, read by Robolectric) with Debian's aapt.
set -euo pipefail
target=$1
framework_res=$2

res_args=()
for scope in compile test; do
  [ -d "$target/aars/$scope" ] || continue
  classes="$target/classes"
  [ "$scope" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    # androidx.core and androidx.coordinatorlayout redefine the support library's attributes.
    if [ "$scope" = compile ] && [ -d "$dir/res" ] && [[ "$name" != androidx.* ]]; then
      res_args+=(-S "$dir/res")
    fi
  done
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I "$framework_res" \
  --extra-packages com.melvabex.orderalert.library:android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.preference:android.support.v7.recyclerview:androidx.core:androidx.coordinatorlayout:com.google.android.gms.base:com.google.android.gms.common:com.google.zxing.client.android:com.nispok.snackbar \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
