#!/bin/sh
# Run by exec-maven-plugin in generate-sources, in the project basedir, after
# maven-dependency-plugin copied the AARs to target/aar (compile) and target/test-aar (test).
# 1. Unpacks each AAR and copies its classes.jar contents to target/classes (test AARs:
#    target/test-classes), where javac and surefire find them.
# 2. aapt: R.java for the app package and for each AAR package with resources
#    (--extra-packages, same ids), plus target/resources.ap_ for Robolectric.
set -e
B=$(pwd)
GEN=target/generated-sources/r
rm -rf "$GEN" target/aar-x && mkdir -p "$GEN" target/classes target/test-classes
LIBRES=""
PKGS=""
for aar in target/aar/*.aar target/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  d=target/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "$B/$aar")
  case "$aar" in
    target/test-aar/*) (cd target/test-classes && jar xf "$B/$d/classes.jar"); continue ;;
  esac
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "$B/$d/classes.jar")
  if [ -d "$d/res" ]; then
    LIBRES="$LIBRES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $LIBRES $ASSETS \
  ${PKGS:+--extra-packages "${PKGS#:}"} \
  -J "$GEN" \
  -F target/resources.ap_
