#!/bin/bash
# Runs the JUnit tests of tests/com.prirovio.tests INSIDE the IDE built by ./build.sh tests, under a
# private Xvfb, with the server stand-in on 127.0.0.1, a fresh configuration, workspace and HOME.
#   usage: run-tests.sh [all | Class[,Class#method...]]   exit: 0 passed, 1 failures, 2 harness error/timeout
#   env:   TEST_TIMEOUT (s, default 900), TEST_SERVER_PORT (default 18765), OUT (default ./out/tests)
set -u
cd "$(dirname "$0")"
ROOT=$PWD
SPEC=${1:-all}
TIMEOUT=${TEST_TIMEOUT:-900}
PORT=${TEST_SERVER_PORT:-18765}
OUT=${OUT:-$ROOT/out/tests}
rm -rf "$OUT"; mkdir -p "$OUT/configuration" "$OUT/server" "$OUT/home"
cp eclipse/configuration-tests/config.ini "$OUT/configuration/"
# the first-start theme window would disable the workbench window: the run starts with its choice saved
P="$OUT/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings"; mkdir -p "$P"
echo "isSetTheme=true" > "$P/com.prirovio.ui.prefs"
echo "tester@example.com=secret1" > "$OUT/server/accounts.properties"

XPID=; JPID=; TPID=; WPID=; SPID=
cleanup() {                      # only the PIDs this script started
  [ -n "$WPID" ] && kill "$WPID" 2>/dev/null
  if [ -n "$JPID" ] && kill -0 "$JPID" 2>/dev/null; then
    kill "$JPID"; for _ in 1 2 3 4 5; do kill -0 "$JPID" 2>/dev/null || break; sleep 1; done
    kill -9 "$JPID" 2>/dev/null
  fi
  [ -n "$TPID" ] && kill "$TPID" 2>/dev/null
  [ -n "$SPID" ] && kill "$SPID" 2>/dev/null
  [ -n "$XPID" ] && { kill "$XPID" 2>/dev/null; wait "$XPID" 2>/dev/null; }
}
trap cleanup EXIT
trap 'echo "[run-tests] interrupted" >&2; exit 2' INT TERM HUP

java stubs/server/StandInServer.java "$PORT" "$OUT/server" >"$OUT/server.log" 2>&1 &
SPID=$!
Xvfb -displayfd 3 -screen 0 1400x900x24 -nolisten tcp 3>"$OUT/display" >"$OUT/xvfb.log" 2>&1 &
XPID=$!
for _ in $(seq 100); do [ -s "$OUT/display" ] && break; sleep 0.1; done
[ -s "$OUT/display" ] || { echo "[run-tests] Xvfb did not start" >&2; cat "$OUT/xvfb.log" >&2; exit 2; }
export DISPLAY=:$(head -1 "$OUT/display") GDK_BACKEND=x11 NO_AT_BRIDGE=1 HOME="$OUT/home"
for _ in $(seq 100); do grep -q 'stand-in server' "$OUT/server.log" && break; sleep 0.2; done

: > "$OUT/console.log"
java -Xmx1g -Dawt.robot.gtk=false -Dprirovio.tests="$SPEC" -Dprirovio.tests.result="$OUT/status" \
    -Dprirovio.tests.timeout=$(( TIMEOUT > 40 ? TIMEOUT - 20 : TIMEOUT )) \
    -Dprirovio.server.url="http://127.0.0.1:$PORT/" -Dprirovio.tests.server="$OUT/server" \
    -Daptana.user.bundles="$OUT/rubles" -Dosgi.user.area="$OUT/user" \
    -jar eclipse/plugins/org.eclipse.equinox.launcher_*.jar \
    -configuration "$OUT/configuration" -data "$OUT/workspace" -consoleLog -nosplash \
    >"$OUT/console.log" 2>&1 &
JPID=$!
sleep "$TIMEOUT" &
WPID=$!
tail -n +1 -f --pid=$JPID "$OUT/console.log" &
TPID=$!
wait -n -p DONE $JPID $WPID; RC=$?
if [ "$DONE" = "$WPID" ]; then
  WPID=; echo "[run-tests] TIMEOUT after ${TIMEOUT}s" >&2; exit 2
fi
JPID=
wait $TPID 2>/dev/null; TPID=
STATUS=$(cat "$OUT/status" 2>/dev/null)
[ -n "$STATUS" ] || { echo "[run-tests] no test result written (rc=$RC); see $OUT/console.log" >&2; exit 2; }
grep -qE '^[0-9]+ passed, [0-9]+ failed$' "$OUT/console.log" || { echo "[run-tests] summary line missing" >&2; exit 2; }
exit "$STATUS"
