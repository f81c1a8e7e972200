#!/bin/bash
# Android build steps that Maven has no plug-in for (see README, "Build"):
#  1. unpacks every AAR: classes into <build dir>/classes, resources patched so that Debian's aapt1 takes them;
#  2. runs aapt once: R classes for the app and every library package, and the binary resources
#     (resources.ap_) that Robolectric reads through test_config.properties.
# Arguments: <build dir>
set -euo pipefail
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
cd "$ROOT"

AARS="$B/aars"; mkdir -p "$AARS" "$B/classes"
RES_ARGS=(); PKGS=()
while IFS= read -r -d ':' aar || [ -n "$aar" ]; do
  [ -z "$aar" ] && continue
  name="$(basename "$aar" .aar)"; dir="$AARS/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$B/classes" || true; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
        s/<attr name="android:lStar"\s*\/>/<attr format="float" name="android_lStar"\/>/g;
        s/<dimen name="([^"]*)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;' {} +
      find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/="@id\//="@+id\//g' {} +
      # inline <macro> values (material 1.9) and drop the macros
      perl -0 -ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' $(find "$dir/res" -path '*/values*' -name '*.xml') > "$dir/macros.tsv" || true
      if [ -s "$dir/macros.tsv" ]; then
        find "$dir/res" -name '*.xml' -exec perl -0pi -e 'BEGIN { local $/ = "\n"; open F, "<", "'"$dir"'/macros.tsv"; while (<F>) { chomp; my ($k,$v)=split /\t/; $m{$k}=$v } } s/\@macro\/([A-Za-z0-9_.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge; s/\s*<macro name="[^"]+">[^<]*<\/macro>//g;' {} +
      fi
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done < "$B/aars.txt"

# aapt and the R classes only when the app's resources, manifest or libraries changed
STAMP="$(cat "$B/aars.txt" <(find src/main/res src/main/AndroidManifest.xml -type f -exec md5sum {} + | sort) | md5sum | cut -d' ' -f1)"
if [ "$(cat "$B/res.stamp" 2>/dev/null)" != "$STAMP" ] || [ ! -f "$B/classes/androidx/appcompat/R.class" ]; then
  rm -rf "$B/r-all" "$B/generated-sources/r"; mkdir -p "$B/r-all" "$B/generated-sources/r/com/talvotra/series/apiteste"
  EXTRA="$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'com.talvotra.series.apiteste' | paste -sd:)"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES_ARGS[@]}" \
    --extra-packages "$EXTRA" -J "$B/r-all" -F "$B/resources.ap_"
  mv "$B/r-all/com/talvotra/series/apiteste/R.java" "$B/generated-sources/r/com/talvotra/series/apiteste/"
  find "$B/r-all" -name R.java > "$B/r-all/list.txt"
  javac -nowarn -encoding UTF-8 -d "$B/classes" @"$B/r-all/list.txt"
  echo "$STAMP" > "$B/res.stamp"
fi

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.talvotra.series.apiteste
PROPS
