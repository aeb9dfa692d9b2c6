#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar into the class output, res/ aside), then has
# Debian's aapt package the app's and the AARs' resources into one APK and write R.java for the
# app's packages and each AAR package that has resources. Robolectric loads that APK.
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4 androidjar=$5 frameworkres=$6 testclasses=$7
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$rdir" "$testclasses/com/android/tools"
res_args=() packages=(com.aldenor.orpheodroidui com.aldenor.orpheodroidutils)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) out="$aars/unpacked/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -x 'META-INF/*' -d "$classes"
    # Debian's aapt takes ids only as <item type="id" .../>
    [ -d "$out/res" ] && find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$frameworkres" -J "$rdir" -F "$apk" --extra-packages "$extra"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=fr.brateria.europeanparliament
PROPS
