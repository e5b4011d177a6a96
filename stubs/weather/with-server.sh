#!/usr/bin/env bash
# Runs a command while the local weather/geocoding stand-in server (server.py)
# listens on 127.0.0.1:80, then stops the server.
#
# Usage: stubs/weather/with-server.sh <command...>
#   e.g. stubs/weather/with-server.sh mvn test
# Port 80 needs root (or CAP_NET_BIND_SERVICE). Env WEATHER_STUB_PORT overrides
# the port (the app itself always uses 80). Exits with the command's exit code.

set -u

if [ "$#" -eq 0 ]; then
    echo "usage: $0 <command...>" >&2
    exit 2
fi

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT="${WEATHER_STUB_PORT:-80}"
PYTHON="${PYTHON:-python3}"

"$PYTHON" "$HERE/server.py" "$PORT" &
SERVER_PID=$!

stop_server() {
    if kill -0 "$SERVER_PID" 2>/dev/null; then
        kill "$SERVER_PID" 2>/dev/null
        wait "$SERVER_PID" 2>/dev/null
    fi
}
trap stop_server EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

# Wait (up to ~10 s) until the port accepts connections.
ready=0
for _ in $(seq 1 100); do
    if ! kill -0 "$SERVER_PID" 2>/dev/null; then
        echo "with-server.sh: server.py exited before listening on port $PORT" >&2
        exit 1
    fi
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        ready=1
        break
    fi
    sleep 0.1
done
if [ "$ready" -ne 1 ]; then
    echo "with-server.sh: server.py did not answer on port $PORT within 10 s" >&2
    exit 1
fi

"$@"
rc=$?
exit "$rc"
