#!/bin/bash
# Unpacks the AARs Maven copied to target/aar/{main,test}, puts their classes on the
# class path (target/classes, target/test-classes), and compiles all resources with aapt 1.
set -euo pipefail
B=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
U=$B/aar-unpacked; GEN=$B/generated-sources/aapt; OUT=$B/aapt
rm -rf "$U" "$GEN" "$OUT"; mkdir -p "$U" "$GEN" "$OUT" "$B/classes" "$B/test-classes"
RES_ARGS=(-S src/main/res); PKGS=()
# Rewrites newer resource syntax that aapt 1 does not know into its older equivalent.
fix_res() {
  local r=$1
  find "$r" -mindepth 1 -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +   # API 30+ only: cannot link against the API 29 framework
  find "$r" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'   # forward @id refs
  find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;                  # <id/> -> <item type="id"/>
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*\bname="android:)}{$1$2}g;       # no format= on android: attrs
    s{(<attr\b[^>]*\bname="android:[^"]*")\s+format="[^"]*"}{$1}g;
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;   # API 31 attr unknown to aapt 1; keeps R field ColorStateListItem_android_lStar
    s{<dimen name="([^"]+)">([0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'   # 30% dimen
  if grep -rqs '<macro ' "$r"/values*; then                                    # inline <macro> values
    perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' "$r"/values*/*.xml > "$r/../macros.tsv"
    find "$r" -name '*.xml' -print0 | xargs -0 -r grep -lZ '@macro/' | xargs -0 -r perl -pi -e '
      BEGIN { open(M, "<", "'"$r/../macros.tsv"'"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
      s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1"}ge;'
    find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -ni -e 'print unless /^\s*<macro name=.*<\/macro>\s*$/'
  fi
}
for aar in "$B"/aar/main/*.aar; do
  n=$(basename "$aar" .aar); d=$U/$n
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$B/classes"; fi; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_res "$d/res"
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$B"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$U/test-$n
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$B/test-classes"; fi
done
cp src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml"   # aapt 1 cannot merge manifests
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" -I "$FW" "${RES_ARGS[@]}" \
  -A src/main/assets -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.apk"
