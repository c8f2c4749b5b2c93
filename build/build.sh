#!/usr/bin/env bash
# Build steps that Maven's own plugins can't do, called by pom.xml: the AARs and Debian's aapt (R and the resources
# file), kotlinc with the synthetic-view plugin (main and test), and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

kotlinc() { # output dir, class path, sources...
  local out=$1 cp=$2; shift 2
  rm -rf "$out"
  java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$out" -cp "$cp" -no-stdlib -no-reflect \
    -jvm-target 1.8 -Xnullability-annotations=@android.annotation:warn -nowarn "$@"
}
classpath() { # a build-classpath file less AARs, android-all and what Kotlin 1.7 can't read
  tr ':' '\n' < "$1" | grep -v -e '\.aar$' -e android-all -e test-parameter-injector | paste -sd:
}

case "$1" in
resources)
  rm -rf $T/aar-x $T/aar-test-classes
  mkdir -p $T/aar-x $T/classes $T/aar-test-classes $T/generated-sources/r
  res=(); pkgs=()
  for a in $T/aar/*.aar; do
    n=$(basename "$a" .aar); d=$T/aar-x/$n
    unzip -qo "$a" -d "$d"
    dest=$T/classes; case $n in androidx.test.*) dest=$T/aar-test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
  find $T/aar-test-classes -name '*.kotlin_module' -delete
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
  ;;
kotlin)
  # android-all holds Kotlin 1.9 module files that Kotlin 1.7 rejects: compile against a copy without them.
  if [ ! -f $T/android-all.jar ]; then
    cp "$(tr ':' '\n' < $T/cp-main.txt | grep android-all)" $T/android-all.jar
    zip -qd $T/android-all.jar 'META-INF/*.kotlin_module' >/dev/null || true
  fi
  kotlinc $T/kotlin-classes "$(classpath $T/cp-main.txt):$T/android-all.jar:$T/classes" \
    -Xplugin="$(ls $T/kotlinc-plugin/*.jar)" -P plugin:org.jetbrains.kotlin.android:package=com.zenbetec.laoyibao \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    src/main/java stubs/lib $T/generated-sources/r
  ;;
kotlin-classes)
  cp -r $T/kotlin-classes/. $T/classes/
  ;;
kotlin-test)
  mkdir -p $T/test-classes/com/android/tools
  cp -r $T/aar-test-classes/. $T/test-classes/
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.zenbetec.laoyibao\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" \
    > $T/test-classes/com/android/tools/test_config.properties
  if [ -d src/test/java ]; then
    kotlinc $T/kotlin-test-classes "$(classpath $T/cp-test.txt):$T/android-all.jar:$T/classes:$T/aar-test-classes" \
      src/test/java stubs/server/java
    cp -r $T/kotlin-test-classes/. $T/test-classes/
  fi
  ;;
esac
