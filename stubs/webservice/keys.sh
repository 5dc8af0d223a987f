#!/usr/bin/env bash
# Makes the stand-in web service's key store for localhost and a trust store holding its
# certificate in the folder $1, unless they are there already. Password: changeit.
set -euo pipefail
dir="$1"
mkdir -p "$dir"
[ -f "$dir/stub-truststore.p12" ] && exit 0
rm -f "$dir/stub-keystore.p12" "$dir/stub.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$dir/stub-keystore.p12" -storepass changeit -keypass changeit \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 2>/dev/null
keytool -exportcert -alias stub -keystore "$dir/stub-keystore.p12" -storepass changeit \
    -file "$dir/stub.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -storetype PKCS12 \
    -keystore "$dir/stub-truststore.p12" -storepass changeit 2>/dev/null
