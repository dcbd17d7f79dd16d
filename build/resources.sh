#!/usr/bin/env bash
# Unpacks the library AARs (classes onto the class paths, res for aapt), then has aapt build the
# resource package and the R classes of the app and its libraries. Run by Maven from the root.
set -euo pipefail
framework="$1"
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # folder of copied AARs, class output folder
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir="$t/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    echo "$dir"
  done
}
libs=$(unpack "$t/aars" "$t/classes")
unpack "$t/test-aars" "$t/test-classes" > /dev/null

res_args=() packages=()
for dir in $libs; do
  [ -d "$dir/res" ] || continue
  # What aapt v1 can't read: <id name=""/>, format on android: attrs, and @id/ to ids never declared.
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
  find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
  res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

if ! out=$(aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A src/main/assets -I "$framework" \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$t/resources.ap_" 2>&1); then
  echo "$out" >&2
  exit 1
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralretec.nature.photo.frames
EOF
