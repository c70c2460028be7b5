#!/usr/bin/env bash
# Build step (Maven phase generate-sources): unpacks the AARs that copy-dependencies put in target/aar,
# puts their classes on the class path (target/classes; test-only AARs in target/test-classes),
# compiles the app's and the libraries' resources with aapt into target/resources.ap_ and R.java,
# and writes the file through which Robolectric finds them.
set -euo pipefail
framework_res="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="${2:-$base/target}"
test_only="monitor"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=() packages=()
for aar in "$target"/aar/*.aar; do
	name="$(basename "$aar" .aar)"
	dir="$target/aar/$name"
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		classes="$target/classes"
		[[ " $test_only " == *" $name "* ]] && classes="$target/test-classes"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
	fi
	[[ " $test_only " == *" $name "* ]] && continue
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done

packages+=(butterknife)   # the code names butterknife.R for the ids that the bindings use
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
	-I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
	--extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dish.playfi
PROPS
