#!/usr/bin/env bash
# Builds the placeholder native library of stubs/native into TARGET/native.
# Lays TARGET/src: links to the sources that build-sources.txt lists (a folder or a file a line, relative to
# src/main/java; a line "-PATH" leaves that folder or file out) and to all of stubs/, the one source root
# of both compilers.
# Unpacks the AARs that Maven copied into TARGET/aars (their classes into one folder, TARGET/aar-classes)
# and runs Debian's aapt over the app's resources and theirs, writing R.java for every package into
# TARGET/generated-sources/r and the resource table into TARGET/resources.ap_.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# The app's own R packages: each package whose code imports an R class.
packages=(com.allatra com.allatra.activity com.allatra.baidupush com.allatra.commons com.allatra.database
  com.allatra.device com.allatra.facebook com.allatra.flurry com.allatra.flutterwrapper com.allatra.libqoocotalk
  com.allatra.libui com.allatra.lifecycle com.allatra.notifications com.allatra.ui com.allatra.ui.splash
  com.allatra.wechat com.telvolor.android.livesdk)

rm -rf "$target/src"
mkdir -p "$target/src"
excluded=$(sed -n 's/^-//p' "$root/build-sources.txt")
grep -v '^[-#]' "$root/build-sources.txt" | while read -r entry; do
  [ -n "$entry" ] || continue
  (cd "$root/src/main/java" && find "$entry" -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r file; do
    skip=
    for e in $excluded; do case "$file" in "$e"|"$e"/*) skip=1 ;; esac; done
    [ -n "$skip" ] && continue
    mkdir -p "$target/src/$(dirname "$file")"
    ln -sf "$root/src/main/java/$file" "$target/src/$file"
  done
done

# Stand-ins for outside code that no registry serves: all of stubs/ is built.
(cd "$root/stubs" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | while read -r file; do
  mkdir -p "$target/src/$(dirname "$file")"
  ln -sf "$root/stubs/$file" "$target/src/$file"
done

# The placeholder native library of the speech front end's stand-in, on the tests' library path.
mkdir -p "$target/native"
cc -shared -fPIC -o "$target/native/libtmfe30.so" "$root/stubs/native/tmfe30.c"

mkdir -p "$target/aar" "$target/aar-classes"
res_dirs=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$target/aar-classes" && jar xf "$jar")
    done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
  $([ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets") -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
