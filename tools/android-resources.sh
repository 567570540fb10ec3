#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the main
# and test class paths, links the app's resources with theirs through Debian's aapt (R classes and
# target/resources.ap_), and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/aar-res $t/generated-sources/r
mkdir -p $t/aar $t/aar-res $t/generated-sources/r $t/classes $t/test-classes/com/android/tools

# Packages that already have an R class in the sources keep it.
own=" $(cd src/main/java && find . -name R.java | sed 's|^\./||; s|/R.java$||; s|/|.|g' | tr '\n' ' ')"
res_args=()
packages=()
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    for aar in $t/aars/$kind/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$t/aar/$name
        # The test set holds the main AARs too; they are unpacked once.
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ $kind = test ] && continue
        if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            # aapt1 knows neither the aapt2 <id> tag nor android:lStar (framework-res is API 29).
            cp -r "$dir/res" "$t/aar-res/$name"
            find "$t/aar-res/$name" -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e '/name="android:lStar"/d' -e 's|android:lStar="[^"]*"||g' {} +
            res_args+=(-S "$t/aar-res/$name")
        fi
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        case "$own" in *" $package "*) ;; *) packages+=("$package") ;; esac
    done
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $framework \
    -J $t/generated-sources/r -F $t/resources.ap_ -A src/main/assets -S src/main/res \
    "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"

for package in $own; do
    rm -f "$t/generated-sources/r/${package//.//}/R.java"
done
# androidx.core reads <Styleable>_android_lStar: it points at the styleable's own lStar.
find $t/generated-sources/r -name R.java -exec sed -i \
    's/^\(\s*public static final int \)\([A-Za-z_]*\)_lStar = \([0-9]*\);/&\n\1\2_android_lStar = \3;/' {} +

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.torreria
EOF
