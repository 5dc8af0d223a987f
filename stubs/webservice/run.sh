#!/usr/bin/env bash
# Starts the stand-in of the job-offer web service on https://localhost:PORT (default 8443).
# Point the app at it with -Dinteramt.api.url=https://localhost:PORT/koop/app/webservice_v2?
# and trust its certificate with -Djavax.net.ssl.trustStore=target/stub-truststore.p12
# -Djavax.net.ssl.trustStorePassword=changeit.
set -euo pipefail
cd "$(dirname "$0")/../.."
bash stubs/webservice/keys.sh target
exec java stubs/webservice/WebServiceStandIn.java "${1:-8443}" target/stub-keystore.p12 stubs/webservice/offers.txt
