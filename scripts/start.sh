#!/usr/bin/env bash
# Starts the program as a person would see it: LoginActivity (the launcher) in Robolectric, with the stand-ins from stubs/
# running. Prints the visible texts of the screen and, where the machine can draw (x86_64: Robolectric's native graphics),
# writes a picture of it to target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=LEGACY
case "$(uname -m)" in x86_64|amd64) mode=NATIVE ;; esac
mvn -B -q -ntp test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false \
    -Drobolectric.extraArgs="-Drobolectric.graphicsMode=$mode" >target/start.log 2>&1 || { cat target/start.log; exit 1; }
cat target/start-screen.txt
