#!/usr/bin/env bash
# Prepares the Android side of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. links src/main/java, less the files named in build/left-out.txt, into target/java-src;
#  2. unpacks each AAR that copy-dependencies put in target/aars: its classes onto the class path
#     (target/classes), its res/ for aapt;
#  3. runs Debian's aapt over the app's and the libraries' resources: R classes for every package the
#     code and the libraries use, and target/resources.ap_ (manifest, resources, assets) for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=${1:-$base/target}
left_out=${2:-$base/build/left-out.txt}

# 1. the compiled sources
rm -rf "$t/java-src"
mkdir -p "$t/java-src"
grep -v '^\s*\(#\|$\)' "$left_out" | sed 's/\s*$//' | sort -u > "$t/left-out.sorted"
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) > "$t/all-sources.sorted"
# A developer's run may name the exact sources to build instead (third argument).
if [ -n "${3:-}" ]; then sort -u "$3" | comm -12 "$t/all-sources.sorted" - > "$t/included.sorted"; else comm -23 "$t/all-sources.sorted" "$t/left-out.sorted" > "$t/included.sorted"; fi
while read -r f; do
    mkdir -p "$t/java-src/$(dirname "$f")"
    ln -s "$base/src/main/java/$f" "$t/java-src/$f"
done < "$t/included.sorted"

# 2. the AARs
mkdir -p "$t/classes" "$t/aar"
res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# 3. aapt
app_r_packages=$(grep -v '^\s*\(#\|$\)' build/r-packages.txt | tr '\n' ':')
extra=$(printf '%s\n' "${packages[@]}" | sort -u | tr '\n' ':')
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    --extra-packages "${app_r_packages}${extra%:}" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"

# Robolectric reads the packaged resources from this file on the test class path.
mkdir -p "$t/test-classes/com/android/tools"
echo "android_resource_apk=$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
