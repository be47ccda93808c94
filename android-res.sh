#!/bin/sh
# Run by exec-maven-plugin (generate-sources) in the project dir, after maven-dependency-plugin
# copied every AAR dependency to target/aars/<scope>/<artifactId>-<version>.aar. It
#  1. unpacks each AAR and puts its classes.jar (and libs/*.jar) on the class path:
#     compile/runtime AARs -> target/classes, test AARs (androidx.test:monitor, ...) -> target/test-classes
#  2. links src/main/res + every compile/runtime AAR's res/ with Debian's aapt (v1) into
#     target/resources.ap_, and writes R.java for com.pelmelix.map and for every AAR's package
#     (androidx.core.R, androidx.fragment.R, ...) into target/generated-sources/aapt
#  3. writes com/android/tools/test_config.properties so Robolectric (binary resources) finds them
# $1 = the JDK's jar tool (used as unzip), $2 = the build directory (default target)
set -eu
JAR="$1"
FW=/usr/share/android-framework-res/framework-res.apk
T="${2:-$PWD/target}"
command -v aapt >/dev/null && [ -f "$FW" ] ||
  { echo "android-res.sh: needs 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }

rm -rf "$T/generated-sources/aapt"
mkdir -p "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"
res= pkgs=
for aar in "$T"/aars/*/*.aar; do
  [ -f "$aar" ] || continue
  d="${aar%.aar}"
  rm -rf "$d" && mkdir "$d" && (cd "$d" && "$JAR" xf "$aar")
  case "$d" in */aars/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && "$JAR" xf "$j" && rm -f META-INF/MANIFEST.MF); fi
  done
  case "$d" in */aars/test/*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt v1 predates aapt2's <id name="x"/> shorthand: rewrite it as <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    res="$res -S ${d#"$PWD"/}/res"   # relative: no spaces from the checkout path
  fi
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs${pkgs:+:}$p"; fi
done

# The first -S wins; later ones are overlays (--auto-add-overlay lets them add new resources).
# --non-constant-id: R fields are not final, as in an Android library module.
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res $res -A src/main/assets \
  --extra-packages "$pkgs" -J "$T/generated-sources/aapt" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelmelix.map
PROPS
