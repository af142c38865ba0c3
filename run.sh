#!/usr/bin/env bash
# Starts the server and stand-ins from stubs/, builds the MIDlet and opens it in MicroEmulator's window.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/start-services.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 \
    -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --impl tchat.stubs.SmsStandIn --propertiesjad stubs/tchat.jad mim.MIMMidlet
