#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes in target/classes and
# links the app's res with theirs through Debian's aapt: R classes and target/resources.ap_.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
cd target
if [ ! -f aar/.done ] || [ -n "$(find aar-files -newer aar/.done -name '*.aar')" ]; then
    rm -rf aar && mkdir -p aar classes
    for f in aar-files/*.aar; do
        n=$(basename "$f" .aar)
        unzip -qo "$f" -d "aar/$n"
        for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*'
        done
        if [ -d "aar/$n/res" ]; then
            # aapt 10 does not know these aapt2-era forms.
            find "aar/$n/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
                -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
            find "aar/$n/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    done
    touch aar/.done
fi
res=() pkgs=()
for d in aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I "$FRAMEWORK_RES" -J generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
