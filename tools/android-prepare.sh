#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, phase generate-sources; run from the project dir).
# In : target/aars/{main,test}/*.aar (copied there by maven-dependency-plugin),
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional).
# Out: AAR classes unpacked into target/classes (test AARs into target/test-classes);
#      target/generated-sources/r/**/R.java for the app and for every AAR package that has res/
#      (not androidx.cardview: its R class is src/main/java/androidx/cardview/R.java);
#      target/resources.ap_ = compiled resources + manifest, for Robolectric's binary resource mode.
set -euo pipefail
target=$(cd "${1:-target}" && pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "need Debian's aapt + framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }
if command -v unzip >/dev/null; then
  extract() { unzip -qo "$1" -d "$2"; }
else
  extract() { (cd "$2" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" xf "$1"); }
fi
res_args=(-S src/main/res)   # app resources first: they win over library resources
pkgs=()
for kind in main test; do
  [ "$kind" = main ] && out=$target/classes || out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && mkdir -p "$d"
    extract "$aar" "$d"
    [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$out"
    if [ "$kind" = main ] && [ -d "$d/res" ]; then
      res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
      [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
    fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
done
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"
