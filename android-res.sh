#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs and apklibs that maven-dependency-plugin copied
# into target/, then lets aapt make R.java and target/resources.ap_ from src/main/res and the
# libraries' res.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/apklib
res_args=()
packages=()

# A library's package, read from its manifest (binary-free XML in AARs and apklibs).
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

for aar in $T/aars/main/*.aar; do
	dir=$T/aars/unpacked/$(basename "$aar" .aar)
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "$aar")
	(cd $T/classes && jar xf "$dir/classes.jar")
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(package_of "$dir/AndroidManifest.xml")")
	fi
done
for aar in $T/aars/test/*.aar; do
	dir=$T/aars/unpacked-test/$(basename "$aar" .aar)
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "$aar")
	(cd $T/test-classes && jar xf "$dir/classes.jar")
done
for apklib in $T/apklibs/*.apklib; do
	dir=$T/apklibs/unpacked/$(basename "$apklib" .apklib)
	rm -rf "$dir" && mkdir -p "$dir"
	(cd "$dir" && jar xf "$apklib")
	cp -r "$dir/src/." $T/generated-sources/apklib/
	find $T/generated-sources/apklib -type f ! -name '*.java' -delete
	res_args+=(-S "$dir/res")
	packages+=("$(package_of "$dir/AndroidManifest.xml")")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-J $T/generated-sources/r \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" \
	--extra-packages "$extra" \
	-I "$FRAMEWORK" \
	-F $T/resources.ap_
# Manifest.java of the app is a file of its own in src/main/java; aapt's copy would clash with it.
rm -f $T/generated-sources/r/com/daldavo/client/android/Manifest.java
