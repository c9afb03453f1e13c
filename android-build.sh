#!/bin/bash
# Does the Android build tools' part for Maven: unpacks the AARs that the build copied to
# target/aars, puts their classes where javac and the tests look, and makes R and the resource
# package with Debian's aapt (over the support, databinding and play-services-basement resources).
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qq -n "$dir/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
    case "$dir" in
        */com.android.support.*|*/com.android.databinding.*|*/com.google.android.gms.play-services-basement-*)
            [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
            ;;
    esac
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The backend stand-in's TLS key for both hosts, which the tests trust (surefire's argLine).
[ -f target/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -validity 3650 -dname CN=ride-service.example \
    -ext SAN=dns:ride-service.example,dns:driver-app.example -storetype PKCS12 -keystore target/backend.p12 \
    -storepass backend -keypass backend
