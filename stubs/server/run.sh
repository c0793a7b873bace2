#!/bin/sh
# Builds and starts the API server stand-in (ZytClient API, uploads and update package on 127.0.0.1:8181,
# the QQ online-check web service on port 80). Run from the repository root.
set -e
mvn -q -B dependency:copy -Dartifact=org.json:json:20260814 -DoutputDirectory=target/server
javac -encoding UTF-8 -cp target/server/json-20260814.jar -d target/server stubs/server/*.java
exec java -cp target/server:target/server/json-20260814.jar ApiServer stubs/server/data.json
