#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#   aapt.sh <basedir> <target> <app-package> <framework-res.apk>
# Needs: target/aar-files/*.aar and target/aar-files-test/*.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar)
set -euo pipefail
R_EXTRA=$([ "${R_MODE:-}" = extra-packages ] && echo 1 || true)
BASE=$1; T=$2; PKG=$3; FW=$4
AARS=$T/aars; GEN=$T/generated-sources/r; CFG=$T/robolectric-config/com/android/tools
mkdir -p "$T/classes" "$T/test-aar-classes" "$CFG"
uz() { unzip -qo "$@" || [ $? -eq 11 ]; }   # 11 = an -x pattern matched nothing
# 0. unzip each AAR once to target/aars/<artifactId>-<version>/ (target/aars-test for test AARs);
#    its classes.jar + libs/*.jar to <dir>/_classes (jetified if it uses android.support), res fixed for aapt v1
TOOLS=$(dirname "$0")
# framework attribute names of the framework-res we link against (fixres.py aliases newer android:* attrs)
FWATTRS=$T/framework-attrs.txt; [ -s "$FWATTRS" ] || aapt dump resources "$FW" | grep -o 'android:attr/[A-Za-z0-9_]*' | sed 's|android:attr/||' | sort -u > "$FWATTRS"; export FWATTRS
for kind in "" "-test"; do
  for f in "$T/aar-files$kind"/*.aar; do
    [ -f "$f" ] || continue
    d="$T/aars$kind/$(basename "$f" .aar)"
    [ -f "$d/.done" ] && [ "$d/.done" -nt "$f" ] && continue
    rm -rf "$d"; mkdir -p "$d/_classes"; uz "$f" -d "$d"; rm -rf "$d/jni"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && uz "$j" -d "$d/_classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null
    done
    # AARs still built on the old support library (listed in build-tools/jetify.txt by artifactId) get their refs rewritten
    if grep -qx "$(basename "$d" | sed 's/-[0-9].*//')" "$TOOLS/jetify.txt" 2>/dev/null; then python3 "$TOOLS/jetify.py" "$d/_classes"; fi
    [ -d "$d/res" ] && python3 "$TOOLS/fixres.py" "$d/res"
    touch "$d/.done"
  done
done

# skip the rest when nothing changed since the last run (keeps R.java timestamps, so javac does not recompile)
STAMP=$T/aapt.stamp
if [ -f "$STAMP" ] && [ -f "$T/app.ap_" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/build-tools" "$T/aar-files" "$T/aar-files-test" $( [ -d "$BASE/src/main/assets" ] && echo "$BASE/src/main/assets") -newer "$STAMP" -print -quit 2>/dev/null)" ]; then
  echo "aapt: up to date"; exit 0
fi

# 1. library classes -> target/classes (on javac's and surefire's class path); test AAR classes -> target/test-aar-classes
for d in "$AARS"/*/; do cp -r "${d}_classes/." "$T/classes/"; done
if [ -d "$T/aars-test" ]; then for d in "$T"/aars-test/*/; do cp -r "${d}_classes/." "$T/test-aar-classes/"; done; fi

# 2. library packages (for R classes) and res dirs (app first = highest priority; libraries in order of build-tools/res-order.txt, then the rest)
RES=(-S "$BASE/src/main/res")
PKGS=()
RSPECS=()
ORDER=()
if [ -f "$BASE/build-tools/res-order.txt" ]; then
  while read -r a; do [ -n "$a" ] && for d in "$AARS"/"$a"-[0-9]*/; do [ -d "$d" ] && ORDER+=("${d%/}"); done; done < <(grep -v '^#' "$BASE/build-tools/res-order.txt")
fi
for d in "$AARS"/*/; do d=${d%/}; [[ " ${ORDER[*]-} " == *" $d "* ]] || ORDER+=("$d"); done
for d in "${ORDER[@]}"; do
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then PKGS+=("$p"); RSPECS+=("$p=$([ -f "$d/R.txt" ] && echo "$d/R.txt" || echo -)"); fi
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then RES+=(-S "$d/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)   # only used with R_MODE=extra-packages
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" \
  ${R_EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/app.ap_"
{ set +x; } 2>/dev/null
# library R classes: by default small ones from each AAR's R.txt (R_MODE=extra-packages: aapt's full copies, ~2 MB each)
if [ -z "${R_EXTRA:-}" ]; then
  python3 "$TOOLS/genr.py" "$GEN/$(echo "$PKG" | tr . /)/R.java" "$GEN" "${RSPECS[@]}"
fi

# 3. Robolectric build-system integration file (classpath resource com/android/tools/test_config.properties)
cat > "$CFG/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$PKG
P
echo "aapt: $(echo "$EXTRA" | tr ':' '\n' | wc -l) library R packages, $(( ${#RES[@]} / 2 )) res dirs -> $T/app.ap_"
touch "$STAMP"
