#!/bin/bash
# Starts the app (the manifest's launcher activity) under Robolectric with plain `java`, against the
# stubs/ REMAS server, and prints the screen it reaches. Needs a previous `mvn -B test-compile`.
set -euo pipefail
cd "$(dirname "$0")/../.."
cp="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
mkdir -p target/robolectric-tmp
android_all=$(tr ':' '\n' < target/test-classpath.txt | grep '/android-all-[^/]*\.jar$' | head -1)
exec java \
  -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.offline=true -Drobolectric.dependency.dir="$(dirname "$android_all")" \
  -Djdk.net.hosts.file=src/test/hosts \
  -Djava.io.tmpdir=target/robolectric-tmp \
  -cp "$cp" org.junit.runner.JUnitCore ixvilor.movil.remastec.AppLauncher
