#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt from src/main/res and the unpacked AARs' res,
# and puts each AAR's classes.jar into target/classes (so they are on the compile and test class paths).
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"

  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] || continue
    stamp=$T/classes/.unpacked-$(basename "$d")-$(basename "$j")
    [ -f "$stamp" ] || { unzip -qo "$j" -x 'META-INF/*' -d $T/classes; touch "$stamp"; }
  done
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  case "$p" in me.dm7.*) ;; *) [ -n "$p" ] && [ -d "${d}res" ] && pkgs+=("$p") ;; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
