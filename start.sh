#!/usr/bin/env bash
# Starts the platform server stand-in (stubs/server) on a free loopback port, then the app under
# Robolectric pointed at it through api.url (StartApp), and stops the stand-in afterwards.
# Prints the front activity's texts and writes its screenshot to target/screen.png.
set -eu
cd "$(dirname "$0")"
mkdir -p target
log=target/platform-server.log
java stubs/server/PlatformServer.java 0 > "$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
url=
for i in $(seq 1 150); do
  url=$(grep -o 'http://127.0.0.1:[0-9]*/api/' "$log" | head -n 1 || true)
  [ -n "$url" ] && break
  sleep 0.2
done
[ -n "$url" ] || { echo "the platform server stand-in did not start:"; cat "$log"; exit 1; }
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dapi.url="$url"
