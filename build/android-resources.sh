#!/usr/bin/env bash
# Run by Maven at generate-sources: explodes the AARs that Maven copied to target/aars, puts their
# classes on the class path (test-only ones on the test class path), makes R and the resource APK
# with Debian's aapt, and writes Robolectric's test config.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
packages=()
resources=()
for scope in main test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -f "$t/aars/main/$name.aar" ] && continue
    dir=$t/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    [ $scope = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
      # aapt 1 reads older resource syntax than these libraries write.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
      resources+=(-S "$dir/res")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resources[@]}" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.shiftalarm
EOF
