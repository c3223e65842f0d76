#!/usr/bin/env bash
# Build step: a key and certificate for the stand-in HTTPS servers (stubs/hosts names), and a trust
# store holding that certificate, which the tests' JVM is given. Argument: the build directory.
set -euo pipefail
target=$1
[ -f "$target/stub-trust.jks" ] && exit 0
mkdir -p "$target"
names=$(awk '/^127/ {printf "%sdns:%s", sep, $2; sep=","}' "$(dirname "$0")/hosts")
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$names" -keystore "$target/stub-key.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore "$target/stub-key.jks" -storepass changeit -file "$target/stub.cer"
keytool -importcert -noprompt -alias stub -file "$target/stub.cer" -keystore "$target/stub-trust.jks" -storepass changeit
