#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that copy-dependencies left in target/aar
# (their classes into target/classes; test ones, target/aar-test, into target/test-classes),
# then compiles the resources with Debian's aapt into R.java and target/resources.ap_.
set -e
shopt -s nullglob
cd "$(dirname "$0")"
res=(-S src/main/res)
pkgs=()
unpack() {
	for aar in "$1"/*.aar; do
		dir=${aar%.aar}
		rm -rf "$dir"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$2"
		done
		if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
			res+=(-S "$dir/res")
			pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
		fi
	done
}
unpack target/aar target/classes
unpack target/aar-test target/test-classes
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
	-J target/generated-sources/r -F target/resources.ap_
