#!/usr/bin/env bash
# Android's part of the build, run by Maven (antrun) in generate-sources; $1 is the target folder.
# 1. Maven puts no AAR on a class path: each AAR's classes.jar is unpacked into target/classes.
# 2. androidx.appcompat.R, which AppCompatActivity loads, is written from that AAR's R.txt
#    (Debian's aapt cannot compile androidx's resources against its framework-res).
# 3. Debian's aapt makes the app's R (com.dianzhangbao.diancan) and the resource package that
#    Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(pwd)
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar-tmp"

for aar in "$target"/aars/*.aar; do
    tmp="$target/aar-tmp/$(basename "$aar" .aar)"
    mkdir -p "$tmp"
    (cd "$tmp" && jar xf "$aar" classes.jar R.txt 2>/dev/null || true)
    if [ -f "$tmp/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$tmp/classes.jar")
    fi
    case "$(basename "$aar")" in
    appcompat-[0-9]*.aar)
        mkdir -p "$gen/androidx/appcompat"
        awk 'BEGIN { print "package androidx.appcompat;\n\n/** Written by build/android.sh from the AAR'"'"'s R.txt. */\npublic final class R {" }
             { kind = $2; line = "        public static " $1 " " $3 " = "
               if ($1 == "int[]") { v = ""; for (i = 5; i < NF; i++) v = v $i; line = line "{ " v " };" }
               else line = line $4 ";"
               body[kind] = body[kind] line "\n" }
             END { for (k in body) printf "    public static final class %s {\n%s    }\n", k, body[k]; print "}" }' \
            "$tmp/R.txt" > "$gen/androidx/appcompat/R.java"
        ;;
    esac
done

aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dianzhangbao.diancan
PROPS
