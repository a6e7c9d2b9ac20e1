#!/usr/bin/env bash
# The README's start command: builds, starts the stand-in server on a free loopback port, runs the
# app in Robolectric from the manifest's launcher activity and saves a PNG of its screen.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile
java -cp target/test-classes com.welvodor.stubserver.StubServer --data stubs/server/data.txt > target/stub-server.out &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do grep -q STUB_SERVER_PORT target/stub-server.out && break; sleep 0.1; done
port=$(sed -n 's/STUB_SERVER_PORT=//p' target/stub-server.out)
mvn -B -q surefire:test -Dtest=StartApp -Dstub.port="$port" -Dstart.png="$PWD/target/start.png" \
  -Dstart.seconds="${START_SECONDS:-6}" | grep -E '^(SCREEN|TEXT|PNG) '
