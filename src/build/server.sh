#!/bin/bash
# Starts the stubs/ REMAS server on this machine: the API on the given port (default 8080), and,
# where it may bind them, the older part's ports 80 and 443. Needs a previous `mvn -B test-compile`.
set -euo pipefail
cd "$(dirname "$0")/../.."
exec java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" remas.ServidorRemas "$@"
