#!/usr/bin/env bash
# Run by Maven at generate-sources, in the project dir. Input: target/aars.txt (the AAR files,
# written by dependency:build-classpath). Unpacks each AAR, copies its classes.jar (+ libs/*.jar)
# into target/classes, then compiles app + AAR resources with Debian's aapt into
# target/generated-sources/r/**/R.java (one R per package) and target/resources.ap_.
set -euo pipefail
B=$PWD/target FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] && command -v aapt >/dev/null || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$B/aar" "$B/generated-sources/r"; mkdir -p "$B/aar/shim/res/values" "$B/classes" "$B/generated-sources/r"
# Debian's framework-res is API 29; androidx.core >= 1.7 needs android:lStar (API 31, id from
# android-all 35): build a one-attr "android" package and include it next to framework-res.
echo '<manifest package="android"/>' > "$B/aar/shim/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$B/aar/shim/res/values/attrs.xml"
aapt package -f -x -M "$B/aar/shim/AndroidManifest.xml" -S "$B/aar/shim/res" -F "$B/aar/shim.apk"
res=(-S src/main/res); pkgs=()
for aar in $(tr ':' ' ' < "$B/aars.txt"); do
  d=$B/aar/$(basename "$aar" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$B/classes" && jar xf "$j"); done
  if [ -d "$d/res" ]; then  # aapt (v1) rejects <id name=".."/>, format= on android: attrs, forward @id refs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id #<item type="id" #g; s#</id>#</item>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(grep -o ' package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
pkgs+=(com.megvii.livenesslib com.sensetime.liveness.sample)  # project packages whose R aapt makes
rm -rf "$B/classes/META-INF"
# WeChat OpenSDK: version-51 classes without StackMapTable fail the verifier; SmartRefreshLayout 2.1.0
# is built against the old support library: rewrite its android.support names to androidx
python3 tools/nostackmap.py "$B/classes" >/dev/null
python3 tools/jetify.py "$B/classes" | sed -n '$=' | sed 's/^/jetified class files: /'
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I $FW -I "$B/aar/shim.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$B/generated-sources/r" -F "$B/resources.ap_" \
  2> >(grep -v '^ResourceType W' >&2)
