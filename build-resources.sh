#!/bin/bash
# Run by Maven before compiling: unpacks the AARs' classes, runs aapt over the app's and the AARs'
# resources (R classes, target/resources.ap_ for Robolectric), makes the store stand-in's key.
set -e
cd target
mkdir -p classes r aar tmp
res=(-S ../src/main/res)
packages=
for aar in aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_
javac -d classes $(find r -name '*.java')
[ -f store.p12 ] || keytool -genkeypair -alias store -keyalg RSA -validity 3650 -dname CN=www.store.example \
  -ext SAN=dns:www.store.example -keystore store.p12 -storetype PKCS12 -storepass changeit
