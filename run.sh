#!/bin/bash
# Starts the IDE (built by ./build.sh) with the project's plug-ins on a workspace, and the account and
# feedback server stand-in on 127.0.0.1, whose address the IDE gets as the setting prirovio.server.url.
# When the IDE exits asking for a restart (exit code 23, or 24 from File > Restart), it is started again with
# the same arguments, as Eclipse's launcher does.
#   usage: run.sh [workspace]   env: SERVER_PORT (default 8765), SERVER_DATA (default ./server-data),
#          CONFIG=configuration-example starts the IDE with the widgets example
set -u
cd "$(dirname "$0")"
ROOT=$PWD
WS=${1:-$ROOT/workspace}
PORT=${SERVER_PORT:-8765}
DATA=${SERVER_DATA:-$ROOT/server-data}
java stubs/server/StandInServer.java "$PORT" "$DATA" &
SPID=$!
JPID=
trap 'kill $JPID $SPID 2>/dev/null' EXIT
trap 'exit 130' INT TERM
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
while :; do
  java -Dawt.robot.gtk=false -Dprirovio.server.url="http://127.0.0.1:$PORT/" \
       -jar eclipse/plugins/org.eclipse.equinox.launcher_*.jar \
       -configuration "$ROOT/eclipse/${CONFIG:-configuration}" -data "$WS" -consoleLog -nosplash &
  JPID=$!
  wait $JPID
  RC=$?
  [ $RC = 23 ] || [ $RC = 24 ] || exit $RC
done
