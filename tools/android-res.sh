#!/bin/sh
# Called by mvn (exec-maven-plugin, generate-sources) as: android-res.sh <basedir> <build-dir>
# 1. makes sure Debian's aapt + framework-res are installed
# 2. compiles app + AAR resources with aapt into <build-dir>/almas-res.ap_ and R.java files
# 3. unzips the AARs copied by mvn and puts the classes.jar (and libs/*.jar) of every unpacked AAR on the class path
#    (main AARs -> <build-dir>/classes, test-only AARs -> <build-dir>/test-classes)
set -eu
BASE=$1
T=$2
"$BASE/tools/ensure-aapt.sh"
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aars" "$T/test-aars"
mkdir -p "$GEN" "$T/classes" "$T/test-classes" "$T/aars" "$T/test-aars"

# extract ZIP $1 into dir $2 (unzip is much faster than a JVM start per archive; jar is the fallback)
x() { mkdir -p "$2"; if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# unzip the AARs copied by maven-dependency-plugin (copy-dependencies, stripVersion)
for a in "$T"/aar-files/main/*.aar; do
  n=$(basename "$a" .aar); x "$a" "$T/aars/$n"
done
for a in "$T"/aar-files/test/*.aar; do
  n=$(basename "$a" .aar)
  [ -f "$T/aar-files/main/$n.aar" ] && continue   # test-only AARs (androidx.test:monitor, ...)
  x "$a" "$T/test-aars/$n"
done

# aapt v1 cannot read some aapt2-era constructs found in newer AARs; rewrite them to aapt1 equivalents
# (no-op for appcompat 1.2.0 / material 1.2.1; needed for appcompat 1.3.x / material 1.3-1.4 / constraintlayout 2.x):
#   <id name="x"/>                            -> <item type="id" name="x"/>   (savedstate 1.1, lifecycle 2.3)
#   <attr format="float" name="android:alpha"/> -> <attr name="android:alpha"/> (constraintlayout 2.0.x: "already defined")
#   "@id/x" in layouts                        -> "@+id/x"                     (material 1.3/1.4 forward id refs)
find "$T/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' {} +
find "$T/aars" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

# app res first: with aapt v1 the first -S wins for duplicate resources.
RES="-S $BASE/src/main/res"
PKGS=""
# material before appcompat before core etc. (only matters for duplicates)
for name in material appcompat; do
  [ -d "$T/aars/$name/res" ] && RES="$RES -S $T/aars/$name/res"
done
for d in "$T"/aars/*; do
  n=$(basename "$d")
  case " material appcompat " in *" $n "*) ;; *) [ -d "$d/res" ] && RES="$RES -S $d/res";; esac
  # every AAR with resources (non-empty R.txt) needs an R class in its own package
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && PKGS="${PKGS:+$PKGS:}$pkg"
  fi
done

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -A "$BASE/src/main/assets" \
  $RES \
  --extra-packages "$PKGS" \
  -J "$GEN" \
  -F "$T/almas-res.ap_"
set +x

for j in "$T"/aars/*/classes.jar "$T"/aars/*/libs/*.jar; do
  [ -f "$j" ] && x "$j" "$T/classes"
done
for j in "$T"/test-aars/*/classes.jar "$T"/test-aars/*/libs/*.jar; do
  [ -f "$j" ] && x "$j" "$T/test-classes"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
exit 0
