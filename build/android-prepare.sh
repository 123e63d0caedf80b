#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the classes of the AAR libraries on the
# class path and makes R.java and the resource package with Debian's aapt.
#   $1 = target directory; AARs are in $1/aar-main (app) and $1/aar-test (tests only)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/aapt"

unpack() { # $1 = aar file, $2 = where its classes go
  local name dir
  name=$(basename "$1" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/classes.jar" ] || [ "$1" -nt "$dir/classes.jar" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
  fi
  (cd "$2" && jar xf "$dir/classes.jar")
}

res_args=()
packages=()
for aar in "$target"/aar-main/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar-test/*.aar; do
  unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
