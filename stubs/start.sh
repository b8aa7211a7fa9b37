#!/usr/bin/env bash
# The start command: builds, starts the content server stand-in as a process, then runs the
# launcher under Robolectric (stubs/server/fm/wawa/mg/stub/StartApp.java) and prints the main screen.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/test-classes:target/classes:$(cat target/cp.txt):target/unpacked/androidx-test-monitor/classes.jar"
java -cp "$CP" fm.wawa.mg.stub.ContentServer 9090 &
trap 'kill $!' EXIT
until (echo > /dev/tcp/127.0.0.1/9090) 2>/dev/null; do sleep 0.2; done
java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  --add-opens=java.base/java.io=ALL-UNNAMED -cp "$CP" fm.wawa.mg.stub.StartApp
