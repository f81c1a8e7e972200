#!/bin/sh
# Starts the stand-in IPTV panel and app backend (stubs/StubServer.java, data in stubs/data) in the background.
# Usage: stubs/start.sh   (stop it with: kill "$(cat "${TMPDIR:-/tmp}/stubs.pid")")
cd "$(dirname "$0")/.." || exit 1
log="${TMPDIR:-/tmp}/stubs.log"
if command -v curl >/dev/null && curl -s -o /dev/null http://127.0.0.1:18080/__log; then
  echo "stubs already running: http://127.0.0.1:18080 (panel + backend), https://127.0.0.1:18443"; exit 0
fi
nohup java stubs/StubServer.java >"$log" 2>&1 &
echo $! >"${TMPDIR:-/tmp}/stubs.pid"
i=0
until grep -q '^stubs:' "$log" 2>/dev/null; do
  i=$((i+1)); [ $i -gt 100 ] && { echo "stubs failed to start, see $log"; cat "$log"; exit 1; }
  sleep 0.3
done
cat "$log"
echo "panel DNS: http://127.0.0.1:18080 (HTTPS https://127.0.0.1:18443); backend: http://127.0.0.1:18080/api.php; log $log"
