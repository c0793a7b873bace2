#!/usr/bin/env bash
# Runs a command with the API server stand-in (stubs/server) up, and stops the server after.
# Usage, from the repository root: bash stubs/with-server.sh mvn -B test
cd "$(dirname "$0")/.."
log=target/server.log
mkdir -p target
bash stubs/server/run.sh > "$log" 2>&1 &
server=$!
for i in $(seq 1 120); do
    grep -q "ApiServer ready" "$log" 2>/dev/null && break
    kill -0 $server 2>/dev/null || { cat "$log"; exit 1; }
    sleep 1
done
"$@"
rc=$?
pkill -P $server 2>/dev/null; kill $server 2>/dev/null
exit $rc
